/*
 * Collects a consumable request (name, quantity, total value) plus an approving leader chosen from
 * people stored in the local database, then sends it to the server. Clicking save runs saveData,
 * which checks the fields in order and calls submit only once a leader id is set in pId; the
 * leader dialog in onClick sets that id and its label. submit runs the request on a worker thread,
 * keeps the reply in jsonResult and posts what = 1 to handler. On the main thread, handler closes
 * the progress dialog and shows success, which finishes the screen on confirm, or a failure
 * message.
 */
package com.garbeno.jdzjj.activity.supplies;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消耗物品申请
 */
public class SaveSuppliesLeaderActivity extends Activity implements View.OnClickListener {
	private EditText et_mc;
	private TextView et_sl;
	private TextView et_jz;
	private TextView tv_save;
	/**
	 * Trimmed snapshot of the three inputs taken by saveData; the worker thread in submit reads
	 * these fields, so they must be filled before submit starts.
	 */
	private String str_mc = "";
	private String str_sl = "";
	private String str_jz = "";
	private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;
	/**
	 * Written by submit's worker thread and read by handler after the what = 1 message, so it
	 * holds the reply of the latest submit.
	 */
	private JSONObject jsonResult; // 请求结果
	private ProgressDialog progressDialog; // 加载状态框
	private Context mContext;
	private TextView tv_ld;
	/**
	 * Stays empty until a leader is picked in the dialog; saveData refuses to submit while it is
	 * empty, and submit sends it as ldid.
	 */
	private String pId="";
	private ImageButton ib_back;
	private LinearLayout ll_leader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_savesupplies);

		mContext = this;
		initView();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_mc = (EditText) findViewById(R.id.et_mc);
		et_sl=(TextView)findViewById(R.id.et_sl);
		et_jz=(TextView)findViewById(R.id.et_jz);
		ll_leader=(LinearLayout)findViewById(R.id.ll_leader);
		tv_ld=(TextView)findViewById(R.id.tv_ld);
		// Shows the row that holds the leader picker tv_ld.
		ll_leader.setVisibility(View.VISIBLE);
		
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_ld.setOnClickListener(this);
		
		
		// The database is opened once here and kept for every leader lookup in onClick.
		localDatabaseHelper = new DatabaseHelper(getApplicationContext());
		localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
	}

	private void saveData() {
		str_mc = et_mc.getText().toString().trim();
		str_sl = et_sl.getText().toString().trim();
		str_jz = et_jz.getText().toString().trim();
		
		// A field counts as missing when blank or equal to its prompt text; the checks run in
		// order, so only the first missing field is reported.
		if ("".equals(str_mc)||"请输入耗材名称".equals(str_mc)) {
			Toast.makeText(this, "请输入耗材名称", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_sl)||"请输入耗材数量".equals(str_sl)) {
			Toast.makeText(this, "请输入耗材数量", Toast.LENGTH_SHORT).show();
		} else if ("".equals(str_jz)||"请输入总价值".equals(str_jz)) {
			Toast.makeText(this, "请输入总价值", Toast.LENGTH_SHORT).show();
		} else {
			// The leader check runs only after all three fields pass.
			if (pId.equals("")) {
				Toast.makeText(this, "请选择审批领导", Toast.LENGTH_SHORT).show();
			}else{
				submit();
			}
		}
	}

	/* 
	 * 提交数据
	 */
	public void submit() {
		// The dialog is shown on the UI thread before the worker starts, and handler or the catch
		// below closes it.
		buildProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("depid", StaticParam.DEPT_ID); 
					param.put("supply", str_mc); // 耗材名称
					param.put("supplynum", str_sl);// 耗材数量
					param.put("supplyvalue", str_jz); // 总价值
					param.put("ldid", pId); // 审批领导userid
					jsonResult = HttpComm.getData("addSupply", param); //服务器获取数据
					Message localMessage = new Message();
					localMessage.what = 1;
					// handler was created on the main thread, so handleMessage runs there and may
					// touch views.
					handler.sendMessage(localMessage);
				} catch (Exception localException) {
					// Any failure while building or sending ends here: no message reaches handler,
					// so the user gets no result dialog, only the progress dialog closing.
					cancelProgressDialog();
					localException.printStackTrace();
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
		// 保存
		case R.id.tv_save:
			saveData();
			break;
		// 选择审批领导
		case R.id.tv_ld:
			// Candidates are the people of department StaticParam.ZHEN_DEPTID; an empty result
			// shows a toast and opens no dialog.
			final List<PersonDao> personList = localDatabaseHelper.queryPersonName(localSQLiteDatabase,StaticParam.ZHEN_DEPTID);

			if(personList.size()==0){
				Toast.makeText(mContext, "暂无人员选择", Toast.LENGTH_SHORT).show();
				return;
			}
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < personList.size(); i++) {
				list.add(personList.get(i).getUserName());
			}
			// items keeps personList's order, so the index which from the dialog selects the
			// matching person.
			final String[] items = list.toArray(new String[list.size()]);
			AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("选择审批领导").
					setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Stores the chosen person's pID for submit and shows the name
									// on the picker.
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

	/**
	 * 通过进程异步返回值，更新UI
	 */
	private Handler handler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					// errorCode 0 means success, 1222 means the department has no leader, and any
					// other code or a null reply gives a generic failure; a missing errorCode
					// throws JSONException, handled below.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("申请成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The screen closes only after the user confirms the
										// success dialog.
										finish();
									}
								}).show();
					} else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
						cancelProgressDialog();
						String errorcode = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage(errorcode).setPositiveButton("确定", null).show();
					} else if (jsonResult == null|| jsonResult.getInt("errorCode") != 0) {
						cancelProgressDialog();
						String errorcode = "申请失败";
						new AlertDialog.Builder(mContext)
								.setTitle("提示")
								.setMessage(errorcode).setPositiveButton("确定", null).show();
					}
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 创建 窗口
	 */
	public void buildProgressDialog() {
		// Built once and reused by later submits; the message and non-cancelable setting are
		// reapplied each time.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置风格为圆形进度条
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false); // 设置进度条是否为不可取消
		progressDialog.show();
	}

    /**
     * 取消 窗口
     */
	public void cancelProgressDialog() { 
		// Does nothing when no dialog was built or it is already closed, so both failure paths can
		// call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
