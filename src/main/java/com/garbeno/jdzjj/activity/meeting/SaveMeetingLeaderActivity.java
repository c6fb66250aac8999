/*
 * Collects a request form (reason, driver, destination, remark, time and an approving leader),
 * checks it, and posts it to the server as "addCar". The leader is picked from people read from
 * the local database, and the pick stores that person's id in pId, which the checks require.
 * Submitting runs the HTTP call on a worker thread, which stores the reply in jsonResult and sends
 * the handler message 1. The handler then dismisses the progress dialog and shows a result alert;
 * after a success, confirming the alert closes the activity. The time comes from DateTimeDialog,
 * whose listener writes the formatted time into tv_date.
 */
package com.garbeno.jdzjj.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveMeetingLeaderActivity extends Activity implements View.OnClickListener{

	/**
	 * Form values read in saveData and sent by submit's worker thread; pId stays empty until a
	 * leader is picked in onClick, and saveData refuses to submit while it is empty.
	 */
	private String str_sy = "",str_jsy = "",str_dd = "",str_bz = "",str_date = "",pId = "";
	
	private ImageButton ib_back;
	private TextView tv_save, tv_date, tv_ld;
	private EditText et_sy, et_jsy, et_dd, et_bz;
	private LinearLayout ll_leader;
	
	private DateTimeDialog dateTimeDialog;
	private Context mContext;
	
	private SQLiteDatabase localSQLiteDatabase;
	private DatabaseHelper localDatabaseHelper;
	
	/**
	 * Formats the picked time as year-month-day hour:minute on a 24-hour clock; that text is shown
	 * in tv_date and sent as usedate.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Written by the worker thread in submit before it sends message 1, then read by the handler
	 * on the main thread.
	 */
	private JSONObject jsonResult;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savecar);
		mContext = this;
		
		initView();
	}

	/**
	 * 页面布局管理
	 */
	private void initView() {
		
		ib_back = (ImageButton)this.findViewById(R.id.back_btn);
		tv_save = (TextView)this.findViewById(R.id.tv_save);
		et_sy = (EditText)this.findViewById(R.id.et_sy);
		et_jsy = (EditText)this.findViewById(R.id.et_jsy);
		et_dd = (EditText)this.findViewById(R.id.et_dd);
		et_bz = (EditText)this.findViewById(R.id.et_bz);
		tv_date = (TextView)this.findViewById(R.id.tv_date);
		tv_ld = (TextView)this.findViewById(R.id.tv_ld);
		ll_leader = (LinearLayout)this.findViewById(R.id.ll_leader);
		// Makes the approving-leader row visible; its tv_ld label opens the leader picker in
		// onClick.
		ll_leader.setVisibility(View.VISIBLE);
		
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		
		// startListener is a field initialised when the object is built, so it is already set when
		// onCreate runs here.
		dateTimeDialog = new DateTimeDialog(mContext, null, startListener);
		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		// One readable database handle is kept for the activity's life and reused by every
		// leader-picker query.
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
		
	}
	
	/**
	 * 判断数据
	 */
	private void saveData() {
		
		// The fields are overwritten before the checks so the worker thread sends the latest
		// trimmed text; driver and remark are not checked and may be empty.
		str_sy = et_sy.getText().toString().trim();
		str_jsy = et_jsy.getText().toString().trim();
		str_dd = et_dd.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();
		str_date = tv_date.getText().toString().trim();
		
		if(str_sy.equals("")) {
			Toast.makeText(SaveMeetingLeaderActivity.this, "请输入用车事由", Toast.LENGTH_SHORT).show();
			return ;
		}if(str_dd.equals("")) {
			Toast.makeText(SaveMeetingLeaderActivity.this, "请输入到达地点", Toast.LENGTH_SHORT).show();
			return ;
		}if("".equals(str_date) || "请点击选择用车时间".equals(str_date)) {
			Toast.makeText(SaveMeetingLeaderActivity.this, "请选择离开时间", Toast.LENGTH_SHORT).show();
			return ;
		}if(pId.equals("")) {
			Toast.makeText(SaveMeetingLeaderActivity.this, "请选择审批领导", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// Reached only when all four checks pass; the first failing check shows its toast and
		// returns.
		submit();
	}
	
	/**
	 * 联网提交
	 */
	public void submit(){
		
		// The dialog is shown on the calling thread before the worker starts, and it is not
		// cancelable, so only the handler or the catch below dismisses it.
		buildProgressDialog();
		
		new Thread(){
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("depid", StaticParam.DEPT_ID);
					param.put("usereason", str_sy);
					param.put("usedate", str_date);
					param.put("driver", str_jsy);
					param.put("address", str_dd);
					param.put("useremark", str_bz);
					param.put("ldid", pId);
					
					// Blocking network call, which is why the request runs on this worker thread.
					jsonResult = HttpComm.getData("addCar", param);
					
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					// When building or sending the request throws, no message reaches the handler,
					// so the dialog is dismissed here instead.
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				try {
					// Branch order: 0 is success, 1222 gets its own message, and any other nonzero
					// code gets the generic failure; for example, a code of 1222 matches this
					// second test before the third is tried.
					if(jsonResult != null && jsonResult.getInt("errorCode") == 0 ) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext)
							.setTitle("提示").setMessage("申请成功").setPositiveButton("确定", 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											
											// The activity closes only after the user confirms the
											// success alert.
											finish();
										}
									}).show();
					} else if(jsonResult != null && jsonResult.getInt("errorCode") == 1222){
						cancelProgressDialog();
						
						String errorcode="当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext)
							.setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
						
					}  else if(jsonResult != null && jsonResult.getInt("errorCode") != 0){
						cancelProgressDialog();
						
						String errorcode= "申请失败";
						new AlertDialog.Builder(mContext)
							.setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
						
					} 
				} catch (JSONException e) {
					// A reply without an integer errorCode ends here: the dialog is dismissed and
					// no alert is shown.
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		};
	};
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
			
		case R.id.tv_save:
			saveData();
			break;
			
		case R.id.tv_date:
			dateTimeDialog.hideOrShow();
			break;
			
		case R.id.tv_ld:
			// Candidates are filtered by StaticParam.ZHEN_DEPTID, not by the user's DEPT_ID.
			final List<PersonDao> personList = localDatabaseHelper.queryPersonName(localSQLiteDatabase, StaticParam.ZHEN_DEPTID);
			if(personList.size() == 0){
				Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
				return;
			}
			// nameArray keeps the order of personList, so the index the dialog reports maps back
			// to the same person.
			final List<String> list = new ArrayList<String>();
			for (int i = 0; i < personList.size(); i++) {
				list.add(personList.get(i).getUserName());
			}
			final String[] nameArray = list.toArray(new String[list.size()]);
			AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("选择审批领导").setSingleChoiceItems(nameArray, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Sets the pId that saveData requires and shows the chosen name in place
						// of the prompt.
						pId = personList.get(which).getpID();
						tv_ld.setText(personList.get(which).getUserName());
						dialog.dismiss();
						
					}
				}).create();
			dialog.show();
			break;

		default:
			break;
		}
		
	}
	
	public void buildProgressDialog() {
		// A single dialog is created lazily with a spinner style and reused on every submit.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// The isShowing check lets both the handler and the catch call this without error.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
		@Override
		public void onDateSet(Date date) {
			// Replaces the prompt text, which lets the time check in saveData pass.
			tv_date.setText("" + mFormatter.format(date));
		}
	};
	
}
