/*
 * Shows a form for filing a leave request to a chosen approving leader. onCreate starts getType,
 * which fetches the leave types on a worker thread. The handler's message 2 parses them into
 * leaveTypeList and only then runs initView, which wires the spinner, the date pickers and the
 * local database. Tapping save runs saveData, which checks the inputs and calls submit to post
 * them on another thread; message 1 then shows the outcome. Both worker threads write the shared
 * field jsonResult, and the handler reads it on the main thread.
 */
package com.garbeno.jdzjj.activity.cc;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveCCLeaderActivity extends Activity implements OnClickListener {

	private Context mContext;
	private ImageButton ib_back;
	private TextView tv_save;
	
	private EditText et_sy;
	private DateTimeDialog DATE_START,DATE_END;
	private TextView tv_lk,tv_fh,tv_ld;
	private Spinner spinner;//请假类型
	private ArrayAdapter<String> arr_adapter;

	/**
	 * str_sy, str_lk and str_fh are filled by saveData just before submit starts its thread, which
	 * reads them when it builds the request.
	 */
	private String str_sy="";
	private String str_lk="";
	private String str_fh="";
	/**
	 * Holds the type_value of the leave type picked in the spinner; it stays "1" until
	 * onItemSelected replaces it.
	 */
	private String leave_type="1";
	/**
	 * Approver id set from the leader dialog in onClick; saveData refuses to submit while it is
	 * still empty.
	 */
	private String pId="";
	
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase sqLiteDatabase;
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * The last server reply, written by whichever worker thread ran last; the handler's message
	 * code tells it which request the reply belongs to.
	 */
	private JSONObject jsonResult;
	private ProgressDialog progressDialog;
	/**
	 * Kept in the order of the server's result array, so spinner position i maps to element i.
	 */
	private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savecc);
		mContext = this;
		// No views are looked up here; until the type list arrives and initView runs, fields such
		// as tv_lk stay null and no click listener is set.
		getType();
	}
	
	private void initView(){
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);//发布
		et_sy=(EditText)findViewById(R.id.et_sy);//请假事由
		tv_lk=(TextView)findViewById(R.id.tv_lk);//离开时间
		tv_fh=(TextView)findViewById(R.id.tv_fh);//返回时间
		tv_ld=(TextView)findViewById(R.id.tv_ld);//选择领导

		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_lk.setOnClickListener(this);
		tv_fh.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		
		spinner = (Spinner)findViewById(R.id.spinner);
		List <String> list = new ArrayList<String>();
		for(int i=0;i<leaveTypeList.size();i++){
			list.add(leaveTypeList.get(i).getType_name());
		}
        // names follows the order of leaveTypeList, which the position lookup in onItemSelected
        // relies on.
        String[] names = list.toArray(new String[leaveTypeList.size()]);

		//适配器
		arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		//设置样式
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//加载适配器
		spinner.setAdapter(arr_adapter);
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {//选中的时候触发
				
				// Indexes leaveTypeList directly, since the adapter was built from that list in
				// the same order.
				leave_type = leaveTypeList.get(position).getType_value();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		DATE_START=new DateTimeDialog(mContext, null, startListener);
		DATE_END=new DateTimeDialog(mContext, null, endListener);

		databaseHelper = new DatabaseHelper(getApplicationContext());
		// The database stays open for the life of the activity so the leader lookup in onClick can
		// query it on each tap.
		sqLiteDatabase = databaseHelper.getReadableDatabase();
	}
	
	public void getType() {
		new Thread() {
			public void run() {// 耗时操作,不需要在主线程做
				try {
					JSONObject param = new JSONObject();
					
					param.put("type", "2");
					jsonResult = HttpComm.getData("getLeaveTypeList", param);
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure message 2 is still sent so the user sees an error; if getData
					// threw, jsonResult keeps its earlier value, which is null on the first call,
					// and the failure dialog shows.
					handler.sendEmptyMessage(2);
				}
			}

		}.start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops replies that arrive after the activity has begun finishing, so no dialog is
			// built on a closing window.
			if (isFinishing()) {
				return;
			}
			// Message 1 is the submit reply: errorCode 0 shows success and finishes when OK is
			// pressed, 1222 reports that the department has no leader, and anything else, or a
			// null reply, shows a generic failure.
			if (msg.what ==1) {
				try {
					if (jsonResult != null&&jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("申请成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
					}else if(jsonResult != null&&jsonResult.getInt("errorCode") == 1222){
						cancelProgressDialog();
						String errorcode = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode)
								.setPositiveButton("确定", null).show();
						return;
					
					}else if(jsonResult == null||jsonResult.getInt("errorCode") != 0    ){
						cancelProgressDialog();
						String errorcode = "申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode)
								.setPositiveButton("确定", null).show();
						return;
					
					}  
					
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}				
				
			}	
			// Message 2 is the leave type reply; a missing key in any entry throws JSONException,
			// leaving the entries added so far in the list and skipping initView.
			if(msg.what ==2){
				try {
					if (jsonResult != null&&jsonResult.getInt("errorCode") == 0) {
						JSONArray jsonArray = jsonResult.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject typeJson =(JSONObject) jsonArray.get(i);
							LeaveType leaveType =new LeaveType();
							leaveType.setType_name(typeJson.getString("type_name"));
							leaveType.setType_value(typeJson.getString("type_value"));
							leaveType.setId(typeJson.getInt("id"));
							leaveTypeList.add(leaveType);
						}
						// The only place initView is called, so the form is wired up only after a
						// successful type fetch.
						initView();
					}else if(jsonResult == null||jsonResult.getInt("errorCode") != 0    ){
						new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("获取请假类型失败，请重试")
						.setPositiveButton("确定", null).show();
						return;
					}  	
				} catch (JSONException e) {

					e.printStackTrace();
					new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage("获取请假类型失败，请重试")
					.setPositiveButton("确定", null).show();
					return;
				}
			}
		};
	};
	
	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
		
		@Override
		public void onDateSet(Date date) {
			// mFormatter writes minute precision in the pattern yyyy-MM-dd HH:mm; saveData sends
			// this text to the server as it stands.
			tv_lk.setText(""+mFormatter.format(date));
		}
	};
	
	DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {
		
		@Override
		public void onDateSet(Date date) {
			tv_fh.setText(""+mFormatter.format(date));
		}
	};
	
	private void saveData(){
		str_sy =et_sy.getText().toString().trim();
		str_lk =tv_lk.getText().toString().trim();
		str_fh =tv_fh.getText().toString().trim();
		// Checks run in order and stop at the first failure with a toast; the two literal prompt
		// texts count as unselected, so a label still showing one of them fails the check just
		// like an empty one.
		if (str_sy.equals("")) {
			Toast.makeText(this, "请输入外出事由", Toast.LENGTH_SHORT).show();
			return;
		}else if("".equals(str_lk)||"请点击选择离开时间".equals(str_lk)) {
			Toast.makeText(this, "请选择离开时间", Toast.LENGTH_SHORT).show();
			return;
		}else if("".equals(str_fh)||"请选择返回时间".equals(str_fh)) {
			Toast.makeText(this, "请选择返回时间", Toast.LENGTH_SHORT).show();
			return;
		}else if(pId.equals("")){
			Toast.makeText(this, "请选择审批领导", Toast.LENGTH_SHORT).show();
			return;
		}
		else {
			
			submit();
		}
	}
	/**
	 * Shows the progress dialog first, then posts on a worker thread so the network call stays off
	 * the main thread.
	 */
	public void submit() {
		buildProgressDialog();
		new Thread() {
		public void run() {// 耗时操作,不需要在主线程做
		try {
			JSONObject param = new JSONObject();
			param.put("userid", StaticParam.USER_ID);
			param.put("depid", StaticParam.DEPT_ID);
			param.put("title", str_sy);
			param.put("start_time", str_lk);
			param.put("end_time", str_fh);
			param.put("l_type", leave_type);
			param.put("ldid", pId);
			// Sends the same "type" value that getType sends.
			param.put("type", "2");
			jsonResult = HttpComm.getData("addLeave", param);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
			
			} catch (Exception e) {
				// 如果解析中出现异常信息做处理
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
		case R.id.tv_lk:
			DATE_START.hideOrShow();
			break;
		case R.id.tv_fh:
			DATE_END.hideOrShow();
			break;
		case R.id.tv_ld:
			// Lists the people stored locally for StaticParam.ZHEN_DEPTID; an empty result shows a
			// toast and no dialog opens.
			final List<PersonDao> personList = databaseHelper.queryPersonName(
					sqLiteDatabase, StaticParam.ZHEN_DEPTID);
			if(personList.size()==0){
				Toast.makeText(mContext, "暂无人员选择",
						Toast.LENGTH_SHORT).show();
				return;
			}
	        List <String> list = new ArrayList<String>();
			for(int i=0;i<personList.size();i++){
				list.add(personList.get(i).getUserName());
			}
	        String[] names = list.toArray(new String[list.size()]);
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("选择审批领导")
					.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pId=personList.get(which).getpID();
							tv_ld.setText(personList.get(which).getUserName());
							dialog.dismiss();
						}
					}).create();
			dialog.show();
			break;
		case R.id.tv_save:
			saveData();
			break;
		default:
			break;
		}
	}
	
	public void buildProgressDialog() {
		// Created once and reused by later submits; setCancelable(false) keeps the user from
		// dismissing it while a request is running.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this.mContext);
			this.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		this.progressDialog.setMessage("申请中");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing if the dialog was never built or is already hidden, so the handler can call
		// it on every path.
		if ((this.progressDialog != null)
				&& (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}

	}
}
