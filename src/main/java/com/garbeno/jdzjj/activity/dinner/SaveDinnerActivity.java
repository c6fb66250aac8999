/*
 * A form for requesting a meal with reason, time, headcount, unit and remarks. Saving checks the
 * required fields on the main thread. submit then shows a progress dialog that cannot be cancelled
 * and sends the values to "addMeal" from a new thread. The reply is stored in jsonResult, and
 * message 1 tells the handler to close the dialog and show the result; on success the screen
 * closes once the alert is confirmed. The time field is filled from DateTimeDialog through
 * startListener.
 */
package com.garbeno.jdzjj.activity.dinner;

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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请餐饮 页面
 */
public class SaveDinnerActivity extends Activity implements View.OnClickListener {
    private Context mContext;

    private EditText et_sy, et_rs, et_bz, et_dw;

    private String str_sy = "", str_rs = "";

    private String str_bz = "", str_dw = "";

    private TextView tv_date;

    private ArrayAdapter<String> arr_adapter;

    private String str_date = "";

    private String leave_type = "1";

    private Spinner spinner;

    private JSONObject jsonResult;

    private ProgressDialog progressDialog;

    private TextView tv_save;

    private ImageButton ib_back;

    /**
     * Always hidden in this form, together with its divider v_leader.
     */
    private LinearLayout ll_leader;//领导模块布局

    private View v_leader;//领导模块引线

    /**
     * 格式化
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_savedinner);
        mContext = this;
        initView();
    }

    private void initView() {
        ib_back = (ImageButton) findViewById(R.id.back_btn);

        tv_save = (TextView) findViewById(R.id.tv_save);

        et_sy = (EditText) findViewById(R.id.et_sy);

        et_rs = (EditText) findViewById(R.id.et_rs);

        et_bz = (EditText) findViewById(R.id.et_bz);

        et_dw = (EditText) findViewById(R.id.et_dw);

        tv_date = (TextView) findViewById(R.id.tv_date);


        ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
        // Hidden because this form sends an empty leader id and has no leader choice.
        ll_leader.setVisibility(View.GONE);//领导模块默认隐藏
        v_leader = findViewById(R.id.v_leader);
        v_leader.setVisibility(View.GONE);//领导模块引线默认隐藏

        ib_back.setOnClickListener(this);

        tv_save.setOnClickListener(this);

        tv_date.setOnClickListener(this);

        //时间选择器
        DATE_START = new DateTimeDialog(mContext, null, startListener);
    }


    /**
     * Built in initView, so it exists before the time field can be clicked.
     */
    DateTimeDialog DATE_START;


    /**
     * Initialised with the field, before onCreate, so it is ready when initView passes it to
     * DateTimeDialog.
     */
    DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {

        @Override
        public void onDateSet(Date date) {
            // Text written here is read back unchanged as use_time, e.g. "2020-05-01 12:30" with
            // the yyyy-MM-dd HH:mm pattern.
            tv_date.setText("" + mFormatter.format(date));
        }
    };

    /**
     * 数据提交
     */
    private void saveData() {
        str_sy = et_sy.getText().toString().trim();
        str_date = tv_date.getText().toString().trim();
        str_rs = et_rs.getText().toString().trim();
        str_dw = et_dw.getText().toString().trim();
        // Remarks are optional and may be sent as an empty string.
        str_bz = et_bz.getText().toString().trim();

        // Checks run in form order and stop at the first missing field, so only one toast is
        // shown.
        if (str_sy.equals("")) {
            Toast.makeText(this, "请输入用餐事由", Toast.LENGTH_SHORT).show();
            return;
        }

        // The prompt text also counts as empty, so a field that still shows its prompt is treated
        // as unset.
        if (("").equals(str_date) || ("请点击选择用餐时间").equals(str_date)) {
            Toast.makeText(this, "请选择用餐时间", Toast.LENGTH_SHORT).show();
            return;
        }

        if (("").equals(str_rs) || ("请输入用餐人数").equals(str_rs)) {
            Toast.makeText(this, "请输入用餐人数", Toast.LENGTH_SHORT).show();
            return;
        }

        if (("").equals(str_dw) || ("请输入用餐单位").equals(str_dw)) {
            Toast.makeText(this, "请输入用餐单位", Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }

    /**
     * 调用提交接口
     */
    public void submit() {
        buildProgressDialog();
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("depid", StaticParam.DEPT_ID);
                    param.put("yc_reason", str_sy);
                    param.put("l_depart", str_dw);
                    param.put("l_person", str_rs);
                    param.put("bz", str_bz);
                    param.put("use_time", str_date);
                    // An empty leader id is sent; a reply with errorCode 1222 (no department
                    // leader) is handled in the handler.
                    param.put("ldid", "");//部门领导
                    jsonResult = HttpComm.getData("addMeal", param);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // No message is sent on failure, so the handler shows no alert.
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
            case R.id.tv_save:
                saveData();
                break;
            case R.id.tv_date:
                //开始时间选择
                DATE_START.hideOrShow();
                break;
        }
    }

    /**
     * 加载进度
     **/
    public void buildProgressDialog() {
        // The dialog is created once and reused, so repeated saves do not stack new dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("申请中");
        // Not cancelable, so it stays up until the handler or the failure path dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 取消加载进度
     */
    public void cancelProgressDialog() {
        // Guarded so a second call, or a call before the dialog exists, does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Branches are checked in order: success, then code 1222, then any other
                        // code or a null reply, so each reply shows exactly one alert.
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            cancelProgressDialog();
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("申请成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The screen closes only after the success alert is confirmed.
                                    finish();
                                }
                            }).show();
                        } else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
                            cancelProgressDialog();
                            String errorcode = "当前部门没有部门领导，申请失败";
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
                        } else if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                            cancelProgressDialog();
                            String errorcode = "申请失败";
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage(errorcode).setPositiveButton("确定", null).show();
                        }
                    } catch (JSONException e) {
                        // A reply without an integer errorCode closes the progress dialog but
                        // shows no alert.
                        cancelProgressDialog();
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
