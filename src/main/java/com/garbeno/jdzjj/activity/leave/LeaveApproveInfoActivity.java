/*
 * Shows one leave request and its approval history, and records the approver's decision on it.
 * onCreate reads the "id" and "leaveId" extras, shows a spinner and posts "toLeaveExamine". That
 * reply fills the request's text fields and replaces the history list. The user chooses agree or
 * disagree, may pick a person through PersonSelectActivity, and must write an opinion before
 * submit posts everything to "doLeaveExamine" behind a modal progress dialog. A successful submit
 * ends in a dialog whose button closes the screen.
 */
package com.garbeno.jdzjj.activity.leave;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class LeaveApproveInfoActivity extends Activity {
    private CommonListView cListView;
    private LeaveInfo leaveInfo;
    private List<LeaveInfoApprove> mData = new ArrayList<LeaveInfoApprove>();
    private LeaveInfoApproveAdapter mAdapter;
    private ImageButton back_btn;

    private RelativeLayout rl_name;

    private int id;
    private int leaveId;
    /**
     * Sent as examine_status: 2 for the agree button, 3 for the disagree one. It starts at 2, so a
     * submit made without touching the radio group sends 2.
     */
    private int status = 2;
    private Context mContext;
    private KProgressHUD hud;
    /**
     * Id of the person picked in PersonSelectActivity. It stays null until a pick comes back, and
     * JSONObject.put with a null value leaves the userid key out of the submit request.
     */
    private String pId;
    private ProgressDialog progressDialog;
    private TextView tv_name;
    private TextView tv_reason;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_content;
    private TextView tv_type;
    private TextView tv_leader;
    private RadioGroup rg_state;
    private EditText et_content;
    private RadioButton rb_ag;
    private RadioButton rb_dg;
    private Button btn_chose;
    private Button btn_submit;

    private DatabaseHelper localDatabaseHelper;// 本地数据库操作对象
    private SQLiteDatabase localSQLiteDatabase;// 本地数据库

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove_info);
        // getExtras() must not be null here. A missing key reads as 0, and the list screen
        // supplies both keys for pending rows.
        id = getIntent().getExtras().getInt("id");
        leaveId = getIntent().getExtras().getInt("leaveId");
        mContext = this;
        hud = KProgressHUD.create(this).setStyle(
                KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // The HUD stays up until getData's callback dismisses it, on both response and failure.
        hud.show();
        getData();
    }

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

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // 审批记录
        cListView = (CommonListView) findViewById(R.id.cListView);
        // Bound to mData, which getData later refills in place before notifying the adapter.
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);

        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
        rl_name.setVisibility(View.VISIBLE);

        rg_state = (RadioGroup) findViewById(R.id.rg_state);
        // Only the two known ids change status; any other checked id keeps the previous value.
        rg_state.setOnCheckedChangeListener(new OnCheckedChangeListener() {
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
        btn_chose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonSelectActivity.class);
                // Request code 2 is the one onActivityResult matches.
                startActivityForResult(intent, 2);
            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the opinion is required; a submit with no person picked still goes ahead.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the request is queued; every callback path of submit closes it.
                buildProgressDialog();
                submit();
            }
        });
    }

    /**
     * A zero errorCode builds leaveInfo from the "examine" object and shows it. It also reads
     * "examineList" with Gson into LeaveInfoApprove items. Any other errorCode changes nothing on
     * screen. A missing key, a body that is not JSON or a null body ends in the error toast.
     */
    private void getData() {

        JSONObject param = new JSONObject();
        try {
            param.put("userd", StaticParam.USER_ID);
            param.put("id", id);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toLeaveExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hud.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response.body()
                            .toString());
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {// 加载数据成功
                        JSONObject jsonInfo = jsonObject.getJSONObject("result")
                                .getJSONObject("examine");
                        leaveInfo = new LeaveInfo();
                        leaveInfo.setName(jsonInfo.getString("user_name"));
                        leaveInfo.setContent(jsonInfo.getString("title"));
                        leaveInfo.setEndTime(jsonInfo.getString("end_time"));
                        leaveInfo.setStartTime(jsonInfo.getString("start_time"));
                        leaveInfo.setType(jsonInfo.getString("l_type_name"));

                        setBaseInfo();
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONObject("result")
                                .getJSONArray("examineList");

                        List<LeaveInfoApprove> list = gson.fromJson(
                                jsonArray.toString(),
                                new TypeToken<List<LeaveInfoApprove>>() {
                                }.getType());
                        // An empty history leaves the earlier mData and adapter as they were
                        // instead of clearing them.
                        if (list.size() != 0) {
                            mData.clear();
                            mData.addAll(list);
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

    /**
     * Sends the record and leave ids, the picked person and the name from tv_leader, the trimmed
     * opinion and status. A zero errorCode shows a dialog whose button finishes the activity. A
     * non-zero code, an unparsable or null body, or a network failure shows the failure toast.
     */
    private void submit() {

        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("leave_id", leaveId);
            param.put("userid", pId);
            param.put("username", tv_leader.getText().toString().trim());
            param.put("examine_content", et_content.getText().toString().trim());
            param.put("examine_status", status);

        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "doLeaveExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body()
                            .toString());
                    // Closed only after the body parses; if parsing throws, the catch below closes
                    // it instead.
                    cancelProgressDialog();
                    if (jsonObject != null && jsonObject.getInt("errorCode") == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                mContext);
                        builder.setTitle("提示").setMessage("处理成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Finishing returns to the list, whose onResume reloads it
                                        // from the first row when it has rows.
                                        LeaveApproveInfoActivity.this.finish();
                                    }
                                }).show();
                    } else {
                        ToastUtil.show(mContext, "处理失败");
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

    /**
     * Reads leaveInfo, so it must run after getData has built it.
     */
    private void setBaseInfo() {
        tv_name.setText(leaveInfo.getName());
        tv_reason.setText(leaveInfo.getContent());
        tv_start.setText(leaveInfo.getStartTime());
        tv_type.setText(leaveInfo.getType());
        tv_end.setText(leaveInfo.getEndTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 from request 2 carries a pick. Any other result, a cancel included,
        // keeps the earlier pId and name.
        if (requestCode == 2 && resultCode == 4) {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }

    }

    /**
     * Reuses one dialog for every submit. Making it non-cancelable keeps Back from closing it
     * while the request is pending, so only cancelProgressDialog closes it.
     */
    public void buildProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        progressDialog.setMessage("处理中");

        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already closed, so each callback can call
     * it without checking.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
