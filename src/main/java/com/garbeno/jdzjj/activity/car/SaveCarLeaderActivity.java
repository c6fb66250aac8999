/*
 * Collects a car-use request (reason, driver, destination, departure time and an approving
 * leader), checks it and posts it to the server. The leader choices come from the local SQLite
 * database, and the chosen leader's id is kept in pId until submit. A click on save runs saveData,
 * then submit. submit does the network call on a worker thread, stores the reply in jsonResult and
 * signals handler. handler runs on the main thread and shows the outcome dialog.
 */
package com.garbeno.jdzjj.activity.car;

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

public class SaveCarLeaderActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private DateTimeDialog dateTimeDialog;
	/**
	 * Written by the worker thread in submit before it sends its message, and read only by handler
	 * after that message arrives.
	 */
	private JSONObject jsonResult;
	private ProgressDialog progressDialog;
	private ImageButton ib_back;
	private TextView tv_save,tv_date,tv_ld;
	private EditText et_sy, et_jsy, et_dd, et_bz;
	private String str_sy = "", str_jsy = "", str_dd = "", str_bz = "",
			str_date = "";
	/**
	 * Stays empty until a name is picked in the tv_ld dialog, and saveData refuses to submit while
	 * it is empty.
	 */
	private String pId = ""; // 审批领导ID
	/**
	 * Produces sixteen-character text such as four-digit year to minutes; this text is shown in
	 * tv_date and sent as usedate.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private SQLiteDatabase sqLiteDatabase;
	private DatabaseHelper databaseHelper;
	/**
	 * Created with no looper argument while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String error = "";
			if (msg.what == 1) {
				try {
					// An errorCode of 0 means success; pressing OK closes this screen.
					if (null != jsonResult
							&& jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("申请成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
					} else if(null != jsonResult
							&& jsonResult.getInt("errorCode") == 1222){ //没有部门领导
						cancelProgressDialog();
						 error = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(error)
								.setPositiveButton("确定", null).show();
					}else if (null == jsonResult
							|| jsonResult.getInt("errorCode") != 0 ) {
						cancelProgressDialog();
						error = "申请失败";
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage(error)
								.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savecar);
		mContext = this;
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) this.findViewById(R.id.back_btn);
		tv_save = (TextView) this.findViewById(R.id.tv_save);
		et_sy  = (EditText)this.findViewById(R.id.et_sy);
		et_jsy  = (EditText)this.findViewById(R.id.et_jsy);
		et_dd  = (EditText)this.findViewById(R.id.et_dd);
		et_bz  = (EditText)this.findViewById(R.id.et_bz);
		tv_date = (TextView) this.findViewById(R.id.tv_date);
		tv_ld= (TextView) this.findViewById(R.id.tv_ld);
		ll_leader = (LinearLayout) this.findViewById(R.id.ll_leader);
		ll_leader.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		// startListener is a field initialized at construction, so it is already non-null when
		// onCreate reaches this line.
		dateTimeDialog = new DateTimeDialog(mContext, null, startListener);
		databaseHelper = new DatabaseHelper(getApplicationContext());
		// The one readable handle opened here is reused for every leader lookup in onClick.
		sqLiteDatabase = databaseHelper.getReadableDatabase();
	}
	private LinearLayout ll_leader;
	/**
	 * Checks the fields in form order and shows a toast for only the first missing one. The date
	 * check also rejects the prompt text that tv_date holds before any date is picked. The leader
	 * is checked last.
	 */
	private void saveData(){
		str_sy = et_sy.getText().toString().trim();
		str_jsy = et_jsy.getText().toString().trim();
		str_dd = et_dd.getText().toString().trim();
		str_bz = et_bz.getText().toString().trim();
		str_date = tv_date.getText().toString().trim();
		if (str_sy.equals("")) {
			Toast.makeText(SaveCarLeaderActivity.this, "请输入用车事由", Toast.LENGTH_SHORT).show();
		} else if (str_jsy.equals("")) {
			Toast.makeText(SaveCarLeaderActivity.this, "请输入驾驶员", Toast.LENGTH_SHORT).show();
		} else if (str_dd.equals("")) {
			Toast.makeText(SaveCarLeaderActivity.this, "请输入到达地点", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_date) || "请点击选择用车时间".equals(str_date)) {
			Toast.makeText(SaveCarLeaderActivity.this, "请选择离开时间", Toast.LENGTH_SHORT).show();
		} else {
			if (pId.equals("")) {
				Toast.makeText(SaveCarLeaderActivity.this, "请选择审批领导", Toast.LENGTH_SHORT).show();
				return;
			}
			submit();
		} 
	}

	/**
	 * The worker reads the str_ fields that saveData has just filled, so submit relies on being
	 * called after that validation.
	 */
	public void submit() {
		buildProgressDialog();
		Thread t = new Thread() {
			@Override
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
					// The reply is stored before the message is sent, so handler always sees this
					// request's result.
					jsonResult = HttpComm.getData("addCar", param);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		};
		t.start();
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
		case R.id.tv_date:
			dateTimeDialog.hideOrShow();
			break;
		case R.id.tv_ld:
			// Lists people of the StaticParam.ZHEN_DEPTID department from the local database.
			List<PersonDao> personList = databaseHelper.queryPersonName(
					sqLiteDatabase, StaticParam.ZHEN_DEPTID);
			// With nobody to choose, pId and tv_ld keep their earlier values.
			if (personList.size() == 0) {
				Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < personList.size(); i++) {
				list.add(personList.get(i).getUserName());
			}
			String[] nameArray = list.toArray(new String[list.size()]);
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle("选择审批领导")
					.setSingleChoiceItems(nameArray, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									pId = personList.get(which).getpID();
									tv_ld.setText(personList.get(which).getUserName());
									dialog.dismiss();
								}
							}).create();
			dialog.show();
			break;
		}
	}

	/**
	 * 选择日期回调
	 */
	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {

		@Override
		public void onDateSet(Date endDate) {
			// Formatting through mFormatter replaces the prompt text, so saveData's date check
			// then passes.
			tv_date.setText(mFormatter.format(endDate) + "");
		}
	};
	
	/**
	 * One dialog is reused across submits. Making it non-cancelable keeps the back key from hiding
	 * it while the request runs.
	 */
	public void buildProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing if the dialog was never built or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
