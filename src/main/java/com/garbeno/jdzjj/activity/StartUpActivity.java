/*
 * Shows the loading screen, asks the server for the latest app version on a worker thread, then
 * either offers the new package for download or moves on to the login screen. update() fills
 * jsonResult off the main thread and then posts message 1. handler reads that field on the main
 * thread, takes version and apkPath out of the reply and passes them to Update(). Update()
 * compares them with the installed versionCode. A null reply, a nonzero errorCode or a reply that
 * fails to parse ends in an error dialog instead.
 */
package com.garbeno.jdzjj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONObject;

/**
 * 起始页
 * 
 */
public class StartUpActivity extends Activity {

	public static final String TAG = StartUpActivity.class.getSimpleName();
	/**
	 * Written by the update thread just before it posts message 1 and read only by handler, so the
	 * message order ensures the handler sees the value the thread stored.
	 */
	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		ExitApplication.getInstance().addActivity(this);
		update();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (null != jsonResult) {
						int errorCode = jsonResult.getInt("errorCode");
						if (errorCode == 0) {
							Log.i("版本更新返回字段", jsonResult.toString());
							JSONObject result = jsonResult
									.getJSONObject("result");
							String version = result.getString("version")
									.replace("\\", "");
							String apkPath = result.getString("apkPath")
									.replace("\\", "");
							Update(version, apkPath);
						} else {
							new AlertDialog.Builder(StartUpActivity.this)
									.setMessage("信息详情加载失败，请确保网络、服务正常！")
									.show();
						}
					} else {
						new AlertDialog.Builder(StartUpActivity.this)
								.setMessage("信息详情加载失败，请确保网络、服务正常！")
								.show();
					}
				} catch (Exception e) {
					// A reply that fails to parse, or a version that is no number.
					new AlertDialog.Builder(StartUpActivity.this)
							.setMessage("数据加载失败，请确保网络、服务正常！")
							.show();
				}
				break;
			}
		}
	};

	public void update() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// The request is sent with an empty parameter object; if the call throws, only
					// a stack trace is printed and no message is posted.
					jsonResult = HttpComm.getData("updateApp", param);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected void Update(final String updateVER, final String updateURL) {
		if (updateVER != null && updateURL != null) {
			// Falls back to 1 if the package lookup fails, so any published version above 1 still
			// counts as newer.
			int v = 1;
			try {
				v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}
			// The installed int versionCode is compared as a float: with versionCode 3, a
			// published "4" or "3.5" shows the download dialog, while "3" goes straight to login.
			if (v < Float.valueOf(updateVER)) {
				String about_update = "示例机构移动办公已发布新版本，是否下载更新？";
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("提示")
						.setMessage(about_update)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Opens the apkPath URL in whatever app handles VIEW for
										// it and closes this screen; the cancel button only closes
										// the dialog, so the loading screen stays open.
										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri
												.parse(updateURL);
										intent.setData(content_url);
										startActivity(intent);
										StartUpActivity.this.finish();
									}
								}).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(StartUpActivity.this, LoginActivity.class);
				startActivity(intent);
				StartUpActivity.this.finish();
			}
		} else {
			new AlertDialog.Builder(StartUpActivity.this)
					.setMessage("数据加载失败，请确保网络、服务正常！")
					.show();
			Log.e(this.toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
		}

	}
}
