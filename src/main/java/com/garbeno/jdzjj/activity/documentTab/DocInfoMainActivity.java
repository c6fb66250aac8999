/*
 * Loads one document's details and shows them in three tabs: the body, the attachments and the
 * reading and handling flow. onCreate reads the extras and stores the document id in
 * StaticParam.DOC_VIEW_ID. For a document of type "待收公文" it also starts doReceive, then shows a
 * loading dialog and starts initData. Both background requests report back through mHandler. On
 * message 1, mHandler parses the reply into docDetailDao and blyj, and only then calls
 * initTabWidget. The body and attachment tabs get their data as Intent extras, while the flow tab
 * reads the static StaticParam.YBLCDAO, which is set just before that tab is added.
 */
package com.garbeno.jdzjj.activity.documentTab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DocAttachmentDao;
import com.garbeno.jdzjj.bean.DocDetailDao;
import com.garbeno.jdzjj.bean.DocInfoItem;
import com.garbeno.jdzjj.bean.YbDao;
import com.garbeno.jdzjj.bean.YblcDao;
import com.garbeno.jdzjj.bean.YbyjDao;
import com.garbeno.jdzjj.bean.ZbDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.fragment.DocAttachFragment;
import com.garbeno.jdzjj.fragment.DocDealFragment;
import com.garbeno.jdzjj.fragment.DocFlowFragment;
import com.garbeno.jdzjj.utils.DensityUtil;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocInfoMainActivity extends TabActivity {
	private Context mContext;
	private String docuid;
	private String type;
	private String lzid;
	private String ybid;
	private String getDsAndDbList;
	private ImageButton top_text;
	private ImageButton back_btn;
	private TextView top_title;

	private TabHost tabHost;
	/**
	 * Stays empty until mHandler fills every part of it from the detail reply; initTabWidget reads
	 * those parts, so it must not run before that parse.
	 */
	private DocDetailDao docDetailDao = new DocDetailDao();
	/**
	 * Stays empty unless the reply carries a non-null blMap, in which case it takes
	 * blMap.blresult; it reaches the body tab as the "blyj" extra.
	 */
	private String blyj = "";
	private Dialog progressDialog;

	/**
	 * Set to the newest instance in onCreate and never cleared here.
	 */
	public static DocInfoMainActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_doc_tab);
		mContext = this;
		instance = this;
		
		// Expects the starting Intent to carry extras, and "type" must be present because it is
		// compared with equals below.
		Bundle bundle = this.getIntent().getExtras();
		docuid = bundle.getString("docuid");
		type = bundle.getString("type");
		lzid = bundle.getString("lzid");
		ybid = bundle.getString("ybid");
		getDsAndDbList = bundle.getString("getDsAndDbList");
		// The background thread in initData reads the id from this static, not from the field, so
		// it has to be stored before initData runs.
		StaticParam.DOC_VIEW_ID = docuid;
		// The receive request runs in parallel with the detail load, so messages 2 and 1 can reach
		// mHandler in either order.
		if (type.equals("待收公文")) {
			doReceive();
		}
		// The handler dismisses the dialog once the detail reply comes. Messages are handled only
		// after onCreate, so the dialog exists by then.
		showDialog();
		initData();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("公文详情");
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
	}

	/**
	 * Called only from mHandler after a successful parse. The body tab receives the document
	 * fields as strings, with writePath and writeId fixed to empty, and both the body and
	 * attachment tabs get the attachment list under "ret".
	 */
	private void initTabWidget() {
		tabHost = getTabHost();
		Intent intent = new Intent(DocInfoMainActivity.this, DocDealFragment.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", docDetailDao.getDeDao().getTitle());
		bundle.putString("docNO", docDetailDao.getDeDao().getDocNO());
		bundle.putString("pubDept", docDetailDao.getDeDao().getPubDept());
		bundle.putString("pubTime", docDetailDao.getDeDao().getPubTime());
		bundle.putString("docuID", docDetailDao.getDeDao().getDocuID());
		bundle.putString("content", docDetailDao.getDeDao().getContent());
		bundle.putString("dbType", docDetailDao.getYbDao().getDbType());
		bundle.putString("isFavorite", docDetailDao.getIsFavorite());
		bundle.putString("type", type);
		bundle.putString("ybid", ybid);
		bundle.putString("gwBodyPath", docDetailDao.getDeDao().getGwBodyPath());
		bundle.putString("gwBodyPrefix", docDetailDao.getDeDao().getGwBodyPrefix());
		bundle.putString("writePath","");
		bundle.putString("writeId","");
		bundle.putString("blyj", blyj);
		intent.putExtras(bundle);
		intent.putExtra("ret", docDetailDao.getDadDao());
		TabHost.TabSpec dealSpec = tabHost.newTabSpec("0").setIndicator("公文正文", null).setContent(intent);
		tabHost.addTab(dealSpec);

		Intent attachIntent = new Intent();
		attachIntent.setClass(DocInfoMainActivity.this, DocAttachFragment.class);
		attachIntent.putExtra("ret", docDetailDao.getDadDao());
		TabHost.TabSpec attachSpec = tabHost.newTabSpec("1").setIndicator("公文附件", null).setContent(attachIntent);
		tabHost.addTab(attachSpec);

		Intent flowIntent = new Intent();
		flowIntent.setClass(DocInfoMainActivity.this, DocFlowFragment.class);
		// The flow tab gets no extras; its activity has to find the flow lists in this static, so
		// it is assigned before the tab is added.
		StaticParam.YBLCDAO = docDetailDao.getyDao();
		TabHost.TabSpec flowSpec = tabHost.newTabSpec("2").setIndicator("阅办流程", null).setContent(flowIntent);
		tabHost.addTab(flowSpec);

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) { // 调整tab高度、文字样式并隐藏图标
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = DensityUtil.dip2px(mContext, 35);

			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
			icon.setVisibility(View.GONE);
		}
		/* tab切换时，改变tab的背景样式 */
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View view = tabHost.getTabWidget().getChildAt(i);
					view.setBackgroundDrawable(DocInfoMainActivity.this.getResources().getDrawable(R.drawable.oa_selector_tab_background2));
				}
			}
		});
		tabHost.setCurrentTabByTag("0");
		// Until the first change, tab 0 shows the selected background and the other two show the
		// plain one.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			if (i == 0) {
				View view = tabHost.getTabWidget().getChildAt(i);
				view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_selected_bg));
			} else {
				View view = tabHost.getTabWidget().getChildAt(i);
				view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_widget_background));
			}
		}
	}

	/**
	 * Runs the request off the UI thread and hands the reply back in message 1. On an exception
	 * nothing is posted.
	 */
	private void initData() {
		new Thread() {
			public void run() {
				try {
					// The detail request is keyed by document, user and department, with the last
					// two taken from StaticParam.
					JSONObject params = new JSONObject();
					params.put("docuid", StaticParam.DOC_VIEW_ID);
					params.put("userid", StaticParam.USER_ID);
					params.put("depid", StaticParam.DEPT_ID);
					Message message = new Message();
					// The reply is later cast to JSONObject in mHandler, so getData is expected to
					// return one, or null.
					message.obj = HttpComm.getData("getDocDetial", params);
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may build tabs and show dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A message sent without obj, as doReceive does on failure, leaves jsonResult null.
			JSONObject jsonResult = (JSONObject) msg.obj;
			JSONObject jsonObj;
			switch (msg.what) {
			case 1:
				try {
					// Only errorCode 0 counts as success; a null reply or any other code shows the
					// failure alert instead of tabs.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Log.i("公文详情返回字段--------", jsonResult.toString());
						// Each getString below throws JSONException when its key is absent. That
						// skips initTabWidget, but the dialog is still dismissed after the switch,
						// leaving the screen without tabs.
						jsonObj = jsonResult.getJSONObject("result").getJSONObject("doc");
						// Every field is blank, so the body tab always receives an empty "dbType".
						YbyjDao yjD = new YbyjDao();

						yjD.setDbType("");
						yjD.setSwTime("");
						yjD.setYbyj("");

						DocInfoItem df = new DocInfoItem();
						df.setContent(jsonObj.getString("docBody"));
						df.setDocNO(jsonObj.getString("wh"));
						// Set to true no matter what attList holds.
						df.setHasAttach(true);
						df.setDocuID(jsonObj.getString("id"));
						df.setTitle(jsonObj.getString("title"));
						df.setGwBodyPath(jsonObj.getString("gwBodyPath"));
						df.setGwBodyPrefix(jsonObj.getString("gwBodyPrefix"));

						df.setPubTime(jsonObj.getString("send_time"));
						df.setPubDept(jsonObj.getString("sender_dep_name"));

						df.setWriteId("");
						df.setWritePath("");

						// Each entry adds one attachment with its path and title; an empty array
						// gives an empty list, which is still passed to both tabs.
						JSONArray ja = jsonObj.getJSONArray("attList");
						ArrayList<DocAttachmentDao> dadDao = new ArrayList<DocAttachmentDao>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject temp = (JSONObject) ja.get(i);
							DocAttachmentDao dd = new DocAttachmentDao();
							dd.setAttachpath(temp.getString("attachPath"));
							dd.setAttachtitle(temp.getString("attachmenttitle"));
							dadDao.add(dd);
						}
						// Reading entries are tagged "阅办" and forwarding entries below "转办"; the
						// two lists are kept apart in one YblcDao.
						JSONArray ybJA = jsonResult.getJSONObject("result").getJSONArray("ybList");

						ArrayList<YbDao> ybDao = new ArrayList<YbDao>();
						for (int i = 0; i < ybJA.length(); i++) {
							JSONObject temp = (JSONObject) ybJA.get(i);
							YbDao yd = new YbDao();
							yd.setActionlxName(temp.getString("actionlxName"));
							yd.setBlruserName(temp.getString("blruserName"));
							yd.setBlresult(temp.getString("blresult"));
							yd.setBltime(temp.getString("bltime"));
							yd.setFlag("阅办");
							yd.setYbtype(temp.getString("ybtype"));
							yd.setYbtypeName(temp.getString("ybtypeName"));
							yd.setZftime(temp.getString("zftime"));
							yd.setZfrName(temp.getString("zfruserName"));

							ybDao.add(yd);
						}

						JSONArray zbJA = jsonResult.getJSONObject("result").getJSONArray("zbList");
						ArrayList<ZbDao> zbDao = new ArrayList<ZbDao>();
						for (int i = 0; i < zbJA.length(); i++) {
							JSONObject temp = (JSONObject) zbJA.get(i);
							ZbDao zd = new ZbDao();
							zd.setActionlxName(temp.getString("actionlxName"));
							zd.setBlruserName(temp.getString("blruserName"));
							zd.setBlresult(temp.getString("blresult"));
							zd.setFlag("转办");
							zd.setYbtype(temp.getString("ybtype"));
							zd.setYbtypeName(temp.getString("ybtypeName"));
							zd.setZftime(temp.getString("zftime"));
							zd.setBltime(temp.getString("bltime"));
							zd.setZfrName(temp.getString("zfruserName"));
							zbDao.add(zd);
						}
						YblcDao yblcD = new YblcDao();
						yblcD.setYbDao(ybDao);
						yblcD.setZbDao(zbDao);

						docDetailDao.setYbDao(yjD);
						docDetailDao.setDadDao(dadDao);
						docDetailDao.setDeDao(df);
						docDetailDao.setyDao(yblcD);
						docDetailDao.setIsFavorite(jsonObj.getString("isFavorite"));
						
						JSONObject jsonObject = jsonResult.getJSONObject("result");
						// A JSON null blMap reads back as the text "null", which this test rejects
						// so blyj stays empty. A missing blMap key throws instead and stops before
						// the tabs are built.
						if (jsonObject.getString("blMap") != null && !"null".equals(jsonObject.getString("blMap"))) {
							blyj = jsonResult.getJSONObject("result").getJSONObject("blMap").getString("blresult");
						}

						// The tabs are built here, after docDetailDao is complete, because their
						// Intents copy values out of it.
						initTabWidget();
					} else {
						new AlertDialog.Builder(mContext).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The receive reply's errorCode is read but not acted on. With no break, this case
			// runs on into default, which only breaks.
			case 2:
				try {
					if (jsonResult != null) {
						jsonResult.getInt("errorCode");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			default:
				break;
			}
			// The dialog stands for the detail load, so the receive reply, which may come first,
			// leaves it up.
			if (msg.what == 1)
				progressDialog.dismiss();
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts message 2 with the receive reply once the request returns, or with none when it
	 * throws.
	 */
	public void doReceive() {
		new Thread() {
			public void run() {
				try {
					JSONObject params = new JSONObject();
					// The receive request is keyed by the user and the lzid extra from the
					// starting Intent.
					params.put("userId", StaticParam.USER_ID);
					params.put("lzid", lzid);
					Message message = new Message();
					message.obj = HttpComm.getData("doGwReceive", params);
					message.what = 2;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					// On failure message 2 is still posted, with a null obj, which case 2 skips.
					mHandler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}

		}.start();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until mHandler handles message 1.
	 */
	private void showDialog() {
		progressDialog = new Dialog(mContext, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("    加载中     ");
		progressDialog.show();
	}
}
