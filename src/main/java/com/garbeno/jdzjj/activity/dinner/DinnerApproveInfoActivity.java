/*
 * Shows one dinner request for approval and sends the approver's decision back to the server.
 * onCreate reads id and leaveId from the launching Intent, builds the views, shows the HUD and
 * calls getData, which posts to "toMealExamine" and fills the header text views from "examine" and
 * the history list from "examineList". The user picks agree or disagree (status 2 or 3), may pick
 * a person through PersonSelectActivity (stored in pId and tv_leader), and types an opinion.
 * submit posts all of these to "doMealExamine" behind a modal progress dialog, and a success
 * dialog's button finishes the activity.
 */
package com.garbeno.jdzjj.activity.dinner;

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
import com.garbeno.jdzjj.bean.DinnerInfo;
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

public class DinnerApproveInfoActivity extends Activity {
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
    private Context mContext;
    /**
     * id identifies the record for both endpoints, while leaveId is sent only by submit as
     * "leave_id"; both come from Intent extras, where getInt returns 0 for a missing key.
     */
    private int id, leaveId;
    private TextView tv_num, tv_tip, tv_reason, tv_name;
    private TextView tv_dep, tv_date, tv_leader;
    private EditText et_content;
    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter in initView and refilled in place by
     * getData, never reassigned, so notifyDataSetChanged sees the new rows.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private DinnerInfo dinnerInfo;
    private Button btn_chose, btn_submit;
    private KProgressHUD hud;
    private ProgressDialog progressDialog;
    private RadioGroup rg_state;
    private RadioButton rb_ag, rb_dg;
    /**
     * Sent as examine_status: 2 when rb_ag is checked, 3 when rb_dg is checked; starting at 2
     * means a submit with no radio change sends 2.
     */
    private int status = 2;
    private RelativeLayout rl_name;
    /**
     * Set only from the PersonSelectActivity result and null until then; org.json's put removes a
     * key whose value is null, so "userid" is then left out of the submit request.
     */
    private String pId;
    private ImageButton back_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_dinnerapprove_info);
        // getExtras() returns null when the Intent carries no extras, so callers must always
        // supply "id" and "leaveId".
        id = getIntent().getExtras().getInt("id");
        leaveId = getIntent().getExtras().getInt("leaveId");
        mContext = this;
        this.hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // The HUD is shown before the request is queued and is dismissed in both callbacks of
        // getData().
        hud.show();
        getData();
    }

    /**
     * Must run before getData, since the response callback writes into the text views and adapter
     * created here.
     */
    private void initView() {
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_dep = (TextView) findViewById(R.id.tv_dep);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        et_content = (EditText) findViewById(R.id.et_content);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other checked id leaves status at its previous value.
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
            public void onClick(View view) {
                // Request code 2 is the one onActivityResult checks for.
                startActivityForResult(new Intent(mContext, PersonSelectActivity.class), 2);
            }
        });
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the opinion is required here, and whitespace-only text counts as empty
                // after trim; the person and decision are not checked.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before submit queues the request, and every callback path in
                // submit closes it.
                buildProgressDialog();
                submit();
            }
        });
    }

    /**
     * Posts USER_ID and id to "toMealExamine"; on errorCode 0 it builds dinnerInfo, updates the
     * header and replaces the history rows, while any other errorCode leaves the screen unchanged.
     */
    private void getData() {
        JSONObject param = new JSONObject();
        try {
            param.put("userd", StaticParam.USER_ID);
            param.put("id", id);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toMealExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing so the HUD also goes away when the parsing below
                // throws.
                hud.dismiss();
                try {
                    // A null body throws here, and the catch turns that, a missing key or a wrong
                    // type into the "错误" toast.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject json = jsonObject.getJSONObject("result").getJSONObject("examine");
                        dinnerInfo = new DinnerInfo();
                        dinnerInfo.setYc_reason(json.getString("yc_reason"));
                        dinnerInfo.setL_person(json.getInt("l_person"));
                        dinnerInfo.setL_depart(json.getString("l_depart"));
                        dinnerInfo.setBz(json.getString("bz"));
                        dinnerInfo.setUser_name(json.getString("user_name"));
                        dinnerInfo.setUse_time(json.getString("use_time"));
                        // setBaseInfo reads dinnerInfo, so it has to run after every field above
                        // is set.
                        setBaseInfo();
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("examineList");
                        List<LeaveInfoApprove> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<LeaveInfoApprove>>() {
                        }.getType());
                        // An empty examineList keeps the rows already shown instead of clearing
                        // them.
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
     * Sends id, leave_id, userid (pId), username, examine_content and examine_status to
     * "doMealExamine"; it relies on buildProgressDialog having been called first.
     */
    private void submit() {
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
            param.put("leave_id", leaveId);
            param.put("userid", pId);
            // The name comes from tv_leader, which onActivityResult sets together with pId, so
            // both reflect the same selection.
            param.put("username", tv_leader.getText().toString().trim());
            param.put("examine_content", et_content.getText().toString().trim());
            param.put("examine_status", status);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "doMealExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // Cancelled once the body parses; the catch and onFailure cancel it too, so
                    // each outcome closes the dialog.
                    cancelProgressDialog();
                    if (jsonObject != null) {
                        if (jsonObject.getInt("errorCode") == 0) {
                            // The activity finishes only when the user presses the positive
                            // button, not as soon as the request succeeds.
                            new AlertDialog.Builder(mContext)
                                    .setTitle("提示")
                                    .setMessage("处理成功")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    }).show();
                        } else {
                            ToastUtil.show(mContext, "处理失败");
                        }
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
        // Appending "" turns the int into a String; passing 5 to setText(int) would instead be
        // looked up as resource id 5.
        tv_num.setText(dinnerInfo.getL_person() + "");
        tv_reason.setText(dinnerInfo.getYc_reason());
        tv_name.setText(dinnerInfo.getUser_name());
        tv_dep.setText(dinnerInfo.getL_depart());
        tv_date.setText(dinnerInfo.getUse_time());
        tv_tip.setText(dinnerInfo.getBz());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 4 for request 2 is accepted; a back press returns RESULT_CANCELED (0)
        // and keeps the previous pId and name.
        if (requestCode == 2 && resultCode == 4) {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }
    }

    /**
     * The dialog is created once and reused for later submits, and setCancelable(false) stops a
     * back press from dismissing it while the request is pending.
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
     * The isShowing check means a second call after the dialog is closed does nothing.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
