/*
 * Lists mail in pages, for a folder picked from a popup menu and an optional title search. When
 * scrolling reaches the last row, a worker thread fetches the next block of rows for the current
 * folder and posts the JSON reply to handler. Handler parses the reply into MailItem objects,
 * appends them to dlist (the list that MailAdapter shows), and moves the paging cursor on. Any
 * change of folder or search, and any return to a non-empty screen, calls initLoadData. That call
 * clears the list, resets the paging and bumps a generation counter, so replies from earlier
 * fetches are discarded. Tapping a row opens a detail screen, chosen by folder.
 */
package com.garbeno.jdzjj.activity.mail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.MailAdapter;
import com.garbeno.jdzjj.bean.MailItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.MailListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************
 * 功能：政务邮件主窗口				
 *******************************************************************************/
@SuppressLint("NewApi")
public class MailActivity extends Activity implements PopupWindow.OnDismissListener,
		View.OnClickListener {
	/**
	 * Backing list shared with MailAdapter. It is changed only on the main thread: cleared in
	 * initLoadData, appended to in handler. Row positions index it directly.
	 */
	private List<MailItem> dlist = new ArrayList<MailItem>();
	private ImageButton back_btn;
	private ImageButton top_text;
	private TextView top_title;
	private EditText txt_search;
	/**
	 * Current folder code. "0", "1" and "3" come from the popup, and "5" is the drafts folder. The
	 * worker thread and handler read it as well.
	 */
	private String rec_flag;
	private TextView listViewNullText;
	// 邮件菜单弹出窗口
	private MailListPopupWindow docPopupWindow = null;

	private MainActivity mactivity;
	private String titleStr = "";
	/**
	 * First visible position when the last fetch was triggered. Reset to -1 so the next scroll
	 * event always qualifies.
	 */
	private int mLastItem = -1;
	/**
	 * One-based start row of the next page, and -1 until the first initLoadData. No scroll event
	 * fetches before paging is set up.
	 */
	private int sRow = -1;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private int mailType;
	private ListView mListView;
	private MailAdapter mAdapter;
	private LinearLayout mMoreLayout;
	private Thread mThread;
	/**
	 * Reload generation. Each fetch stamps the value current at its start into msg.arg1, and
	 * handler drops replies whose stamp no longer matches.
	 */
	private int reloads;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list);
		mactivity = new MainActivity();
		initView();
		initUI();
	}

	private void initView() {
		// "0" is the folder that the first popup entry also selects.
		rec_flag = "0";
		
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("政务邮件");
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnPopwindow();
			}
		});
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME's Done or Next, or hardware Enter, starts a search on the trimmed text.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )
						||  actionId == EditorInfo.IME_ACTION_NEXT) {
					// titleStr becomes the title parameter of every page request until the next
					// search.
					titleStr = txt_search.getText().toString().trim();
					initLoadData();
					return true;
				}
				return false;
			}
		});

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		initListView();
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> adapterview,
							View view, int position, long id) {
						Intent intent = new Intent();
						// Drafts open MailUnsendActivity, and every other folder opens
						// MailInfoActivity. The extras are read from dlist at the tapped position.
						if(rec_flag.equals("5")){
							intent.setClass(MailActivity.this,
									MailUnsendActivity.class);	
						}else{
							intent.setClass(MailActivity.this,
									MailInfoActivity.class);
						}

						intent.putExtra("mailid",
								dlist.get(position).getId());
						intent.putExtra("rec_flag",
								dlist.get(position).getRec_flag());
						intent.putExtra("lzid", dlist.get(position).getLzid());
						intent.putExtra("name", dlist.get(position).getName());
						intent.putExtra("time", dlist.get(position).getTime());
						startActivity(intent);
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// onScroll fires very often. This guard passes only when the first visible row has
				// changed since the last trigger and paging has been initialised.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(absListView, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		// Starts the first page with an empty list. With only the footer present, onScroll sees
		// first 0, visible 1, total 1, and 0+1 equals 1, so page one is fetched.
		initLoadData();

	}

	// 点击控件触发注册的事件
	public void onClick(View v) {

	}

	private void initUI() {
		// 邮件菜单列表PopupWindow
		docPopupWindow = new MailListPopupWindow(MailActivity.this);
		docPopupWindow.setOnDismissListener(this);

	}

	/**
	 * Drops the popup menu just below the top-bar button, shifted 10 pixels right.
	 */
	private void OnPopwindow() {
		if (docPopupWindow == null) {
			return;
		}

		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null) {
			v.getLocationOnScreen(location);
		}
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		docPopupWindow.showAsDropDown(v, 10, 0);
	}

	/**
	 * Click handler for the popup entries. Entries 1, 2, 3 and 5 switch rec_flag and restart the
	 * list. Entry 4 opens MailAddActivity and leaves the list as it is. The popup closes after any
	 * entry.
	 */
	public void OnclickTestListener(View view) {
		switch (view.getId()) {

		case R.id.layoutSeclect1:
			rec_flag = "0";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;
		case R.id.layoutSeclect2:

			rec_flag = "1";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;
		case R.id.layoutSeclect3:
			rec_flag = "3";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;
		case R.id.layoutSeclect4:
			Intent intent = new Intent();
			intent.setClass(MailActivity.this,
					MailAddActivity.class);
			startActivity(intent);
			break;
		case R.id.layoutSeclect5:// 草稿箱
			rec_flag = "5";
			listViewNullText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			initLoadData();
			break;

		}
		if (docPopupWindow != null) {
			docPopupWindow.dismiss();
		}
	}

	public void onDismiss() {

	}

	/**
	 * Resets paging to row 1 and clears the list. The footer is removed and rebuilt because
	 * handler removes it after each reply; re-adding it gives the list a last row, so the next
	 * scroll can fetch again.
	 */
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		// A fetch still running for the list before is forgotten, and its reply dropped.
		mThread = null;
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new MailAdapter(this, dlist, mListView, mailType);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		// Row 1 is selected with the list empty, so only the footer can be at that position.
		mListView.setSelection(1);
	}

	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(this);
		// Footer row with a spinner and a loading caption. It is added as non-selectable, so row
		// taps never land on it.
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);

		TextView textView = new TextView(this);
		textView.setText("载入中...");
		mMoreLayout.addView(textView, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout, null, false);
	}

	private void loadingData(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当最后一行可见的时候，去下载数据
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			// Remembering the position stops repeated scroll events at the same spot from
			// triggering again.
			mLastItem = firstVisibleItem;

			// At most one fetch thread runs per reload; scroll events during a fetch are dropped.
			if (mThread == null || !mThread.isAlive()) {
				// Captured at start, so a reply that arrives after a later reset carries the old
				// generation and is ignored.
				final int reload = reloads;
				mThread = new Thread() {

					@Override
					public void run() {
						try {
							Message msg = new Message();
							JSONObject param = new JSONObject();
							// 获取填充到参数中的信息
							param.put("start", sRow);
							// The end row is inclusive. With sRow 1 and a page size of 10, rows 1
							// to 10 are asked for, and the next call asks for 11 to 20.
							param.put("end", sRow + StaticParam.PER_NUMS - 1);

							// 根据登陆后静态变量
							param.put("userid", StaticParam.USER_ID);
							param.put("title", titleStr);
							// Folders "3" and "5" both query sendMailList, with type "0" and "1"
							// respectively. Every other folder queries mailList and passes
							// rec_flag.
							if(rec_flag.equals("3")){
								param.put("type", "0");
								msg.obj = HttpComm.getData(
										"sendMailList", param);
							}else if(rec_flag.equals("5")){
								param.put("type", "1");
								msg.obj = HttpComm.getData(
										"sendMailList", param);
							}else{
							param.put("rec_flag", rec_flag);

							msg.obj = HttpComm.getData(
									"mailList", param);
							}
					
							msg.what = 1;
							msg.arg1 = reload;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mThread.start();
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
					JSONObject jsonResult = (JSONObject) msg.obj;
					// A reply of a fetch started before the last reload is dropped.
					if (msg.arg1 != reloads) {
						return;
					}
					try {
						if (jsonResult != null
								&& jsonResult.getInt("errorCode") == 0) {
							// 解析接口中返回的数据并保存到activity对象中
							
							JSONArray ja = jsonResult.getJSONArray("result");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject perRow = ja.getJSONObject(i);
								MailItem mi = new MailItem();
								mi.setTitle(perRow.getString("title"));
								mi.setTime(perRow.getString("pub_time"));
								// Rows from folders "3" and "5" carry id, the logged-in user's
								// name, no lzid, and rec_flag "3". Other folders take mailid,
								// realname and lzid from the row.
								if(rec_flag.equals("3")||rec_flag.equals("5")){
									//发件箱
									mi.setId(perRow.getString("id"));
									mi.setName(StaticParam.USER_NAME);
									mi.setLzid("");
									mi.setRec_flag("3");
									mi.setType("1");
								}else{
									mi.setId(perRow.getString("mailid"));
									mi.setName(perRow.getString("realname"));
									mi.setLzid(perRow.getString("lzid"));
									mi.setRec_flag(rec_flag);
									mi.setType(rec_flag);
								}

								// Duplicates are skipped by MailItem equality, so overlapping
								// pages do not add a row twice.
								if (!dlist.contains(mi)) {
									dlist.add(mi);
								}
							}
							mAdapter.notifyDataSetChanged();
							// Restores the position where the fetch was triggered after the
							// adapter refresh.
							mListView.setSelection(mLastItem);

							// 添加nulltext
							if (dlist.size() < 1) {
								listViewNullText
										.setVisibility(LinearLayout.VISIBLE);
								mListView
										.setVisibility(LinearLayout.GONE);
							} else {
								sRow = sRow + StaticParam.PER_NUMS;
								listViewNullText.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}

							// The footer is removed after every reply, whether it succeeded or
							// not.
							mListView.removeFooterView(mMoreLayout);
						} else {
							mListView.removeFooterView(mMoreLayout);
						}
					} catch (JSONException e) {
						Log.e("BaseFragment - Handler handler - JSONException",
								e.getLocalizedMessage());
					} catch (Exception e) {

					}
			} else {
				// Only code 1 is parsed, and any other message code shows this failure toast.
				Toast.makeText(MailActivity.this,"数据加载失败，请确保网络、服务正常！",Toast.LENGTH_LONG).show();
				Log.e(MailActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	@Override
	protected void onResume() {
		// 返回此界面刷新列表
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
