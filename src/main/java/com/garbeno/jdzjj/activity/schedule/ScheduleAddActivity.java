/*
 * Collects a schedule entry and posts it to the "addschedule" service on a background thread. The
 * entry has a text, a date, a time and a type chosen by radio buttons. Submitting needs all three
 * texts to be non-empty after trimming; a non-cancelable progress dialog then opens, and the
 * thread stores the reply in jsonResult before sending message 1. The handler dismisses the dialog
 * and shows either a success dialog, whose button closes the screen, or a failure dialog. The date
 * and time fields are filled only through picker dialogs built in onCreateDialog.
 */
package com.garbeno.jdzjj.activity.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.MyTime;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明：添加日程安排
 */
public class ScheduleAddActivity extends Activity implements View.OnClickListener {
	
	private ImageButton ib_back;
	/**
	 * Dialog ids passed to showDialog(int) and switched on in onCreateDialog, together with
	 * TIME_START.
	 */
	private static final int DATE_START = 1;
	private TextView tv_sub;
	private TextView tv_date;
	private TextView tv_time;
	private EditText et_rc;
	private Dialog progressDialog;
	/**
	 * Written by the worker thread before it sends message 1, and read by the handler.
	 */
	private JSONObject jsonResult;
	private String str_rc;
	private String str_date;
	private String str_time;
	private RadioGroup mRg;
	/**
	 * Stays "1" unless orderBy2 is checked; checking orderBy1 sets it back to "1".
	 */
	private String type="1";
	private static final int TIME_START = 3;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg){
			if (msg.what == 1) {
				progressDialog.dismiss();
				  try
	                {
	                    // A null reply shows neither dialog, so the user stays on the form once
	                    // the progress dialog is gone.
	                    if (jsonResult != null && jsonResult.getInt("errorCode")==0)
	                    {
	                    	new AlertDialog.Builder(ScheduleAddActivity.this)
	                    	.setTitle("提示")
	                    	.setMessage("添加成功")
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
	                        {
	                            public void onClick(DialogInterface dialog, int which)
	                            {
	                                finish();
	                            }
	                        })
	                        .show();
	                    }
	                    else  if (jsonResult != null && jsonResult.getInt("errorCode")!=0)
	                    {
	                    	new AlertDialog.Builder(ScheduleAddActivity.this)
	                    	.setTitle("提示")
	                    	.setMessage("添加失败")
	                        .setPositiveButton("确定", null)
	                        .show();
	                    }
	                }catch(JSONException e){
	                	e.printStackTrace();
	                }
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scheduleadd);
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		et_rc = (EditText) findViewById(R.id.et_rc);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ib_back.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_sub.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		mRg = (RadioGroup) findViewById(R.id.orderBy);
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (checkedId == R.id.orderBy1) {
					type = "1";
				}
				if (checkedId == R.id.orderBy2) {
					type = "2";
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_back) {
			finish();
		} else if (id == R.id.tv_sub) {
			// The field values are copied here on the main thread; the worker thread in submit
			// reads these copies, not the views.
			str_rc = et_rc.getText().toString().trim();
			str_date = tv_date.getText().toString().trim();
			str_time = tv_time.getText().toString().trim();
			if (str_rc.equals("")) {
				Toast.makeText(this, "请填写日程安排", Toast.LENGTH_SHORT).show();
			}
			else if (str_date.equals("")) {
				Toast.makeText(this, "请选择日程日期", Toast.LENGTH_SHORT).show();
			}
			else if (str_time.equals("")) {
				Toast.makeText(this, "请选择日程时间", Toast.LENGTH_SHORT).show();
			}
			else{
				// The progress dialog has to exist before submit starts, because both the handler
				// and the worker's catch block dismiss it.
				showDialog();
				submit();		//执行数据提交操作	
				}
		} else if (id == R.id.tv_date) {
			showDialog(DATE_START);
		} else if (id == R.id.tv_time) {
			showDialog(TIME_START);
		}
	}
	/**
	 * 数据提交
	 */
	public void submit() {
			new Thread() {
				public void run() {
					try {
						JSONObject param = new JSONObject();
						param.put("userid", StaticParam.USER_ID);
						param.put("date", str_date);
						param.put("time", str_time);
						param.put("type", type);
						param.put("content", str_rc);
						// The reply goes into the field, not the message; the handler reads it
						// from there.
						jsonResult = HttpComm.getData(
								"addschedule", param);
						// UI消息
						Message localMessage = new Message();
						localMessage.what = 1;
						handler.sendMessage(localMessage);
					} catch (Exception localException) {
						localException.printStackTrace();
						// No message is sent after an exception, so the dialog is dismissed here
						// instead of in the handler.
						progressDialog.dismiss();
					}
				}
			}.start();
		}

	// 用于对话框显示时的事件响应
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear comes zero-based from the date picker; turning it into text is left to
			// MyTime.getDate.
			tv_date.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
		}
	};
	TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Pads both parts to two digits, so 9:05 becomes "09:05:00"; the seconds are always
			// 00.
			String h = String.valueOf(hour < 10 ? "0" + hour : hour);
			String m = String.valueOf(minute < 10 ? "0" + minute : minute);
			tv_time.setText(h + ":" + m +":00");
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_START: // 判断哪个对话框
			// The picker takes a zero-based month, so one is subtracted from MyTime's current
			// month.
			dialog = new DatePickerDialog(this, onDateSetListener, // 设置监听
					MyTime.getCurrentYear(), // 系统当前年
					MyTime.getCurrentMonth() - 1, // 系统当前月
					MyTime.getCurrentDay()); // 系统当前日
			break;
		case TIME_START:
			// The time picker opens at 01:00 in 24-hour mode.
			dialog = new TimePickerDialog(this, onTimeSetListener, 1,0, true);
			break;
		}
		return dialog;
	}
	/**
	 * 显示Dialog
	 */
	private void showDialog() {
		// A new dialog is built for each submit, and setCancelable(false) stops the back key from
		// closing it while the request runs.
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("   加载中    ");
		progressDialog.show();
	}
}
