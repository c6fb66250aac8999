/*
 * Loads one mail from the server and shows it in two tabs, content and attachments, with a popup
 * menu that switches tabs or opens the reply and forward screens. onCreate reads the mail
 * identifiers from the intent, wires the buttons and popup in initView, then calls getData. A
 * background thread stores the server reply in jsonResult and posts message 1 to mHandler. On the
 * main thread, mHandler parses that reply into mailDetailDao and the sender fields, then builds
 * the tabs. Reply therefore carries empty sender values until a load has succeeded.
 */
package com.garbeno.jdzjj.activity.mail;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DocAttachmentDao;
import com.garbeno.jdzjj.bean.DocDetailDao;
import com.garbeno.jdzjj.bean.DocInfoItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.fragment.DocAttachFragment;
import com.garbeno.jdzjj.fragment.MailInfoFragment;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.MailInfoPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 显示公文、邮件信息详情
 * 
 */

public class MailInfoActivity extends TabActivity implements PopupWindow.OnDismissListener
{
	private ImageButton back_btn;
	private ImageButton top_text;
	private String mailid;
	private String lzid;
	private String rec_flag;
	private String time;
	private String name;
	private JSONObject jsonResult;
	private TabHost tabHost;// 底层主容器
	private MailInfoPopupWindow miPopupWindow = null;
	private String sender_portid = "";
	private String sender_name = "";
	private DocDetailDao mailDetailDao = new DocDetailDao();

