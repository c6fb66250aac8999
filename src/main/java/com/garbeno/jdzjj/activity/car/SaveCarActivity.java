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
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCarActivity extends Activity implements View.OnClickListener {
    private EditText et_sy,et_jsy,et_dd,et_bz;
    /**
     * Trimmed field values are captured by saveData on the main thread and read by the submit
     * thread; each starts as an empty string.
     */
    private String str_sy = "";
    private String str_jsy = "";
    private String str_dd = "";
    private String str_bz = "";
    private String str_date = "";
    private TextView tv_save,tv_ld;
    private ImageButton ib_back;
    private Context mContext;
    private ProgressDialog progressDialog;
    private TextView tv_date;
    private LinearLayout ll_leader;
    private View v_bottom;

    /**
     * Set by the submit thread and read by handler after message 1 arrives.
     */
    private JSONObject jsonResult;
    private SQLiteDatabase localSQLiteDatabase;
    private DatabaseHelper localDatabaseHelper;
    /**
     * Formats the chosen date as year-month-day hours:minutes, the text later sent as usedate.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DateTimeDialog dateTimeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_savecar);
        mContext = this;
        initView();
    }

    private void initView(){
        ib_back = (ImageButton) findViewById(R.id.back_btn);
        tv_save = (TextView) findViewById(R.id.tv_save);

        et_sy = (EditText) findViewById(R.id.et_sy);
        et_jsy = (EditText) findViewById(R.id.et_jsy);
        et_dd = (EditText) findViewById(R.id.et_dd);
        et_bz = (EditText) findViewById(R.id.et_bz);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_ld = (TextView) findViewById(R.id.tv_ld);
        ll_leader = (LinearLayout) findViewById(R.id.ll_leader);
        // The leader picker row and its divider stay hidden on this form.
        ll_leader.setVisibility(View.GONE);
        v_bottom = findViewById(R.id.v_bottom);
        v_bottom.setVisibility(View.GONE);

        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        tv_ld.setOnClickListener(this);
        // Created once and reused; each picked date reaches tv_date through startListener.
        dateTimeDialog = new DateTimeDialog(mContext,null,startListener);
    }

    /**
     * Validates in order and stops at the first missing field with a short toast, so each tap
     * shows only one message; the remark may be left empty.
     */
    private void saveData(){
        str_sy = et_sy.getText().toString().trim();
        str_jsy = et_jsy.getText().toString().trim();
        str_dd = et_dd.getText().toString().trim();
        str_bz = et_bz.getText().toString().trim();
        str_date = tv_date.getText().toString().trim();

        if(str_sy.equals("")){
            Toast.makeText(this,"请输入用车事由",Toast.LENGTH_SHORT).show();
            return;
        }
        if(str_jsy.equals("")){
            Toast.makeText(this,"请输入驾驶员",Toast.LENGTH_SHORT).show();
            return;
        }
        if(str_dd.equals("")){
            Toast.makeText(this,"请输入到达地点",Toast.LENGTH_SHORT).show();
            return;
        }
        // The date text may still be the prompt placeholder, which counts as no date chosen.
        if("".equals(str_date)||"请点击选择用车日期".equals(str_date)){
            Toast.makeText(this,"请选择用车日期",Toast.LENGTH_SHORT).show();
            return;
        }

        submit();
    }

    /**
     * Shows the progress dialog before starting the thread, so the form is covered while the
     * request runs.
     */
    public void submit(){
        buildProgressDialog();
        new Thread() {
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
                    // No leader is chosen on this form, so ldid is sent empty.
                    param.put("ldid", "");
                    jsonResult = HttpComm.getData("addCar", param);
                    Message message = new Message();
                    // The handler treats what 1 as "reply arrived", even when jsonResult is null.
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // errorCode 0 shows a success dialog whose button finishes the activity,
                    // returning to the screen that opened it.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        cancelProgressDialog();
                        new AlertDialog.Builder(mContext).setTitle(
                                "提示").setMessage(
                                "申请成功").setPositiveButton(
                                "确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).show();
                    }else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
                        cancelProgressDialog();
                        String errorcode = "当前部门没有部门领导，申请失败";
                        new AlertDialog.Builder(mContext).setTitle(
                                "提示").setMessage(
                                errorcode).setPositiveButton(
                                "确定", null).show();
                    }else if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                        cancelProgressDialog();
                        String errorcode = "申请失败";
                        new AlertDialog.Builder(mContext).setTitle(
                                "提示").setMessage(
                                errorcode).setPositiveButton(
                                "确定", null).show();
                    }
                } catch (JSONException e) {
                    // A reply without a readable errorCode still closes the progress dialog.
                    cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.tv_save:
                saveData();
                break;
            case R.id.tv_date:
                // Toggles the shared date-time dialog.
                dateTimeDialog.hideOrShow();
                break;
        }
    }

    /**
     * One dialog is built lazily and reused for later submissions. The user cannot cancel it, so
     * only cancelProgressDialog closes it.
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

    /**
     * Does nothing if the dialog was never built or is already closed, so each result branch can
     * call it unconditionally.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    DateTimeDialog.MyOnDateSetListener startListener = new DateTimeDialog.MyOnDateSetListener() {
        @Override
        public void onDateSet(Date date) {
            // Overwrites the placeholder, so the date check in saveData passes once a date is
            // chosen.
            tv_date.setText("" + mFormatter.format(date));
        }
    };

}
