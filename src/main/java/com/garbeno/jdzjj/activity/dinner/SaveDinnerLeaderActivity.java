/*
 * Collects a meal request (reason, time, head count, unit, note) plus an approving leader picked
 * from people stored in the local database, and sends it to the server's addMeal call. The user
 * fills the form, saveData validates it and calls submit, and submit posts the request from a
 * worker thread. The worker stores the reply in jsonResult and sends message code 1 to handler. On
 * the main thread, handler closes the progress dialog and shows the outcome. jsonResult is the
 * state the worker thread and the main thread share.
 */
package com.garbeno.jdzjj.activity.dinner;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.LeaveType;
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

public class SaveDinnerLeaderActivity extends Activity implements View.OnClickListener{

	/**
	 * Written by the worker threads in submit and getType, then read by handler on the main thread
	 * after the message is sent.
	 */
	private JSONObject jsonResult;
	private EditText et_sy;
	private TextView tv_date,tv_ld;
	private EditText et_rs;
	private EditText et_bz;
	private EditText et_dw;
	private Context mContext;
	/**
	 * Date-time picker built in initView with startListener and shown or hidden by taps on
	 * tv_date.
	 */
	private DateTimeDialog DATE_START;
	private SQLiteDatabase localSQLiteDatabase;
	private DatabaseHelper localDatabaseHelper;
	private TextView tv_save;
	private String str_sy = "";
	private ImageButton ib_back;
	private String str_rs = "";
	private String str_bz = "";
	private String str_dw ="";
	private String str_date ="";
	private ArrayAdapter<String>  arr_adapter;
	private Spinner spinner;
	private String leave_type = "1";
	private ProgressDialog progressDialog;
	/**
	 * Pattern for the text put in tv_date and later sent as use_time; HH is 24-hour and zero
	 * padded, so a pick of 9:05 in the evening renders its time part as 21:05.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();
	/**
	 * Id of the approving leader picked in the tv_ld dialog; stays empty until a pick, and
	 * saveData refuses to submit while it is empty.
	 */
	private String pId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savedinner);
		mContext=this;
		initView();
	}

	private void initView(){
		ib_back=(ImageButton)findViewById(R.id.back_btn);
		tv_save=(TextView)findViewById(R.id.tv_save);
		tv_date=(TextView)findViewById(R.id.tv_date);
		et_sy = (EditText)findViewById(R.id.et_sy);
		et_rs = (EditText)findViewById(R.id.et_rs);
		et_bz = (EditText)findViewById(R.id.et_bz);
		et_dw = (EditText)findViewById(R.id.et_dw);
		et_bz = (EditText)findViewById(R.id.et_bz);
		tv_ld = (TextView)findViewById(R.id.tv_ld);
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		// startListener is a field initializer, so it is already set when onCreate runs and the
		// picker gets a non-null callback.
		DATE_START = new DateTimeDialog(mContext, null, startListener);
		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		// One readable database is opened here and reused by every leader lookup in onClick.
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
	}

	/**
	 * Fetches the leave type list in the background into jsonResult and sends code 2, which
	 * handleMessage does not act on.
	 */
	public void getType(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					jsonResult=HttpComm.getData("getLeaveTypeList", json);
					Message msg=new Message();
					msg.what=2;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and can
	 * show dialogs. For code 1 it maps errorCode: 0 shows success and closes the screen on OK,
	 * 1222 reports that the department has no leader, and any other code or a null result reports
	 * failure.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try {
					if(jsonResult != null && jsonResult.getInt("errorCode")==0){
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
					}else if (jsonResult != null && jsonResult.getInt("errorCode")==1222){
						cancelProgressDialog();
						String errorcode = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
					}else if(jsonResult == null || jsonResult.getInt("errorCode")!=0){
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
	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
		@Override
		public void onDateSet(Date date) {
			tv_date.setText(""+mFormatter.format(date));
		}
	};

	/**
	 * Reads and trims each field, then checks them in order and stops at the first failure with a
	 * toast. Only when every check passes and a leader is picked does it call submit. The bz note
	 * is the one field allowed to be empty.
	 */
	private void saveData(){
		str_sy = et_sy.getText().toString().trim();
		str_date = tv_date.getText().toString().trim();
		str_rs = et_rs.getText().toString().trim();
		str_dw = et_dw.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();
		if(str_sy.equals("")){
			Toast.makeText(this, "请输入用餐事由", Toast.LENGTH_SHORT).show();
			return;
		}
		// The prompt strings are compared too, so prompt text left unchanged counts as unset.
		if("".equals(str_date)|| "请点击选择用餐时间".equals(str_date)){
			Toast.makeText(this, "请选择用餐时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(str_rs) || "请输入用餐人数".equals(str_rs)){
			Toast.makeText(this, "请输入用餐人数", Toast.LENGTH_SHORT).show();
			return;
		}
		if("".equals(str_dw) || "请输入用餐单位".equals(str_dw)){
			Toast.makeText(this, "请输入用餐单位", Toast.LENGTH_SHORT).show();
			return;
		}
		if(pId.equals("")){
			Toast.makeText(this, "请选择审批领导", Toast.LENGTH_SHORT).show();
			return;
		}else{
			submit();
		}

	}

	/**
	 * Shows the blocking progress dialog on the calling UI thread before the worker starts. The
	 * worker builds the addMeal request from the values saveData captured into the str_ fields.
	 */
	public void submit(){
		buildProgressDialog();
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("userid", StaticParam.USER_ID);
					json.put("depid", StaticParam.DEPT_ID);
					json.put("yc_reason", str_sy);
					json.put("l_depart", str_dw);
					json.put("l_person", str_rs);
					json.put("use_time", str_date);
					json.put("bz", str_bz);
					json.put("ldid", pId);
					jsonResult=HttpComm.getData("addMeal", json);
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					jsonResult = null;
					handler.sendEmptyMessage(1);
				}
			}
		};
		thread.start();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:finish();break;
			case R.id.tv_save:
				saveData();
				break;
			case R.id.tv_ld:
				// Loads the people of the department in StaticParam.ZHEN_DEPTID from the local
				// database; an empty result shows a toast and leaves pId unchanged.
				final List<PersonDao> personList = localDatabaseHelper.queryPersonName(localSQLiteDatabase,StaticParam.ZHEN_DEPTID);
				if(personList.size() == 0){
					Toast.makeText(mContext,"暂无人员选择",Toast.LENGTH_SHORT).show();
					return;
				}
				List<String> list = new ArrayList<String>();
				for(int i = 0 ; i < personList.size(); i++){
					list.add(personList.get(i).getUserName());
				}
				// Names keep the order of personList, so the dialog's index which maps straight
				// back to the matching person.
				String[] nameArray = list.toArray(new String[list.size()]);

				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("选择审批领导")
						.setSingleChoiceItems(nameArray, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										pId = personList.get(which).getpID();
										tv_ld.setText(personList.get(which).getUserName());
										dialog.dismiss();
									}
								}).create();
				dialog.show();

				break;
			case R.id.tv_date:
				DATE_START.hideOrShow();
				break;
		}
	}


	public void buildProgressDialog(){
		// Created once and reused on later submits; it is not cancelable, so the user cannot
		// dismiss it while the request is running.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog(){
		// Guarded, so calling it when no dialog is showing does nothing.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
}