	/**
	 * Set in onCreate, so it points to the most recently created instance of this screen.
	 */
	public static MailInfoActivity instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.documentinfo);
		// mailid, rec_flag and lzid become the request parameters in getData; name and time only
		// feed the sender line of the content tab.
		Bundle bundle = this.getIntent().getExtras();
		mailid = bundle.getString("mailid");
		rec_flag = bundle.getString("rec_flag");
		lzid = bundle.getString("lzid");
		name = bundle.getString("name");
		time = bundle.getString("time");

		// initView must come first because it sets tabHost, which the load result later fills with
		// tabs.
		initView(); // 初始化控件
		getData(); // 获取信息
	}

	private void initView()
	{
		miPopupWindow = new MailInfoPopupWindow(this, rec_flag);
		miPopupWindow.setOnDismissListener(this);
		tabHost = this.getTabHost();

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				MailInfoActivity.this.finish();
			}
		});

		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) // 点击弹出菜单
			{
				OnPopwindow();
			}
		});
	}

	// 初始化Tabwidget的标签页（标签页要在Tabhost内部才能工作）
	private void initTabWidget()
	{
		// Called only from mHandler after mailDetailDao holds the parsed mail. Each tab hosts its
		// own activity started from these intents: tab 0 gets title, content and a combined
		// sender/time line, and tab 1 gets the attachment list under the key ret.
		Intent docInfo = new Intent();
		docInfo.setClass(MailInfoActivity.this, MailInfoFragment.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", mailDetailDao.getDeDao().getTitle());
		bundle.putString("content", mailDetailDao.getDeDao().getContent());
		bundle.putString("sender_time", "发件人:" + name + "  发件时间:" + time);
		docInfo.putExtras(bundle);

		Intent docAttach = new Intent();
		docAttach.setClass(MailInfoActivity.this, DocAttachFragment.class);
		docAttach.putExtra(
				"ret", mailDetailDao.getDadDao());

		setIndicator(0, docInfo);
		setIndicator(1, docAttach);

		// Tags come from setIndicator's String.valueOf(index), so index 0 gives "0"; the popup
		// menu selects tabs by these same tags.
		tabHost.setCurrentTabByTag("0");
	}

	private void setIndicator(int index, Intent intent)
	{
		// Both tabs get a fresh inflation of the same indicator layout, inflated with no parent
		// view.
		View localView = LayoutInflater.from(tabHost.getContext()).inflate(
				R.layout.bar_tab_widget, null);
		TabHost.TabSpec localTabSpec = tabHost
				.newTabSpec(String.valueOf(index)).setIndicator(localView)
				.setContent(intent);
		tabHost.addTab(localTabSpec);

	}

	// 显示弹出窗口
	private void OnPopwindow()
	{
		if (miPopupWindow == null)
		{
			return;
		}
		// 获取菜单按钮的位置信息
		int[] location = new int[2];

		View v = findViewById(R.id.top_text);
		if (v != null)
		{
			v.getLocationOnScreen(location);
		}

		miPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Shows the menu under the top_text button, shifted 10 pixels to the right.
		miPopupWindow.showAsDropDown(v, 10, 0);
	}

	// 对话框中各选项的点击监听器
	public void OnclickTestListener(View view)
	{
		// Items 1 and 2 switch tabs, item 3 opens reply with the sender data, and item 4 opens
		// forward with only the ids. Any click, including an unknown id, dismisses the popup
		// afterwards.
		switch (view.getId())
		{
		case R.id.layoutSeclect1:
			tabHost.setCurrentTabByTag("0");
			break;
		case R.id.layoutSeclect2:
			tabHost.setCurrentTabByTag("1");
			break;
		case R.id.layoutSeclect3:
			Intent mailhf = new Intent();
			mailhf.setClass(MailInfoActivity.this, MailhfActivity.class);
			mailhf.putExtra("mailid", mailid);
			mailhf.putExtra("rec_flag", rec_flag);
			// Still "" unless mHandler has parsed a successful reply.
			mailhf.putExtra("sender_portid", sender_portid);
			mailhf.putExtra("sender_name", sender_name);
			startActivity(mailhf);
			break;
		case R.id.layoutSeclect4:
			Intent mailzf = new Intent();
			mailzf.setClass(MailInfoActivity.this, MailzfActivity.class);
			mailzf.putExtra("mailid", mailid);
			mailzf.putExtra("rec_flag", rec_flag);
			startActivity(mailzf);
			break;
		default:
			break;
		}
		if (miPopupWindow != null)
		{
			miPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss()
	{
	}

	// 处理邮件内容的加载结果
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A reply that arrives after the screen is closing builds no tabs and shows no dialog.
			if (isFinishing())
			{
				return;
			}
			switch (msg.what)
			{
			case 1:
				try
				{
					// A null reply or any nonzero errorCode shows the failure dialog. A missing
					// errorCode key throws instead and is only logged.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0)
					{
						// The reply needs result.attach, title, content, realname and
						// sender_portid. If any is missing, a JSONException skips the rest, so no
						// tabs are built and no dialog is shown.
						JSONArray ja = jsonResult.getJSONObject("result")
								.getJSONArray("attach");
						DocInfoItem df = new DocInfoItem();
						df.setTitle(jsonResult.getJSONObject("result")
								.getString("title"));
						df.setContent(jsonResult.getJSONObject("result")
								.getString("content"));
						sender_name = jsonResult.getJSONObject("result")
								.getString("realname");
						sender_portid = jsonResult.getJSONObject("result")
								.getString("sender_portid");
						ArrayList<DocAttachmentDao> dadDao = new ArrayList<DocAttachmentDao>();
						// An empty attach array gives an empty list, so the attachment tab
						// receives no entries.
						for (int i = 0; i < ja.length(); i++)
						{
							JSONObject perRow = (JSONObject) ja.get(i);
							DocAttachmentDao dd = new DocAttachmentDao();
							dd.setAttachpath(perRow.getString("attachPath"));
							dd.setAttachtitle(perRow
									.getString("attachmenttitle"));
							dadDao.add(dd);
						}
						mailDetailDao.setDeDao(df);
						mailDetailDao.setDadDao(dadDao);
						// Tabs are built only after a successful load; until then the menu's
						// content and attachment entries find no tab to show.
						initTabWidget();

					} else
					// 无结果或错误代码为其他值时
					{
						new AlertDialog.Builder(MailInfoActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			super.handleMessage(msg); // 转发消息
		}
	};

	// 读取邮件内容
	private void getData()
	{
		// Each call starts a new thread. jsonResult is written here and read by mHandler after
		// sendMessage hands it over. If an exception is thrown here, it is only logged and no
		// message is sent, so the screen stays without tabs or a dialog.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject param = new JSONObject();
					param.put("mailid", mailid);
					param.put("rec_flag", rec_flag);
					param.put("lzid", lzid);

					jsonResult = HttpComm.getData("mailContent", param); // 获取公文邮件内容

					Message localMessage = new Message();
					localMessage.what = 1;

					mHandler.sendMessage(localMessage);

				} catch (Exception localException)
				{
					localException.printStackTrace();
				}
			}
		}.start();
	}
}
