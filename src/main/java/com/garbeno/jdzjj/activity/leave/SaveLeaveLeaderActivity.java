/*
 * Collects a leave request from a form and posts it to the server. onCreate only starts a worker
 * thread that fetches the leave types. The handler's message 2 fills leaveTypeList, and only then
 * does initView wire the views, so the spinner can be built from that list. On save, saveData
 * validates the reason, both times and the chosen approver before submit posts the request on
 * another thread. Message 1 then reports that result. Worker threads write the shared jsonResult
 * field, and the handler reads it on the main thread.
 */
package com.garbeno.jdzjj.activity.leave;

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
import android.widget.AdapterView;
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

public class SaveLeaveLeaderActivity extends Activity implements View.OnClickListener {
	// 返回
	private ImageButton ib_back;
	// 申请
	private TextView tv_save;
	// 事由
	private EditText et_sy;
	// 离开时间
	private TextView tv_lk;
	/**
	 * Trimmed snapshots taken by saveData, read later by submit's worker thread when it builds the
	 * request.
	 */
	private String str_sy = "", str_lk = "", str_fh = "";
	// 返回时间
	private TextView tv_fh;
	//领导
	private TextView tv_ld;
	// 时间格式
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	//假期类型
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;
	
	/**
	 * Filled only by the handler's message 2. Spinner positions index straight into this list, so
	 * its order must match the names shown.
	 */
	private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();
	/**
	 * Sent as l_type unless a spinner selection replaces it.
	 */
	private String leave_type="1";
	/**
	 * An empty value means no approver has been picked, and saveData refuses to submit until the
	 * approver dialog sets it.
	 */
	private String pId = "";
	// 离开时间 or 返回时间 选择对话框
	private DateTimeDialog DATE_START, DATE_END = null;

	private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;

