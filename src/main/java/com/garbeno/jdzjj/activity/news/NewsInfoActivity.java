/*
 * Displays a finance news item passed in through the launching Intent's extras. onCreate copies
 * the extras into fields, then initView fills the header views and renders the HTML body in a
 * WebView. doNoticeHZ sends a receipt request on a worker thread, stores the reply in the shared
 * jsonResult field and sends message 1 to mHandler, which inspects that reply on the main thread.
 */
package com.garbeno.jdzjj.activity.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsInfoActivity extends Activity {

	/* 返回按钮 */
	private ImageButton back_btn;
	/* 页面顶部标题 */
	private TextView top_title;

	/* 通知标题 */
	private TextView notice_view_title;

	/* 发布时间 */
	private TextView notice_view_time;

	/* 详情 */
	private WebView mWebView;

	/* 内容 */
	private String content;
	private String createtime;
	private String create_name;
	private String create_depname;
	private String id;
	private String type;
	private String title;
	private String rec_flag;

	/* 定义Handler对象 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after the user has left the page, so it is dropped rather than
			// building a dialog on a closing activity.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				// 处理返回结果
				try {
					// A reply counts as success only when it is non-null and its errorCode is 0. A
					// reply without errorCode throws JSONException, which is only printed.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Log.i("返回字段--------", jsonResult.toString());
					} else {
						new AlertDialog.Builder(NewsInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/* 返回json数据对象 */
	private JSONObject jsonResult;
	private WebViewClient mWebViewClient;
	private WebChromeClient mWebChromeClient;
	private WebSettings mWebSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_view);
		// Every extra is read as a String, and a missing key gives null. These reads must come
		// before initView, which uses the fields.
		Bundle bundle = getIntent().getExtras();
		content = bundle.getString("content");
		createtime = bundle.getString("createtime");
		create_name = bundle.getString("create_name");
		create_depname = bundle.getString("create_depname");
		id = bundle.getString("id");
		type = bundle.getString("type");
		title = bundle.getString("title");
		initView();
	}

	/* 初始化控件、事件 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("财政新闻");
		notice_view_title = (TextView) findViewById(R.id.notice_view_title);
		notice_view_time = (TextView) findViewById(R.id.notice_view_time);
		notice_view_title.setText(title);
		// The byline joins department, author and time with six spaces between them. String
		// concatenation renders any null part as the text "null".
		notice_view_time.setText(create_depname + "      " + create_name + "      " + createtime);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebViewClient = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
		mWebChromeClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress reports of 90 or more return early and never reach the base class.
				if (newProgress >= 90) {
					return;
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE together with clearCache(true) below makes each render fetch referenced
		// resources from the network rather than from stored copies.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setDefaultZoom(ZoomDensity.CLOSE);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setAllowFileAccess(false);
		mWebView.clearCache(true);
		mWebView.destroyDrawingCache();
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// Every backslash is stripped from the body before loading. For example, <p class=\"a\">
		// becomes <p class="a">. The result is then loaded as UTF-8 HTML with no base URL.
		String result = content.replace("\\", "");
		mWebView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
	}

	/* 回执通知 */
	private void doNoticeHZ() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The request carries the current user's id, this item's id and its type.
					JSONObject param = new JSONObject();
					param.put("userId", StaticParam.USER_ID);
					param.put("noticeId", id);
					param.put("type", type);
					// HttpComm.getData is called off the main thread. The reply is written to the
					// field shared with mHandler before message 1 is sent, so the handler reads
					// this reply.
					jsonResult = HttpComm.getData("doNoticeHZ", param);
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
