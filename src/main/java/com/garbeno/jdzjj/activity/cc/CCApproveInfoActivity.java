/*
 * Loads one record for approval, shows it, and posts the approver's decision. onCreate reads the
 * record ids from the intent, builds the views, then calls getData. Its callback fills the header
 * TextViews through setBaseInfo and refills the timeline list that the adapter shares. The
 * approver sets status through the radio group and may pick a person in PersonSelectActivity,
 * whose result sets pId and tv_leader. The approver must also type an opinion before submit sends
 * all of these. Two spinners are used, hud while loading and progressDialog while submitting, and
 * each is dismissed in every callback path.
 */
package com.garbeno.jdzjj.activity.cc;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.jdzjj.bean.LeaveInfo;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.RetrofitUtil;
import com.garbeno.jdzjj.utils.ToastUtil;
import com.garbeno.jdzjj.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CCApproveInfoActivity extends Activity {
    private TextView tv_leader;    //领导
    private TextView tv_name;   // 姓名
    private TextView tv_reason; // 出差事由
    private TextView tv_start;  // 计划开始时间
    private TextView tv_type;   // 出差类型
    private TextView tv_end;    // 计划结束时间
    private TextView tv_title;  // 标题
    private LeaveInfo leaveInfo;    //基本信息

    private RelativeLayout rl_name;
    private RadioGroup rg_state;
    private RadioButton rb_ag;
    private RadioButton rb_dg;
    private Button btn_chose;
    private Button btn_submit;
    private TextView tv_content;    // 同意驳回label
    private EditText et_content;    // 同意驳回
    private ImageButton back_btn;   // 返回btn
    private Context mContext;
    private CommonListView cListView;    // 时间线listview
    /**
     * The same list instance is handed to mAdapter in initView, so getData edits it in place and
     * then notifies the adapter instead of replacing the reference.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private LeaveInfoApproveAdapter mAdapter;
    private ProgressDialog progressDialog;
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    private KProgressHUD hud;
    /**
     * Keys both the detail request and the submit; leaveId below is sent only by submit, as
     * leave_id.
     */
    private int id;
    private int leaveId;
    /**
     * Decision code sent as examine_status: 2 when rb_ag is checked and 3 when rb_dg is, so a
     * radio group nobody touches submits 2.
     */
    private int status = 2;
    /**
     * Id of the person picked in PersonSelectActivity; it stays null until onActivityResult
     * accepts a result, and submit sends it as userid.
     */
    private String pId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove_info);
        // getInt returns 0 when a key is absent, but getExtras returns null when the intent
        // carries no extras at all, and that would throw here.
        id = getIntent().getExtras().getInt("id");
        leaveId = getIntent().getExtras().getInt("leaveId");
        mContext = this;
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // initView has to come before getData, because the response callback writes into the views
        // and the adapter that initView creates.
        initView();
        hud.show();
        getData();
    }

    // initview
    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("出差类型");
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
        rl_name.setVisibility(View.VISIBLE);
        rg_state = (RadioGroup) findViewById(R.id.rg_state);
        // Only the two known button ids change status; any other checked id leaves the previous
        // value in place.
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_ag) {
                    status = 2;
                }
                if (checkedId == R.id.rb_dg) {
                    status = 3;
                }
            }
        });
        btn_chose = (Button) findViewById(R.id.btn_chose);
        btn_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is the value onActivityResult checks to recognise this pick.
                startActivityForResult(new Intent(mContext, PersonSelectActivity.class), 2);
            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the opinion text is checked here. The progress dialog is shown before
                // submit so that it covers the whole request, and submit's callbacks close it.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                buildProgressDialog();
                submit();
            }
        });
    }

    // 获取详细信息
    private void getData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userd", StaticParam.USER_ID);
            data.put("id", id);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(data, "toLeaveExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed first, so the spinner goes away whether or not the body parses.
                hud.dismiss();
                try {
                    // A null body throws here and ends in the catch, which shows the error toast;
                    // a non-zero errorCode passes silently and leaves the screen empty.
                    JSONObject result = new JSONObject(response.body().toString());
                    int errorCode = result.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject object = result.getJSONObject("result").getJSONObject("examine");
                        leaveInfo = new LeaveInfo();
                        leaveInfo.setName(object.getString("user_name"));
                        leaveInfo.setContent(object.getString("title"));
                        leaveInfo.setEndTime(object.getString("end_time"));
                        leaveInfo.setStartTime(object.getString("start_time"));
                        leaveInfo.setType(object.getString("l_type_name"));
                        // The header is filled before the timeline is parsed, so a bad examineList
                        // still leaves the header visible while the catch shows the error toast.
                        setBaseInfo();
                        Gson gson = new Gson();
                        JSONArray infoArray = result.getJSONObject("result").getJSONArray("examineList");
                        List<LeaveInfoApprove> data = gson.fromJson(infoArray.toString(), new TypeToken<List<LeaveInfoApprove>>(){}.getType());
                        // An empty examineList keeps whatever the list already holds rather than
                        // clearing it.
                        if (data.size() != 0) {
                            mData.clear();
                            mData.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.show(mContext, "错误");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hud.dismiss();
            }
        });
    }

    // 提交
    private void submit() {
        // Sends the record ids, the picked person's id and displayed name, the trimmed opinion and
        // the decision code in one request.
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("leave_id", leaveId);
            data.put("userid", pId);
            data.put("username", tv_leader.getText().toString().trim());
            data.put("examine_content", et_content.getText().toString().trim());
            data.put("examine_status",status);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(data, "doLeaveExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject result = new JSONObject(response.body().toString());
                    // Closed right after parsing succeeds; if parsing throws, the catch closes it
                    // instead.
                    cancelProgressDialog();
                    // Success needs errorCode 0. Any other code, a missing key or an unparsable
                    // body all end in the same failure toast.
                    if(result != null && result.getInt("errorCode") == 0){
                        new AlertDialog.Builder(mContext).setTitle("提示")
                                .setMessage("处理成功")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                // Confirming the success dialog closes this screen.
                                                finish();
                                            }
                                        }).show();
                    }else{
                        ToastUtil.show(mContext, "处理失败");
                    }
                }catch (Exception e){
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

    // 设置基本信息
    private void setBaseInfo() {
        // Reads the leaveInfo assigned in getData's callback, so it may only be called after that
        // assignment.
        tv_name.setText(leaveInfo.getName());
        tv_reason.setText(leaveInfo.getContent());
        tv_start.setText(leaveInfo.getStartTime());
        tv_type.setText(leaveInfo.getType());
        tv_end.setText(leaveInfo.getEndTime());
    }

    // 获取选择的领导
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the btn_chose request with result code 4 counts. Any other result,
        // such as backing out of the picker, leaves pId and tv_leader as they were.
        if (requestCode == 2 && resultCode == 4) {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }
    }

    /**
     * 创建“处理中”进度框
     */
    public void buildProgressDialog() {
        // The dialog is created once and reused on later submits. setCancelable(false) keeps the
        // back key from dismissing it while the request runs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage("处理中");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 关闭进度框
     */
    public void cancelProgressDialog() {
        // The guard lets every submit callback call this even if the dialog is already closed or
        // was never created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
