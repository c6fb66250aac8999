/*
 * Lets the user file a new supply request giving an item name, a quantity and a total value.
 * saveData checks each field and then calls submit. submit shows a spinner and sends the values
 * with the user and department ids to "addSupply" on a worker thread. The reply comes back through
 * jsonResult to handler, which dismisses the spinner and shows a success or failure dialog; only
 * success closes the screen.
 */
package com.garbeno.jdzjj.activity.supplies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSuppliesActivity extends Activity implements View.OnClickListener {
	private ImageButton ib_back;
	private TextView tv_save;
	private EditText et_mc;
	private TextView et_sl;
	private TextView et_jz;
	private View v_bottom;

	private Context mContext;
	private JSONObject jsonResult;
	private ProgressDialog progressDialog;

	/**
	 * Filled by saveData on the main thread and read by the worker thread in submit.
	 */
	private String str_mc = "";
	private String str_sl = "";
	private String str_jz = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 将当前Activity加入容器中
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_savesupplies);
		mContext = this;
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_mc = (EditText) findViewById(R.id.et_mc);
		et_sl = (TextView) findViewById(R.id.et_sl);
		et_jz = (TextView) findViewById(R.id.et_jz);

		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void saveData() {
		str_mc = et_mc.getText().toString().trim();
		str_sl = et_sl.getText().toString().trim();
		str_jz = et_jz.getText().toString().trim();

		// A value equal to its prompt text counts as empty. Checks stop at the first missing
		// field, so only one toast shows at a time.
		if ("".equals(str_mc) || "请输入耗材名称".equals(str_mc)) {
			Toast.makeText(SaveSuppliesActivity.this, "请输入耗材名称", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_sl) || "请输入耗材数量".equals(str_sl)) {
			Toast.makeText(SaveSuppliesActivity.this, "请输入耗材数量", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_jz) || "请输入总价值".equals(str_jz)) {
			Toast.makeText(SaveSuppliesActivity.this, "请输入总价值", Toast.LENGTH_SHORT).show();
		} else {
			submit();// 上传数据
		}
	}

	/**
	 * Relies on saveData having already filled the str_ fields; the spinner shown here is
	 * dismissed later by handler or by the catch block.
	 */
	public void submit() {
		buildProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("depid", StaticParam.DEPT_ID);
					param.put("supply", str_mc);
					param.put("supplynum", str_sl);
					param.put("supplyvalue", str_jz);
					jsonResult = HttpComm.getData("addSupply", param);
					Message localMessage = new Message();
					localMessage.what = 1;
					// A null jsonResult also arrives as what 1, and handler treats it as a
					// failure.
					handler.sendMessage(localMessage);
				} catch (Exception e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_save:
			saveData();
			break;

		default:
			break;
		}
	}

	/**
	 * Each outcome branch dismisses the spinner before it shows its dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the success dialog closes the form; the failure dialogs
								// keep the entered values so the user can try again.
								finish();
							}
						}).show();
					} else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
						// 1222: 部门没有对应领导
						cancelProgressDialog();
						String errorcode = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
					} else if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
						cancelProgressDialog();
						String errorcode = "申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}
	};

	public void buildProgressDialog() {
		// Created once and reused by later submits.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		// Not cancelable, so the user cannot back out while the request is pending.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing when no dialog is showing, so every outcome branch can call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