	/**
	 * One field shared by both requests. The message's what code tells the handler which request
	 * last wrote it.
	 */
	private JSONObject jsonResult;
	private ProgressDialog progressDialog;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册Activity到ExitApp
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_saveleave);
		mContext = this;
		// initView is not called here. The handler calls it once the leave types arrive, because
		// the spinner needs that list. If they don't arrive, the handler shows a failure dialog and
		// the form stays unwired.
		getType();

	}

	/**
	 * Runs only from the handler after the types are parsed. It binds the click listeners, builds
	 * the spinner, creates both date dialogs and opens the database used by the approver picker.
	 */
	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText) findViewById(R.id.et_sy);
		tv_lk = (TextView) findViewById(R.id.tv_lk);
		tv_fh = (TextView) findViewById(R.id.tv_fh);
		tv_ld = (TextView) findViewById(R.id.tv_ld);
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_lk.setOnClickListener(this);
		tv_fh.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		//添加假期类型
				List<String> list = new ArrayList<String>();
				
				for(int i = 0;i<leaveTypeList.size();i++){
					list.add(leaveTypeList.get(i).getType_name());
				}
				String[] typestring = list.toArray(new String[leaveTypeList.size()]);
				arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typestring);
				// 将适配器加入到下拉列表
				arr_adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(arr_adapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The mapping is by index: position 2 selects the third LeaveType and
						// stores its type_value.
						leave_type = leaveTypeList.get(position).getType_value();					
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
		DATE_START = new DateTimeDialog(mContext, null,
				startListener);
		DATE_END = new DateTimeDialog(mContext, null, endListener);
		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		// Kept open so each approver tap in onClick can query it without reopening.
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the user has left. Skipping it avoids building dialogs on a
			// finishing activity.
			if (isFinishing()) {
				return;
			}
			// 提交请假申请
			if (msg.what == 1) {
				try {
					// On errorCode 0, the dialog's button closes the activity, returning to the
					// previous screen.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext)
								.setTitle("\u63d0\u793a")
								.setMessage("\u7533\u8bf7\u6210\u529f")
								.setPositiveButton("\u786e\u5b9a",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					} else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
						cancelProgressDialog();
						String errorcode = "\u5f53\u524d\u90e8\u95e8\u6ca1\u6709\u90e8\u95e8\u9886\u5bfc\uff0c\u7533\u8bf7\u5931\u8d25";
						new AlertDialog.Builder(mContext)
								.setTitle("\u63d0\u793a")
								.setMessage(errorcode)
								.setPositiveButton("\u786e\u5b9a", null)
								.show();
					}
					else if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
						cancelProgressDialog();
						String errorcode = "\u7533\u8bf7\u5931\u8d25";
						new AlertDialog.Builder(mContext)
								.setTitle("\u63d0\u793a")
								.setMessage(errorcode)
								.setPositiveButton("\u786e\u5b9a", null)
								.show();
					} 
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
			//获取请假类型
			if (msg.what == 2) {
				try {
					// Each element needs type_name, type_value and id. A missing one throws into
					// the catch after earlier elements were already added, and initView is then
					// not reached.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONArray jsonArray = jsonResult.getJSONArray("result");
						for(int i =0;i<jsonArray.length();i++){
							JSONObject typeJson = (JSONObject) jsonArray.get(i);
							LeaveType leaveType= new LeaveType();
							leaveType.setType_name(typeJson.getString("type_name"));
							leaveType.setType_value(typeJson.getString("type_value"));
							leaveType.setId(typeJson.getInt("id"));
							leaveTypeList.add(leaveType);
						}
						
						// Called after the loop so the spinner sees the complete list.
						initView();
					} else if(jsonResult ==null || jsonResult.getInt("errorCode") != 0){
						new AlertDialog.Builder(mContext)
								.setTitle("\u63d0\u793a")
								.setMessage("\u83b7\u53d6\u8bf7\u5047\u7c7b\u578b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
								.setPositiveButton("\u786e\u5b9a", null)
								.show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					new AlertDialog.Builder(mContext)
					.setTitle("\u63d0\u793a")
					.setMessage("\u83b7\u53d6\u8bf7\u5047\u7c7b\u578b\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5")
					.setPositiveButton("\u786e\u5b9a", null)
					.show();
				}
			}
		}
	};	
	/**
	 * Writes the chosen time as "yyyy-MM-dd HH:mm" into the label. saveData later reads that text
	 * back as start_time, and endListener does the same for end_time.
	 */
	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
		public void onDateSet(Date date) {
			// 显示所选离开时间

			tv_lk.setText("" + mFormatter.format(date));

		}
	};
	DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {
		public void onDateSet(Date date) {
			tv_fh.setText("" + mFormatter.format(date));
		}
	};
	/**获取假期类型**/
	
	public void getType() {
		// Both the normal path and the exception path post message 2, so the handler always
		// decides. If the request throws, jsonResult keeps its previous value, which is null on
		// first use.
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("type","1");
					jsonResult = HttpComm.getData("getLeaveTypeList",param);
					Message localMessage = new Message();
					localMessage.what = 2;
					handler.sendMessage(localMessage);
				} catch (Exception localException) {
					localException.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			}
		};
		thread.start();
	}
	/**判断是否为空**/
	private void saveData() {
		// Checks run in order: the first empty field shows a toast and returns, and submit is
		// called only when all of them pass.
		str_sy = et_sy.getText().toString().trim();
		str_lk = tv_lk.getText().toString().trim();
		str_fh = tv_fh.getText().toString().trim();

		if (str_sy.equals("")) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u5916\u51fa\u4e8b\u7531", Toast.LENGTH_SHORT).show();
			return;
		}
		// The label also counts as empty while it still shows its fixed placeholder text.
		if ("".equals(str_lk) || "\u8bf7\u70b9\u51fb\u9009\u62e9\u79bb\u5f00\u65f6\u95f4".equals(str_lk)) {
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u79bb\u5f00\u65f6\u95f4", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(str_fh) || "\u8bf7\u9009\u62e9\u8fd4\u56de\u65f6\u95f4".equals(str_fh)) {
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u8fd4\u56de\u65f6\u95f4", Toast.LENGTH_SHORT).show();
			return;
		}
		if(pId.equals("")){
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u5ba1\u6279\u9886\u5bfc", Toast.LENGTH_SHORT).show();
			return; 
		}
		submit();

	}
	/**
	 * 提交请假申请
	 */
	public void submit() {
		// Shown before the thread starts. Every message-1 branch in the handler dismisses it.
		buildProgressDialog();
		Thread thread = new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid",StaticParam.USER_ID);
					param.put("depid",StaticParam.DEPT_ID);
					param.put("title", str_sy);
					param.put("start_time", str_lk);
					param.put("end_time", str_fh);
					param.put("l_type", leave_type);
					param.put("ldid", pId);
					param.put("type", "1");
					// The request goes to "addLeave" with type "1", the same type value used when
					// fetching the leave types.
					jsonResult = HttpComm.getData("addLeave",param);
					Message localMessage = new Message();
					localMessage.what = 1;
					handler.sendMessage(localMessage);
				} catch (Exception localException) {
					cancelProgressDialog();
					localException.printStackTrace();
				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.tv_save:
			saveData();
			break;
		case R.id.tv_lk:
			DATE_START.hideOrShow();
			break;
		case R.id.tv_fh:
			DATE_END.hideOrShow();
			break;
		case R.id.tv_ld:
			// Queried on every tap, so the list reflects the local database at that moment,
			// limited to StaticParam.ZHEN_DEPTID.
			final List<PersonDao> personList =localDatabaseHelper.queryPersonName(localSQLiteDatabase, StaticParam.ZHEN_DEPTID);
			int count = personList.size();
			if(count==0){
				Toast.makeText(mContext, "\u6682\u65e0\u4eba\u5458\u9009\u62e9", Toast.LENGTH_SHORT).show();
			}
			else{
			List<String> names = new ArrayList<String>();
			for(int i=0;i<personList.size();i++){
				names.add(personList.get(i).getUserName());
			}
			String[] array = names.toArray(new String[names.size()]);
			AlertDialog alertDialog = new AlertDialog.Builder(mContext).
							setTitle("\u9009\u62e9\u5ba1\u6279\u9886\u5bfc").
							setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialogInterface, int i) {		
									// The dialog index i equals the personList index because names
									// was built in the same order.
									pId = personList.get(i).getpID();
									tv_ld.setText(personList.get(i).getUserName());					
									dialogInterface.dismiss();
								}
							}).
							create();
					alertDialog.show();
			}
			break;
		default:
			break;
		}
	}
	/**dialog加载窗**/
	public void buildProgressDialog() {
		// Created once and reused, only the message is reset on each show.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("\u7533\u8bf7\u4e2d");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	/**关闭加载窗**/
	public void cancelProgressDialog() {
		// Because of this guard, calling it when no dialog is showing does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
