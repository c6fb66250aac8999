/*
 * Shows one meeting-room booking passed in through the launching Intent's extras and lets the
 * approver accept or reject it with the agreeMeet request. onCreate copies the extras into fields,
 * initView wires the widgets, and setBaseInfo puts the fields on screen, so the extras must be
 * read before setBaseInfo runs. The radio group sets status, and the submit button checks that a
 * rejection carries a comment, shows a blocking spinner and calls submit. The asynchronous reply
 * callbacks dismiss that spinner, and a successful reply opens a dialog whose button closes the
 * screen.
 */
package com.garbeno.jdzjj.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.RetrofitUtil;
import com.garbeno.jdzjj.utils.ToastUtil;
import com.garbeno.jdzjj.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 会议信息审批
 */
public class MeetingApproveInfoActivity extends Activity {

    private Context mContext;
    private ImageButton back_btn;
    private Button btn_chose,btn_submit;

    private TextView tv_1,tv_2,tv_3,tv_4,tv_5,tv_6,tv_7,tv_leader;
    private EditText et_content;
    private int uid;//申请人id
    /**
     * Filled once from the Intent extras in onCreate; roomid, usedate, starttime and endtime also
     * go into the approval request, not just onto the screen.
     */
    private String roomname,departname,realname,starttime,endtime,reason,flag,roomid,usedate;

    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;
    // 数据库操作类
    private SQLiteDatabase localSQLiteDatabase;
    private DatabaseHelper localDatabaseHelper;
    private RadioGroup rg_state;
    private RadioButton rb_ag,rb_dg;
    private RelativeLayout rl_name;
    private int status = 1;//审核状态 1是同意 2 是不同意
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private KProgressHUD hud;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_NO_TITLE);    // 隐藏标题栏
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_meetingapprove_info);
        // getExtras() returns null when the Intent carries no extras, so the launcher must supply
        // them; a missing key yields 0 from getInt and null from getString.
        uid = getIntent().getExtras().getInt("uid");
        roomname = getIntent().getExtras().getString("roomname");
        departname = getIntent().getExtras().getString("departname");
        realname = getIntent().getExtras().getString("realname");
        starttime = getIntent().getExtras().getString("starttime");
        endtime = getIntent().getExtras().getString("endtime");
        reason = getIntent().getExtras().getString("reason");
        usedate = getIntent().getExtras().getString("usedate");
        flag = getIntent().getExtras().getString("flag");
        roomid = getIntent().getExtras().getString("roomid");
        mContext = this;
        initView();
        setBaseInfo();
    }

    private void initView() {
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeetingApproveInfoActivity.this.finish();
            }
        });
        cListView = (CommonListView)findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext,mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
        rg_state = (RadioGroup) findViewById(R.id.rg_state);
        // status stays 1 until the group changes, so submitting without touching the radio buttons
        // sends an approval; any other checked id leaves status unchanged.
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId==R.id.rb_ag) {
                    status = 1;
                }
                if (checkedId == R.id.rb_dg) {
                    status = 2;
                }
            }
        });
        btn_chose = (Button) findViewById(R.id.btn_chose);
        btn_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 marks this launch when a result comes back to onActivityResult.
                startActivityForResult( new Intent(mContext,PersonSelectActivity.class), 2);
            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a rejection needs a comment; trim makes whitespace-only input count as
                // empty, while an approval may be sent with the field blank.
                if(TextUtils.isEmpty(et_content.getText().toString().trim())&&status == 2){
                    Toast.makeText(mContext,"请填写审批意见",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner is not cancelable, so it blocks further taps until a reply callback
                // dismisses it.
                buildProgressDialog();
                submit();
            }
        });
    }

    private void submit() {
        // The body looks like
        // {"uid":12,"flag":2,"unreason":"text","timeStart":...,"timeEnd":...,"meetRoom":...,"useDate":...},
        // with flag holding the chosen status.
        JSONObject param = new JSONObject();
        try {
            param.put("uid", uid);
            param.put("flag", status);
        // unreason is only sent on rejection, so a comment typed before approving is dropped.
        if(status == 2){
            param.put("unreason", et_content.getText().toString().trim());
        }
            param.put("timeStart", starttime);
            param.put("timeEnd", endtime);
            param.put("meetRoom",roomid);
            param.put("useDate",usedate);
        }catch (Exception e){
            return;
        }
        // The call is built for the agreeMeet action with this body; enqueue runs it in the
        // background, and Retrofit on Android delivers the callback on the main thread, so the
        // dialogs and toasts below may touch views.
        Call<String> call = RetrofitUtil.init(param,"agreeMeet");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body makes toString throw; that lands in the catch below, which shows
                    // the failure toast.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // Dismissing before branching hides the spinner for all three outcomes,
                    // including the room-taken dialog.
                    cancelProgressDialog();
                    if(jsonObject!=null&&jsonObject.getInt("errorCode")== 0)  {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("处理成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MeetingApproveInfoActivity.this.finish();
                            }
                        }).show();
                    }else if ("1".equals(jsonObject.getString("errorCode"))){
                        new AlertDialog.Builder(MeetingApproveInfoActivity.this).setMessage("该时间段" +
                                ",会议室已被使用,请重新选择!").show();
                    }else {
                        // The spinner was already dismissed above; the isShowing guard in
                        // cancelProgressDialog turns this repeat into a no-op.
                        cancelProgressDialog();
                        ToastUtil.show(mContext,"处理失败");
                    }
                } catch (Exception e) {
                    cancelProgressDialog();
                    ToastUtil.show(mContext, "处理失败");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                cancelProgressDialog();
                ToastUtil.show(mContext, "处理失败");
            }
        });
    }

    private void setBaseInfo() {
        tv_1.setText(roomname);
        tv_2.setText(realname);
        tv_3.setText(departname);
        tv_4.setText(reason);
        tv_5.setText(usedate);
        tv_6.setText(starttime);
        tv_7.setText(endtime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理中弹窗 Builder
     */
    public void buildProgressDialog() {
        // The dialog is built once and reused on later submits; message and cancelable flag are
        // set again before each show.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("处理中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 取消dialog
     */
    public void cancelProgressDialog() {
        // Checking for null and isShowing lets this be called before the dialog exists or after it
        // is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
