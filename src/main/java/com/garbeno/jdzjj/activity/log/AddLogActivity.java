package com.garbeno.jdzjj.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/** Writes the morning and afternoon log of one day (today unless another day is picked) with mAddDaily. */
public class AddLogActivity extends Activity implements View.OnClickListener {
	private TextView tv_date;
	private EditText et_am, et_pm;
	private ProgressDialog progressDialog;
	private JSONObject jsonResult;
	private int year, month, day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_addlog);
		tv_date = (TextView) findViewById(R.id.tv_date);
		et_am = (EditText) findViewById(R.id.et_am);
		et_pm = (EditText) findViewById(R.id.et_pm);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		tv_date.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	private void setDate(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
		tv_date.setText(String.format("%d-%02d-%02d", y, m + 1, d));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.tv_date:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int y, int m, int d) {
					setDate(y, m, d);
				}
			}, year, month, day).show();
			break;
		case R.id.tv_save:
			final String am = et_am.getText().toString().trim();
			final String pm = et_pm.getText().toString().trim();
			if (am.length() == 0 && pm.length() == 0) {
				Toast.makeText(this, "请填写日志内容", Toast.LENGTH_SHORT).show();
				return;
			}
			buildProgressDialog();
			final String date = tv_date.getText().toString();
			new Thread() {
				public void run() {
					try {
						JSONObject param = new JSONObject();
						param.put("date", date);
						param.put("amContent", am);
						param.put("pmContent", pm);
						jsonResult = HttpComm.getLog("mAddDaily", param);
					} catch (Exception e) {
						e.printStackTrace();
						jsonResult = null;
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}.start();
			break;
		}
	}

	public void buildProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在提交...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(AddLogActivity.this).setTitle("提示");
			String desc = null;
			try {
				if (jsonResult != null && jsonResult.has("errorDesc")) {
					desc = jsonResult.getString("errorDesc");
				}
				if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
					builder.setMessage("添加成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (desc != null) {
				// As in LogViewActivity, the server's own errorDesc says why (e.g. the day already has a log).
				builder.setMessage(desc).setPositiveButton("确定", null).show();
			} else {
				builder.setMessage("信息详情加载失败，请确保网络、服务正常！").show();
			}
		}
	};
}
