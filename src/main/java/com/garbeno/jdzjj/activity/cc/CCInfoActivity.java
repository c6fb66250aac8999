/*
 * Shows one record's details and its approval timeline without any way to act on it. onCreate
 * reads the id from the intent, sets up the views and adapter in initView, shows the spinner and
 * calls getData. The response callback fills the header through setBaseInfo and refills the list
 * that the adapter shares. The spinner is dismissed on success and on failure.
 */
package com.garbeno.jdzjj.activity.cc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.jdzjj.bean.LeaveInfo;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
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

/**
 * 出差审批 详情
 */
public class CCInfoActivity extends Activity{
    private TextView tv_name;   // 姓名
    private TextView tv_reason; // 出差事由
    private TextView tv_start;  // 计划开始时间
    private TextView tv_type;   // 出差类型
    private TextView tv_end;    // 计划结束时间
    private LeaveInfo leaveInfo;    //基本信息
    private TextView tv_title;  // 标题
    private ImageButton back_btn;   // 返回btn
    private Context mContext;
    private KProgressHUD hud;
    private int id;
    private CommonListView cListView;    // 时间线listview
    /**
     * The same instance is given to mAdapter in initView, so getData refills it in place and
     * notifies the adapter.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private LeaveInfoApproveAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveinfo);
        // getInt gives 0 if the key is missing; an intent with no extras at all makes getExtras
        // return null and this line throw.
        id = getIntent().getExtras().getInt("id");
        mContext = this;
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // initView must run before getData, because the callback uses the views and adapter it
        // creates.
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
        tv_type = (TextView) findViewById(R.id.tv_type);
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
    }

    // 获取详细信息
    private void getData() {
        JSONObject data = new JSONObject();
        try {
            data.put("userid", StaticParam.USER_ID);
            data.put("id", id);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(data, "toLeaveInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so the spinner closes even when the body is bad.
                hud.dismiss();
                try{
                    // A null or malformed body throws into the catch and shows the error toast; a
                    // non-zero errorCode shows nothing.
                    JSONObject result = new JSONObject(response.body().toString());
                    int errorCode = result.getInt("errorCode");
                    if(errorCode == 0) {
                        JSONObject object = result.getJSONObject("result").getJSONObject("examine");
                        leaveInfo = new LeaveInfo();
                        leaveInfo.setName(object.getString("user_name"));
                        leaveInfo.setContent(object.getString("title"));
                        leaveInfo.setEndTime(object.getString("end_time"));
                        leaveInfo.setStartTime(object.getString("start_time"));
                        leaveInfo.setType(object.getString("l_type_name"));
                        // The header is set before the timeline is parsed, so a failure in
                        // examineList still leaves the header filled.
                        setBaseInfo();
                        Gson gson = new Gson();
                        JSONArray infoArray = result.getJSONObject("result").getJSONArray("examineList");
                        List<LeaveInfoApprove> data = gson.fromJson(infoArray.toString(), new TypeToken<List<LeaveInfoApprove>>(){}.getType());
                        // An empty examineList keeps the current list instead of clearing it.
                        if(data.size() != 0){
                            mData.clear();
                            mData.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    ToastUtil.show(mContext,"错误");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                hud.dismiss();
            }
        });
    }

    // 设置基本信息
    private void setBaseInfo() {
        // Depends on leaveInfo having just been assigned in getData's callback.
        tv_name.setText(leaveInfo.getName());
        tv_reason.setText(leaveInfo.getContent());
        tv_type.setText(leaveInfo.getType());
        tv_start.setText(leaveInfo.getStartTime());
        tv_end.setText(leaveInfo.getEndTime());
    }
}
