/*
 * Shows one car-use request fetched from the server and lets the current user record an approval
 * decision and pick the next person. onCreate reads the "id" and "leaveId" extras, shows a spinner
 * and calls getData, which posts "toCarInfo" keyed by leaveId and fills the detail fields from
 * result.examine and the approval history list from result.examineList. The user picks a decision
 * in the radio group and may choose a person through PersonSelectActivity, which fills pId and
 * tv_leader. submit then posts "doCarExamine" with those values, and on success a dialog closes
 * the screen.
 */
package com.garbeno.jdzjj.activity.car;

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
import com.garbeno.jdzjj.bean.CarInfo;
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

public class CarApproveInfoActivity extends Activity{

    private ImageButton back_btn;
    private TextView tv_name, tv_date, tv_reason, tv_remark, tv_address, tv_driver, tv_leader;
    private CommonListView cListView;

    private LeaveInfoApproveAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so getData replaces its contents in place and then
     * notifies the adapter rather than assigning a new list.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();

    private CarInfo carInfo;

    private SQLiteDatabase localSQLiteDatabase;
    private DatabaseHelper localDatabaseHelper;
    /**
     * leaveId is the key used to load the details and is also sent as "leave_id"; id is sent only
     * with the submit call as "id".
     */
    private int id, leaveId;

    private Context mContext;
    private KProgressHUD hud;
    private ProgressDialog progressDialog;

    private Button btn_submit, btn_chose;
    /**
     * Filled from the "Pid" extra when a person is picked; until then it stays empty and is sent
     * as "userid" in that state.
     */
    private String pId = "";

    private RelativeLayout rl_name;
    private EditText et_content;
    private RadioGroup rg_state;
    private RadioButton rb_ag, rb_dg;

    /**
     * Starts at 2, so a submit with no change to the radio group sends the same value as choosing
     * rb_ag.
     */
    private int status = 2; // set by rg_state: rb_ag -> 2, rb_dg -> 3

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_carapprove_info);
        // getExtras() returns null when the intent carries no extras, which throws here; a missing
        // key only yields 0 from getInt.
        id = this.getIntent().getExtras().getInt("id");
        leaveId = this.getIntent().getExtras().getInt("leaveId");
        mContext = this;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // The spinner is shown before the request starts, and both getData callbacks dismiss it.
        hud.show();
        getData();
    }

    private void initView() {
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_reason = (TextView) this.findViewById(R.id.tv_reason);
        tv_date = (TextView) this.findViewById(R.id.tv_date);
        tv_remark = (TextView) this.findViewById(R.id.tv_remark);
        tv_leader = (TextView) this.findViewById(R.id.tv_leader);
        tv_address = (TextView) this.findViewById(R.id.tv_address);
        tv_driver = (TextView) this.findViewById(R.id.tv_driver);
        et_content = (EditText) this.findViewById(R.id.et_content);
        rl_name = (RelativeLayout) this.findViewById(R.id.rl_name);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarApproveInfoActivity.this.finish();
            }
        });

        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        localDatabaseHelper = new DatabaseHelper(
                getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase,
                StaticParam.DEPT_ID);

        rl_name.setVisibility(View.VISIBLE);

        rg_state = (RadioGroup) this.findViewById(R.id.rg_state);
        // Each check change overwrites status; a checked id other than rb_ag or rb_dg leaves the
        // previous value.
        rg_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                if (checkedId == R.id.rb_ag) {
                    status = 2;
                }
                if (checkedId == R.id.rb_dg) {
                    status = 3;
                }
            }
        });


        btn_chose = (Button) this.findViewById(R.id.btn_chose);
        btn_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, PersonSelectActivity.class);
                // Request code 2 is matched in onActivityResult, which also expects result code 4
                // from the picker.
                startActivityForResult(it, 2);
            }
        });

        btn_submit = (Button) this.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only opinion stops here with a toast; pId is not checked,
                // so submit can run with an empty "userid".
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(mContext, "请填写审批意见", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is made non-cancelable before the call goes out, and every response
                // path of submit dismisses it.
                buildProgressDialog();
                submit();
            }
        });



    }

    private void getData() {
        // Builds the body {"id": leaveId}.
        JSONObject param = new JSONObject();
        try {
            param.put("id", leaveId);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toCarInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                hud.dismiss();
                try {
                    // Retrofit gives a null body for non-2xx responses, so such a reply throws
                    // here and ends in the catch toast.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        Gson gson = new Gson();
                        // Expects {"errorCode":0,"result":{"examine":{...},"examineList":[...]}};
                        // any missing key throws a JSONException and shows the error toast.
                        carInfo = gson.fromJson(jsonObject.getJSONObject("result").getJSONObject("examine").toString(), CarInfo.class);
                        setBaseInfo();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("examineList");
                        List<LeaveInfoApprove> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<LeaveInfoApprove>>() {
                        }.getType());
                        // An empty history list keeps any rows already shown instead of clearing
                        // them.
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
                // A network failure only hides the spinner, with no message to the user.
                hud.dismiss();
            }
        });
    }

    /**
     * Builds the payload from the screen's current state: "username" is whatever tv_leader shows,
     * so it and "userid" both come from the last person picked.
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
        Call<String> call = RetrofitUtil.init(param, "doCarExamine");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try{
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    // Dismissed as soon as the body parses; the later cancelProgressDialog calls
                    // in the error branches then do nothing because it checks isShowing.
                    cancelProgressDialog();
                    if (jsonObject != null && jsonObject.getInt("errorCode") == 0){
                        // The only path that closes the screen after a submit: the dialog's
                        // confirm button calls finish().
                        new AlertDialog.Builder(mContext).setTitle("提示")
                                .setMessage("处理成功")
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }else {
                        cancelProgressDialog();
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

    private void setBaseInfo() {
        tv_name.setText(carInfo.getUser_name());
        tv_reason.setText(carInfo.getUsereason());
        tv_date.setText(carInfo.getUsedate());
        tv_remark.setText(carInfo.getUseremark());
        tv_address.setText(carInfo.getAddress());
        tv_driver.setText(carInfo.getDriver());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves pId and tv_leader unchanged; with code 4 the picker
        // must return both "Pid" and "name" extras.
        if (requestCode == 2 && resultCode == 4) {
            pId = data.getStringExtra("Pid");
            tv_leader.setText(data.getStringExtra("name"));
        }
    }

    /**
     * One ProgressDialog is created lazily on the first submit and reused for later ones.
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
     * Does nothing when the dialog was never built or is already hidden, so the response paths can
     * call it more than once.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
