/*
 * Shows the installed app's version and checks a server for a newer build. Tapping the update row
 * opens a progress dialog the user cannot cancel and calls checkUpdate. checkUpdate's background
 * thread stores the server reply in jsonResult and posts message 4 to updateHandler. On the main
 * thread, the handler takes appbbh and appPath from the reply's result object and passes them to
 * Update. Update compares that version with the installed versionCode and either offers to open
 * the download link through an ACTION_VIEW intent or reports that the app is current.
 * onPostExecute applies the same comparison to a single "version@@url" string.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONObject;

/**
 * 关于页面
 */
public class AboutActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created AboutActivity. The back button finishes through
	 * it, and the progress dialog and several alert dialogs use it as their context.
	 */
	public static AboutActivity instance = null;
	// 记录版本更新时间
	private String localVersionUpdate = "20200428";
	// json的Object对象
	private JSONObject jsonResult;
	// 消息处理，处理返回的消息
	private Handler updateHandler = new Handler() {
		// Runs on the main thread. Only message 4 is handled, and any other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:

				try {
					// A null jsonResult means no response was stored; a nonzero errorCode, a failed
					// check. The dialog is dismissed here because Update, which otherwise dismisses
					// it, is not reached on these paths.
					if(jsonResult==null || jsonResult.getInt("errorCode") != 0){
						progressDialog.dismiss();
						new AlertDialog.Builder(AboutActivity.this)
							.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
						break;
					}
					
					// Past the guard above, errorCode is 0 here, so this branch runs whenever the
					// handler gets this far.
					if (jsonResult.getInt("errorCode") == 0) {
						Log.i("版本更新返回字段", jsonResult.toString());
						// A missing result, appbbh or appPath throws JSONException into the catch
						// below. The replace calls drop every backslash left in the two strings
						// before they are used.
						JSONObject result = jsonResult.getJSONObject("result");
						// 最新版本
						String version = result.getString("appbbh").replace("\\",
								"");
						// 版本下载链接
						String apkPath = result.getString("appPath").replace(
								"\\", "");

						// Update builds the next dialog and dismisses progressDialog on each path
						// that returns normally.
						AboutActivity.this.Update(version, apkPath);
					}
				} catch (Exception e) {
					// A reply that fails to parse, or a version that is no number.
					progressDialog.dismiss();
					new AlertDialog.Builder(AboutActivity.this)
						.setMessage("数据加载失败，请确保网络、服务正常！").show();
				}
				break;
			}
		}
	};
	/**
	 * Created anew on each tap of the update row. It is dismissed by the handler's failure paths,
	 * by Update or by onPostExecute; the last two call dismiss unconditionally, so they need a tap
	 * to have happened first.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Download link split from the "@@" string in onPostExecute. It is kept in a field so the
	 * confirm button's listener can read it after the dialog is shown.
	 */
	String updateNewUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将该Activity添加到Activity集合中
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_about);

		instance = this;

		// 顶部Title
		TextView top_title = (TextView) this.findViewById(R.id.top_title);
		top_title.setText("关 于");

		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击销毁本Activity
				AboutActivity.instance.finish();
			}

		});

		// These defaults stay if the package lookup fails, giving a version line such as "For
		// Android V build-1 update" followed by localVersionUpdate.
		int localVersionCode = -1;
		String localVersionName = "";

		try {
			localVersionCode = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionCode;
			localVersionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AboutActivity-onCreate", "ex:" + e.toString());
		}

		TextView versionText = (TextView) this.findViewById(R.id.about_version);
		// Example: versionName 1.2 and versionCode 7 show "For Android V1.2 build7 update "
		// followed by localVersionUpdate.
		versionText.setText("For Android V" + localVersionName + " build"
				+ localVersionCode + " update " + localVersionUpdate);

		// 获取更新的Layout的点击事件
		RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.about_update);
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arguments are title, message, an indeterminate spinner and not cancelable,
				// so the dialog stays until code dismisses it.
				progressDialog = ProgressDialog.show(instance, "请稍等...",
						"版本号检测中...", true, false);
				// 执行更新的线程
				checkUpdate();
			}
		});

	}

	/**
	 * 执行更新的线程
	 */
	public void checkUpdate() {
		// 访问服务器返回json数据
		new Thread() {
			@Override
			public void run() {
				try {
					// An empty parameter object is sent with the appSession request.
					JSONObject param = new JSONObject();

					// The request runs off the UI thread. The result is handed back through
					// message 4 because updateHandler was created on the main thread, where the dialogs
					// must be shown.
					jsonResult = HttpComm.getData("appSession", param);

					Message message = new Message();
					message.what = 4;
					updateHandler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 处理"版本号@@下载地址"格式的更新信息
	protected void onPostExecute(String updateTmp) {
		// Expects "build@@url". Example: "15@@URL" with installed versionCode 12 sets updateNewUrl
		// to URL and, since 12 < 15, asks whether to download. A string without "@@" throws
		// ArrayIndexOutOfBoundsException, and a non-integer build throws NumberFormatException;
		// neither is caught here.
		if (updateTmp != null) {
			// Stays 1 if the installed package cannot be looked up.
			int localVersion = 1;
			try {
				localVersion = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			String[] updateTmpAry = updateTmp.split("@@");
			// Stored before the comparison, so it is set even when no prompt follows.
			updateNewUrl = updateTmpAry[1];
			if (localVersion < Integer.parseInt(updateTmpAry[0])) {
				String about_update = "发现软件已发布更新，build"
						+ updateTmpAry[0] + "，是否下载？";
				new AlertDialog.Builder(instance)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("提示")
						.setMessage(about_update)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										// Starts the viewer for the link in its own task rather
										// than on top of this screen's task.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(updateNewUrl);
										intent.setData(content_url);
										startActivity(intent);
									}
								}).show();
			} else {
				new AlertDialog.Builder(instance).setMessage(
						"您所使用的已是最新版本。").setPositiveButton("确认", null).show();
			}
		} else {
			new AlertDialog.Builder(instance).setMessage("数据加载失败，请确保网络、服务正常！")
					.show();
			Log.e(toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
		}
		// Reached on every path, so progressDialog must already exist.
		progressDialog.dismiss();
	}

	// 更新提示框
	protected void Update(String updateVER, String updateURL) {
		// A null version or link shows the load-failure dialog instead of comparing.
		if (updateVER != null && updateURL != null) {
			int localVersion = 1;
			try {
				localVersion = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
			}

			// The installed versionCode is an int, but it is compared as a float, so appbbh "13"
			// or "12.5" prompts on build 12, while "12" or "11.5" reports the latest version. A
			// non-numeric appbbh throws out of here into the handler's catch, which reports the
			// failure.
			if (localVersion < Float.valueOf(updateVER)) {
				String about_update = "示例单位移动办公已发布新版本，是否下载更新？";
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle("提示")
						.setMessage(about_update)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setAction("android.intent.action.VIEW");
										// updateURL is captured from the parameter, so each dialog
										// opens the link it was built with.
										Uri content_url = Uri.parse(updateURL);
										intent.setData(content_url);
										startActivity(intent);
									}
								}).show();
			} else {
				new AlertDialog.Builder(AboutActivity.instance).setMessage(
						"您所使用的已是最新版本。").setPositiveButton("", null).show();
			}
		} else {
			new AlertDialog.Builder(this).setMessage("数据加载失败，请确保网络、服务正常！")
					.show();
			Log.e(toString() + ":onPostExecute()", "数据加载失败，请确保网络、服务正常！");
		}
		// Dismisses the spinner from the update-row tap, whichever dialog was shown.
		progressDialog.dismiss();
	}

}
