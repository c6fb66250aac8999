/*
 * Screen with two buttons, each of which fetches and opens a specific installer package, plus a
 * back button that returns to one of two main screens. A button tap first checks whether the
 * package already exists at its local path. If it does, a dialog offers to open it or to delete it
 * and download it again. Otherwise the download starts at once. Downloads go through the
 * FileDownloader library and keep one non-cancelable spinner dialog on screen until the task
 * completes or fails.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.MainGridView;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class ToolActivity extends Activity implements View.OnClickListener{
	private Button btn_open1,btn_open0;
	private ImageButton back_btn;
	private Context mContext;
	private JSONObject jsonResult;
	private ProgressDialog progressDialog;
	/**
	 * Dialog choices by position: index 0 opens the existing file and index 1 deletes it and
	 * downloads again; the click handlers below depend on this order.
	 */
	private String[] installChoices = { "直接安装","重新下载"};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_tool);
		mContext= this;
		initView();
	}

	private void initView(){
		btn_open1= (Button) findViewById(R.id.btn_open1);
		btn_open0= (Button) findViewById(R.id.btn_open0);
		back_btn=(ImageButton) findViewById(R.id.back_btn);
		btn_open1.setOnClickListener(this);
		btn_open0.setOnClickListener(this);
		back_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The two download cases differ only in the package name used to build the local path and
		// in the server file name.
		switch (v.getId()) {
			case R.id.btn_open1:
				final String openPath= FileUtil.apkPath("方正阅读器",1,".apk");
				final File file=new File(openPath);
				if(FileUtil.isExists(openPath)){
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("安装包已存在")
							.setSingleChoiceItems(installChoices, -1,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(which==0){
												FileUtil.openFile(mContext,file);
											}else if(which==1){
												// The stale file is deleted before the new download
												// is queued, so the task writes to an empty path.
												file.delete();
												buildProgressDialog();
												downLoadApk(StaticParam.API_URL + "files/ApabiReaderforAndroid1.8.1.apk",openPath);
											}
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}else{
					buildProgressDialog();
					downLoadApk(StaticParam.API_URL + "files/ApabiReaderforAndroid1.8.1.apk",openPath);
				}
				break;
			case R.id.btn_open0:
				final String wpsPath= FileUtil.apkPath("WPS",1,".apk");
				final File wpsFile=new File(wpsPath);
				if(FileUtil.isExists(wpsPath)){
					AlertDialog dialog = new AlertDialog.Builder(mContext)
							.setTitle("安装包已存在")
							.setSingleChoiceItems(installChoices, -1,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(which==0){
												FileUtil.openFile(mContext,wpsFile);
											}else if(which==1){
												wpsFile.delete();
												buildProgressDialog();
												downLoadApk(StaticParam.API_URL + "files/WPSOffice_249.apk",wpsPath);
											}
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}else{
					buildProgressDialog();
					downLoadApk(StaticParam.API_URL + "files/WPSOffice_249.apk",wpsPath);
				}
				break;
			case R.id.back_btn:
				// MAINVIEW_ID chooses which main screen to return to: 0 goes to the list screen
				// and 1 goes to the grid screen. Any other value leaves this screen open and does
				// nothing.
				if (StaticParam.MAINVIEW_ID == 0) {
					Intent intent = new Intent();
					intent.setClass(ToolActivity.this, MainActivity.class);
					// Whichever main screen is flagged active is finished before a fresh one is
					// started, so only one main screen stays in the back stack.
					if (MainActivity.Main_active == true) {
						MainActivity.instance.finish();
					} else {
						if (MainGridView.Main_active == true) {
							MainGridView.instance.finish();
						}
					}
					startActivity(intent);
					finish();
				}else if(StaticParam.MAINVIEW_ID==1){
					Intent intent = new Intent();
					intent.setClass(ToolActivity.this, MainGridView.class);
					if (MainGridView.Main_active == true) {
						MainGridView.instance.finish();
					} else {
						if (MainActivity.Main_active == true) {
							MainActivity.instance.finish();
						}
					}
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Creates the base storage directory if it is missing, then initialises the downloader and
	 * queues a task that writes the URL's content to openPath. When the task completes, the
	 * spinner is closed and the file is passed to FileUtil.openFile. On error, the spinner is
	 * closed and a retry message is shown. The pending, paused and warn callbacks only log or do
	 * nothing.
	 */
	private void downLoadApk(String url,final String openPath){
		final File file=new File(openPath);
		File storageDir = new File(StaticParam.FILE_BASE_PATH);
		if(!storageDir.exists()){
			storageDir.mkdirs();
		}
		FileDownloader.setup(mContext);
		FileDownloader.getImpl().create(url)
				.setPath(openPath)
				.setListener(new FileDownloadListener() {
					@Override
					protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
					}

					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						Log.e("progress",soFarBytes+"");
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						cancelProgressDialog();
						FileUtil.openFile(mContext,file);
					}

					@Override
					protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						cancelProgressDialog();
						Log.e("error",e.toString());
						new AlertDialog.Builder(ToolActivity.this)
								.setMessage("下载失败,请重试！")
								.show();
					}

					@Override
					protected void warn(BaseDownloadTask task) {
						Log.e("warn","");
					}
				})
				.start();
	}

	/**
	 * Builds the spinner once and reuses it on later calls. It is made non-cancelable, so it stays
	 * up until cancelProgressDialog runs.
	 */
	public void buildProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("下载中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Does nothing if the spinner was never built or is already hidden, so both the completion and
	 * error callbacks can call it safely.
	 */
	public void cancelProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
