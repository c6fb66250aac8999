/*
 * Shows one supply request's details and its earlier review entries, and lets the reviewer submit
 * a decision. onCreate reads two ints from the launching Intent, shows a spinner and calls
 * getData, which posts leaveId to "toSupplyInfo" and fills the header text views and the mData
 * list behind the adapter. The reviewer picks a status with the radio group, may pick a person
 * through PersonSelectActivity (kept in pId and tv_leader), and must enter a comment. submit then
 * posts all of these to "doSupplyExamine" and closes the screen once success is confirmed.
 */
package com.garbeno.jdzjj.activity.supplies;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.bean.SuppliesInfo;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.RetrofitUtil;
import com.garbeno.jdzjj.utils.ToastUtil;
import com.garbeno.jdzjj.view.CommonListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Describe:公赠品审核
 */
public class SuppliesApproveInfoActivity extends Activity {
    private Context mContext;
    private TextView tv_mc, tv_rq, tv_sqr, tv_sl, tv_jz;
    private EditText et_content;
    private KProgressHUD hud;
    private RelativeLayout rl_name;
    private TextView tv_leader;
    private Button btn_chose, btn_submit;
    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is filled in place and never reassigned, so the
     * adapter keeps seeing the same instance.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private RadioButton rb_ag, rb_dg;
    private RadioGroup rg_state;
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    /**
     * Set only from the person picker result; if no person was chosen it stays null, and
     * JSONObject.put with a null value removes the userid key from the submit payload.
     */
    private String pId;
    /**
     * id is sent as "id" on submit; leaveId loads the details and is also sent as "leave_id".
     */
    private int id, leaveId;
    /**
     * Sent as examine_status: 2 when rb_ag is checked, 3 for rb_dg; it starts at 2, so an
     * untouched radio group submits 2.
     */
    private int status = 2;
    private ImageButton back_btn;
    private ProgressDialog progressDialog;
    private SuppliesInfo suppliesInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_approve_suppliesinfo);
        // getInt yields 0 when a key is absent, but getExtras must be non-null, so the caller has
        // to pass at least one extra.
        id = this.getIntent().getExtras().getInt("id");
        leaveId = this.getIntent().getExtras().getInt("leaveId");
        mContext = this;
        // The HUD is shown before getData starts and dismissed in both callbacks, so it covers
        // only the initial load.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        hud.show();
        getData();
    }

    private void initView() {
        tv_mc = (TextView) findViewById(R.id.tv_mc);
        tv_sl = (TextView) findViewById(R.id.tv_sl);
        tv_jz = (TextView) findViewById(R.id.tv_jz);
        tv_rq = (TextView) findViewById(R.id.tv_rq);
        tv_sqr = (TextView) findViewById(R.id.tv_sqr);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        cListView = (CommonListView) findViewById(R.id.cListView);
        // The adapter wraps mData directly; getData mutates that list and then notifies the
        // adapter.
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
        rl_name.setVisibility(View.VISIBLE);
        rg_state = (RadioGroup) findViewById(R.id.rg_state);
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
                // Request code 2 must match the check in onActivityResult, which also expects
                // result code 4 from the picker.
                startActivityForResult(new Intent(mContext, PersonSelectActivity.class), 2);
            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the comment is checked here; status has a default and the person may be
                // absent, so a non-blank comment is enough to submit.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    ToastUtil.show(mContext, "请填写审核意见！");
                } else {
                    // The dialog is non-cancelable, which keeps the user from tapping submit again
                    // until a callback hides it.
                    buildProgressDialog();
                    submit();
                }
            }
        });
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends only leaveId as "id". The response must carry errorCode 0 and a result object holding
     * an examine object and an examineList array; bad JSON, a missing key or a null body throws
     * into the catch and shows the same toast as a non-zero code.
     */
    private void getData() {
        JSONObject param = new JSONObject();
        try {
            param.put("id", leaveId);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toSupplyInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so the spinner goes away whether or not the body is
                // usable.
                hud.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONObject examine = result.getJSONObject("examine");
                        Gson gson = new Gson();
                        suppliesInfo = gson.fromJson(examine.toString(), SuppliesInfo.class);
                        // The header is filled before examineList is read, so it stays populated
                        // even if the list part then fails.
                        setBaseInfo();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("examineList");
                        Type listType = new TypeToken<List<LeaveInfoApprove>>() {
                        }.getType();
                        List<LeaveInfoApprove> list = gson.fromJson(jsonArray.toString(), listType);
                        // An empty list leaves mData untouched, so the rows already shown (none at
                        // first) remain.
                        if (list.size() != 0) {
                            mData.clear();
                            mData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.show(mContext, "错误");
                    }
                } catch (Exception e) {
                    ToastUtil.show(mContext, "错误");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only hides the spinner; no message appears and the fields stay
                // blank.
                hud.dismiss();
            }
        });

    }

    /**
     * Builds the payload from the current screen state. Example: with rb_dg checked and no person
     * picked, examine_status is 3, username is whatever tv_leader shows, and userid is absent
     * because pId is null.
     */
    private void submit() {
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("leave_id", leaveId);
            param.put("userid", pId);
            param.put("username", tv_leader.getText().toString().trim());
            param.put("examine_status", status);
            param.put("examine_content", et_content.getText().toString().trim());
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "doSupplyExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // The progress dialog is hidden as soon as the body parses, before errorCode
                    // is checked.
                    cancelProgressDialog();
                    if (jsonObject != null && jsonObject.getInt("errorCode") == 0) {
                        // Success is shown in a modal dialog; the activity finishes only when its
                        // button is pressed.
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("处理成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
                    } else {
                        cancelProgressDialog();
                        ToastUtil.show(mContext, "处理失败");
                    }

                } catch (Exception e) {
                    // Reached on a null body or unparsable JSON, so the dialog still has to be
                    // hidden here.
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
     * Copies the parsed record into the header views; getData calls it only after assigning
     * suppliesInfo.
     */
    private void setBaseInfo() {
        tv_mc.setText(suppliesInfo.getSupply());
        tv_sl.setText(suppliesInfo.getSupplynum());
        tv_jz.setText(suppliesInfo.getSupplyvalue());
        tv_rq.setText(suppliesInfo.getCreate_time());
        tv_sqr.setText(suppliesInfo.getUser_name());
    }

    @Override
    /**
     * 回调选择人员名单
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 2 with result code 4 is accepted; any other result, such
        // as a back-press from the picker, leaves pId and the name unchanged.
        if (requestCode == 2 && resultCode == 4) {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }
    }

    /**
     * Creates the dialog once and reuses it on later submits, resetting its message and
     * cancelability each time.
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
     * Does nothing when the dialog was never built or is already hidden, so callbacks may call it
     * more than once.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
