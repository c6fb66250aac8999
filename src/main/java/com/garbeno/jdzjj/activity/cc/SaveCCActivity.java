/*
 * Form for filing a business-trip request. onCreate only starts getType; the form is wired up by
 * initView when the type list arrives as message 2, because the spinner is filled from
 * leaveTypeList. Tapping save runs saveData, which checks the reason and both times before submit
 * sends them from a background thread and posts message 1. The getType and submit threads both
 * write the shared jsonResult field, and handler reads it according to msg.what. The
 * leader-approval row is always hidden on this form.
 */
package com.garbeno.jdzjj.activity.cc;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.LeaveType;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差申请
 */
public class SaveCCActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_back;
	// 出差申请布局
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;
	private EditText et_sy;
	private TextView tv_lk;
	private TextView tv_fh;
	// 领导审批
	private LinearLayout ll_leader;
	private View v_leader;
	// 提交按钮
	private TextView tv_save;
	/**
	 * Trimmed input copied in saveData and read by the submit thread.
	 */
	private String str_sy="";
	private String str_lk="";
	private String str_fh="";
	/**
	 * Type value sent as l_type; it is replaced whenever the spinner reports a selection.
	 */
	private String leave_type = "1";

	private Context mContext;
	private ProgressDialog progressDialog;
	private JSONObject jsonResult;
	/**
	 * Both chosen times are sent to the server as text in this format.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	// 选择时间
	private DateTimeDialog DATE_START;
	private DateTimeDialog DATE_END;

	/**
	 * Filled once by handler from getType's reply; its order matches the spinner positions,
	 * because the names array is built in the same order.
	 */
	private List<LeaveType> leaveTypeList = new ArrayList<>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savecc);
		mContext = this;
		getType();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		// 提交按钮
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText)findViewById(R.id.et_sy);
		tv_lk = (TextView) findViewById(R.id.tv_lk);
		tv_fh = (TextView) findViewById(R.id.tv_fh);
		ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
		ll_leader.setVisibility(View.GONE);
		v_leader = findViewById(R.id.v_leader);
		v_leader.setVisibility(View.GONE);
		// 给控件设置监听事件
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_lk.setOnClickListener(this);
		tv_fh.setOnClickListener(this);
		// 类别
		spinner = (Spinner) findViewById(R.id.spinner);
		// 第一步，设置Adapter
		List<String> list = new ArrayList<>();
		for (int i = 0; i < leaveTypeList.size(); i++) {
			list.add(leaveTypeList.get(i).getType_name());
		}
		// Names are at the same indices as leaveTypeList, which onItemSelected relies on.
		String[] names = list.toArray(new String[leaveTypeList.size()]);
		arr_adapter = new ArrayAdapter<String>(SaveCCActivity.this,
				android.R.layout.simple_spinner_item, names);
		// 第二步：为下拉列表定义一个显示样式
		arr_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 第三步：讲适配器添加到下拉列表上
		spinner.setAdapter(arr_adapter);
		// 第四步，添加事件Spinner事件监听
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Maps the spinner position back to the type value that is submitted.
				leave_type = leaveTypeList.get(position).getType_value();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// startListener and endListener are field initializers, so they already exist when
		// initView runs.
		DATE_START = new DateTimeDialog(mContext, null, startListener);
		DATE_END = new DateTimeDialog(mContext, null, endListener);
	}
	// 离开时间设置监听事件
	DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
		public void onDateSet(Date date) {
			tv_lk.setText(mFormatter.format(date) + "");
		}
	};
	// 返回时间设置监听事件
	DateTimeDialog.MyOnDateSetListener endListener = new DateTimeDialog.MyOnDateSetListener() {
		public void onDateSet(Date date) {
			tv_fh.setText(mFormatter.format(date) + "");
		}
	};

	// 保存数据
	private void saveData() {
		// Checks run in order (reason, then leave time, then return time), and only the first
		// failure is shown.
		str_sy = et_sy.getText().toString().trim();
		str_lk = tv_lk.getText().toString().trim();
		str_fh = tv_fh.getText().toString().trim();
		if (str_sy.equals("")) {
			Toast.makeText(this, "请输入外出事由", Toast.LENGTH_SHORT).show();
		} else {
			// A time field that still shows its prompt text counts as unset, the same as an empty
			// one.
			if ("".equals(str_lk) || "请点击选择离开时间".equals(str_lk)) {
				Toast.makeText(this, "请选择离开时间", Toast.LENGTH_SHORT).show();
			} else {
				if ("".equals(str_fh) || "请选择返回时间".equals(str_fh)) {
					Toast.makeText(this, "请选择返回时间", Toast.LENGTH_SHORT).show();
				} else {
					submit();
				}
			}
		}
	}

	// 提交
	public void submit() {
		// The dialog cannot be cancelled, so the user waits until handler or the exception path
		// dismisses it.
		buildProgressDialog();
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("depid", StaticParam.DEPT_ID);
					param.put("title", str_sy);
					param.put("start_time", str_lk);
					param.put("end_time", str_fh);
					param.put("l_type", leave_type);
					param.put("ldid", "");
					param.put("type", "2");//2：出差
					// Overwrites the jsonResult that getType left; handler reads the new value
					// under message 1.
					jsonResult = HttpComm.getData("addLeave", param);
					Message localMessage = new Message();
					localMessage.what = 1;
					handler.sendMessage(localMessage);
				} catch (Exception localException) {
					cancelProgressDialog();
					localException.printStackTrace();
				}
			}
		}.start();
	}
	public void getType() {
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("type", "2");//2：出差
					jsonResult = HttpComm.getData("getLeaveTypeList", param);
					Message localMessage = new Message();
					localMessage.what = 2;
					handler.sendMessage(localMessage);
				} catch (Exception localException) {
					localException.printStackTrace();
					// Posts message 2 even on failure; jsonResult then still holds whatever it
					// held before, and if that is null handler shows the failure dialog.
					handler.sendEmptyMessage(2);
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
			// 提交（保存）
			case R.id.tv_save:
				saveData();
				break;
			case R.id.tv_lk:
				DATE_START.hideOrShow();
				break;
			case R.id.tv_fh:
				DATE_END.hideOrShow();
				break;
			default:
				break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Drops replies that arrive while the screen is closing, so no dialog or form setup
			// runs for it.
			if (isFinishing()) {
				return;
			}
			// errorCode 0 shows success, and confirming closes the screen; 1222 gets its own
			// message; any other code or no reply gets the generic failure. Each branch dismisses
			// the progress dialog.
			if (msg.what == 1) {
				try {
					if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") == 0)) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("申请成功")
						.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
					} else if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") == 1222)) {
						cancelProgressDialog();
						String errorcode = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage(
								errorcode)
						.setPositiveButton("确定", null).show();
					} else if ((jsonResult == null)
							|| (jsonResult.getInt("errorCode") != 0)) {
						cancelProgressDialog();
						String errorcode = "申请失败";
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage(
								errorcode)
						.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
			// Checked separately from the message-1 branch, but a message carries only one what,
			// so at most one branch runs.
			if (msg.what == 2) {
				try {
					if ((jsonResult != null)
							&& (jsonResult.getInt("errorCode") == 0)) {
						JSONArray jsonArray = jsonResult
								.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject typeJson = (JSONObject) jsonArray
									.get(i);
							LeaveType leaveType = new LeaveType();
							leaveType.setType_name(typeJson
									.getString("type_name"));
							leaveType.setType_value(typeJson
									.getString("type_value"));
							leaveType.setId(typeJson.getInt("id"));
							// Appends without clearing, since getType is called only from
							// onCreate.
							leaveTypeList.add(leaveType);
						}
						// initView runs only on success. On an error code, no reply or a parse
						// failure only a dialog appears, and the form's buttons stay without
						// listeners.
						initView();
					} else if ((jsonResult == null)
							|| (jsonResult.getInt("errorCode") != 0)) {
						new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage(
								"获取请假类型失败，请重试")
						.setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage(
							"获取出差类型失败，请重试")
					.setPositiveButton("确定", null).show();
				}
			}
		}
	};

	/**
	 * Reuses a single dialog, setting its message and modality on each show.
	 */
	public void buildProgressDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this.mContext);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		this.progressDialog.setMessage("申请中");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
	}

	/**
	 * Dismisses only when the dialog exists and is showing, so extra calls do nothing.
	 */
	public void cancelProgressDialog() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
	}
}
