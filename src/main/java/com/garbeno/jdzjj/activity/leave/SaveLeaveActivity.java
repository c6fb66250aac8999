/*
 * Lets the user file a leave request. On creation it fetches the leave types on a background
 * thread, and the handler, on what 2, fills leaveTypeList and only then builds the views, so no
 * click listener exists until that load succeeds. Tapping either time field opens a DateTimeDialog
 * whose listener writes the formatted time into that field. Save checks the reason and both times,
 * then submit posts them with the chosen type value on another thread. The handler, on what 1,
 * shows the outcome, reading the response that each worker stores in the shared jsonResult.
 */
package com.garbeno.jdzjj.activity.leave;

import android.annotation.SuppressLint;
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

public class SaveLeaveActivity extends Activity implements View.OnClickListener {
	private EditText et_sy;
	private TextView tv_lk;
	private TextView tv_fh;

	private TextView tv_save;
	private ImageButton ib_back;
	private String str_sy = "";
	private String str_lk = "";
	private String str_fh = "";
	/**
	 * Holds the latest server response from whichever worker thread ran last; the handler relies
	 * on the message's what code to know whether it is the type list or the submit result.
	 */
	private JSONObject jsonResult;
	private Context mContext;
	private ProgressDialog progressDialog;
	private LinearLayout ll_leader;
	private View v_leader;
	private DateTimeDialog DATE_START;
	private DateTimeDialog DATE_END;
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;
	/**
	 * Type value sent as l_type; it stays "1" until the spinner reports a selection, which also
	 * covers an empty type list.
	 */
	private String leave_type = "1";
	/**
	 * Formats picked times as date then 24-hour time with zero-padded hours and minutes, so 2:05
	 * pm ends in "14:05"; these strings go to the server unchanged as start_time and end_time.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Filled only by the what 2 branch of the handler, in the order the server returns the types;
	 * the spinner positions map onto this order.
	 */
	private List<LeaveType> leaveTypeList = new ArrayList<LeaveType>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this); // 加入临时退出
		setContentView(R.layout.activity_saveleave);
		mContext = this;
		// Starts the type request before any view is bound; initView runs later, from the handler,
		// once the response arrives.
		getType();
	}
	
	
	  
	    /**
	     * Runs on the main thread, so dialogs and view setup are done here rather than in the
	     * worker threads that post messages 1 and 2.
	     */
	    private Handler handler = new Handler() {
			@SuppressLint({ "ShowToast", "HandlerLeak" })
			public void handleMessage(android.os.Message msg) {
				// Skips showing any dialog after the activity has started closing, for example
				// when the user pressed back while a request was still running.
				if (isFinishing()) {
					return;
				}
				if (msg.what == 1) {
					try {
						// Success closes the progress dialog and, once confirmed, finishes the
						// activity. Error code 1222 gets a message saying the department has no
						// leader. Any other code, or no response, gets a generic failure message.
						if (jsonResult != null&& jsonResult.getInt("errorCode") == 0) {
							cancelProgressDialog();
							new AlertDialog.Builder(mContext).setTitle("提示")
									.setMessage("申请成功")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).show();
						} else if (jsonResult != null&& jsonResult.getInt("errorCode") == 1222) {
							cancelProgressDialog();
							String errorcode = "当前部门没有部门领导，申请失败";
							new AlertDialog.Builder(mContext).setTitle("提示")
									.setMessage(errorcode)
									.setPositiveButton("确定", null).show();
						} else if (jsonResult == null|| jsonResult.getInt("errorCode") != 0) {
							// Reached when the response is null or its code is neither 0 nor 1222.
							cancelProgressDialog();
							String errorcode = "申请失败";
							new AlertDialog.Builder(mContext).setTitle("提示")
									.setMessage(errorcode)
									.setPositiveButton("确定", null).show();
						} 
					}catch(JSONException e){
						// A response without an integer errorCode lands here; the progress dialog
						// is closed but no message is shown.
						cancelProgressDialog();
						e.printStackTrace();
					}
				}
				if(msg.what==2){
					try {
				        if (jsonResult != null&& jsonResult.getInt("errorCode") == 0) {
				            JSONArray jsonArray = jsonResult.getJSONArray("result");
				            for (int i = 0; i < jsonArray.length(); i++) {
				                JSONObject typeJson = (JSONObject) jsonArray.get(i);
				                LeaveType leaveType = new LeaveType();
				                leaveType.setType_name(typeJson.getString("type_name"));
				                leaveType.setType_value(typeJson.getString("type_value"));
				                leaveType.setId(typeJson.getInt("id"));
				                leaveTypeList.add(leaveType);
				            }
				            // 请假类型加载完成后再初始化控件
				            initView();
				        } else if (jsonResult == null|| jsonResult.getInt("errorCode") != 0) {
				            // The type load failed or returned a non-zero code, so initView is
				            // never called and the form stays without listeners.
				            String errorcode = "获取请假类型失败，请重试";
				            new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
				        }

				    } catch (JSONException e) {
				        e.printStackTrace();
				        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("获取请假类型失败，请重试").setPositiveButton("确定", null).show();;
				    }
				}
			};
	    };
	  

	/*
	 * 初始化控件
	 */

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText) findViewById(R.id.et_sy);
		tv_lk = (TextView) findViewById(R.id.tv_lk);
		tv_fh = (TextView) findViewById(R.id.tv_fh);
		ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
		// The leader row and its divider are hidden here, and submit sends an empty ldid.
		ll_leader.setVisibility(View.GONE);
		v_leader = findViewById(R.id.v_leader);
		v_leader.setVisibility(View.GONE);
		ib_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_lk.setOnClickListener(this);
		tv_fh.setOnClickListener(this);
		spinner = (Spinner) findViewById(R.id.spinner);
		List<String> list = new ArrayList<String>();
		for(int i=0;i<leaveTypeList.size();i++){
			list.add(leaveTypeList.get(i).getType_name());
		}
		//将可选内容与ArrayAdapter连接起来    
		String[] typenames = list.toArray(new String[leaveTypeList.size()]);
		arr_adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, typenames);
		//设置下拉列表的风格     
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//将adapter 添加到spinner中    
		spinner.setAdapter(arr_adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// position indexes leaveTypeList directly. This relies on the spinner items having
				// been built from that list in the same order.
				leave_type = leaveTypeList.get(position).getType_value();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		// The two dialogs are created once and reused; onClick only toggles them with hideOrShow.
		DATE_START = new DateTimeDialog(mContext, null, startListener);
		DATE_END = new DateTimeDialog(mContext, null, endListener);
	}
	/*
     * 保存申请数据
     */
    private void saveData() {

        // Reads the current texts at save time, so submit uses whatever values the fields hold
        // when save is pressed.
        str_sy = et_sy.getText().toString().trim();
        str_lk = tv_lk.getText().toString().trim();
        str_fh = tv_fh.getText().toString().trim();

        if (str_sy.equals("")) {
            Toast.makeText(this, "请输入外出事由", Toast.LENGTH_SHORT).show();
            return;
        }

        // The time field may still show its prompt text, so matching that prompt counts the same
        // as an empty field.
        if ("".equals(str_lk) || "请点击选择离开时间".equals(str_lk)) {
            Toast.makeText(this, "请选择离开时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if ("".equals(str_fh) || "请选择返回时间".equals(str_fh)) {
            Toast.makeText(this, "请选择返回时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Submission is reached only when all three checks pass; each failed check shows a toast
        // and returns early.
        submit();
    };
	/*
     * 提交请假信息
     */
    public void submit() {
    	// The progress dialog is shown on the main thread before the worker starts, and the
    	// handler's what 1 branch dismisses it.
    	buildProgressDialog();
        new Thread() {
            public void run() {
                try {
                    // Fields come from the form plus the logged-in user and department held in
                    // StaticParam.
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("depid", StaticParam.DEPT_ID);
                    param.put("title", str_sy);
                    param.put("start_time", str_lk);
                    param.put("end_time", str_fh);
                    param.put("l_type", leave_type);
                    param.put("ldid", "");
                    param.put("type", "1");
                    // The result is stored before the message is sent, so the handler reads this
                    // response when it handles what 1.
                    jsonResult = HttpComm.getData("addLeave", param);
                    Message localMessage = new Message();
                    localMessage.what = 1;
                    handler.sendMessage(localMessage);
                } catch (Exception localException) {
                    // On an exception no what 1 message is posted, so no result dialog appears.
                    cancelProgressDialog();
                    localException.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * 获取请假类型
     */
    public void getType(){
    	 new Thread() {
         public void run() {
             try {
                 JSONObject param = new JSONObject();
                 // Same type flag as the submit request sends.
                 param.put("type", "1");
                 jsonResult = HttpComm.getData("getLeaveTypeList", param);
                 Message localMessage = new Message();
                 localMessage.what = 2;
                 handler.sendMessage(localMessage);
             } catch (Exception localException) {
            	 
                 localException.printStackTrace();
                 // Posting what 2 even on an exception lets the handler report the failure;
                 // jsonResult keeps its previous value, which is null on first load, and so takes
                 // the failure branch.
                 handler.sendEmptyMessage(2);
             }
         }
     }.start();
    }
    /*
     * 操作事件
     */    
    public void onClick(View v) {
        // Only the four views bound in initView have this listener, so any other id is ignored.
        switch (v.getId()) {
		        case R.id.back_btn:
		            finish();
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
        }
    } 
    /**
     * Writes the chosen start time into tv_lk, which saveData later reads back as str_lk.
     */
    DateTimeDialog.MyOnDateSetListener startListener=new DateTimeDialog.MyOnDateSetListener() {
        
        @Override
        public void onDateSet(Date date) {
            tv_lk.setText(""+mFormatter.format(date));
            
        }
    };
    DateTimeDialog.MyOnDateSetListener endListener=new DateTimeDialog.MyOnDateSetListener() {
        
        @Override
        public void onDateSet(Date date) {
            tv_fh.setText(""+mFormatter.format(date));
        }
    };
	/**
	 * 进度条圆圈
	 */
	public void buildProgressDialog() {
		// The dialog is built once and reused, so later submissions only reset its message and
		// show it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		// Not cancelable, so the user cannot dismiss it while the request is running.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	public void cancelProgressDialog() {
		// Checks for null so the call is harmless if no progress dialog was ever built, and checks
		// isShowing so it only dismisses a visible one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
