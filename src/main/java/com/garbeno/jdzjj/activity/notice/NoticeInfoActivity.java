/*
 * Shows one notice whose fields arrive as intent extras: the title and a creator-plus-time line go
 * into text views, and the HTML body is rendered in a WebView. When rec_flag is "0", a receipt is
 * also sent on a background thread through HttpComm with the user ID, notice id and type. That
 * thread stores the reply in jsonResult and then posts message 1 to mHandler, which reads
 * jsonResult on the main thread. If the reply is missing or carries a nonzero errorCode, a failure
 * dialog is shown.
 */
package com.garbeno.jdzjj.activity.notice;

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

public class NoticeInfoActivity extends Activity {
	private String id;
	private String create_name;
	private String createtime;
	private String content;
	private String type;
	private String title;
	private String rec_flag;

	private TextView notice_view_time; // 时间

	private TextView notice_view_title;// 标题

	private ImageButton back_btn;

	private WebView mWebView;

	private WebSettings mWebSettings;

	private JSONObject jsonResult;

	private WebViewClient mWebViewClient;

	private WebChromeClient mWebChromeClient;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; the activity is
	 * built on the main thread, so handleMessage can safely show a dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the activity is finishing, for example after the back button, a late reply is
			// dropped so no dialog is opened on a closing window.
			if (isFinishing()) {
				return;
			}
			// Code 1 is the only one posted, and only after jsonResult has been assigned in
			// doNoticeHZ.
			if (msg.what == 1) {
				try {
					// A null reply and any errorCode other than 0 both lead to the dialog; a reply
					// lacking errorCode throws JSONException, which is only printed.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						// 返回正常值
						Log.i("返回字段--------", jsonResult.toString());
					} else {
						// 获取返回json值出错
						new AlertDialog.Builder(NoticeInfoActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_view);
		Bundle bundle = getIntent().getExtras();
		content = bundle.getString("content");
		createtime = bundle.getString("createtime");
		create_name = bundle.getString("create_name");
		id = bundle.getString("id");
		type = bundle.getString("type");
		title = bundle.getString("title");
		rec_flag = bundle.getString("rec_flag");
		// The receipt request is started before initView, but it runs on its own thread, so the
		// page is filled without waiting for it.
		if (rec_flag.equals("0")) {
			doNoticeHZ();
		}
		initView();
	}

	private void initView() {

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		notice_view_title = (TextView) findViewById(R.id.notice_view_title);
		notice_view_time = (TextView) findViewById(R.id.notice_view_time);
		notice_view_title.setText(title);
		// Example: create_name "Li" and createtime "10:00" display as "Li      10:00", joined by
		// six spaces.
		notice_view_time.setText(create_name + "      " + createtime);
		mWebView = (WebView) findViewById(R.id.webview);
		// 设置JavaScript可用
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link is loaded in this same WebView; returning true tells the WebView the
				// host has handled the URL.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		mWebChromeClient = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress values of 90 or more return without calling the superclass.
				if (newProgress >= 90) {
					return;
				}
				super.onProgressChanged(view, newProgress);
			}

		};

		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 设置可以支持缩放
		mWebSettings.setSupportZoom(true);

		mWebSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		mWebSettings.setBuiltInZoomControls(true);

		mWebSettings.setAllowFileAccess(true);

		mWebView.clearCache(true);
		mWebView.destroyDrawingCache();
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);

		// Every backslash is removed before loading, so an escaped quote \" in the extra becomes a
		// plain ". The page is then loaded with a null base URL.
		String data = content.replace("\\", "");

		// 加载页面内容
		mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

	}

	/**
	 * 通知回执
	 */
	private void doNoticeHZ() {
		// The network call blocks, so it runs off the main thread; the result goes back through
		// the handler's message queue.
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userId", StaticParam.USER_ID);
					param.put("noticeId", id);
					param.put("type", type);
					jsonResult = HttpComm.getData("doNoticeHZ", param);
					Message m = new Message();
					m.what = 1;
					mHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

}
