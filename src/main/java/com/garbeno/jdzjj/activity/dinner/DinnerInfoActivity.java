/*
 * Shows one dinner request and its approval history, read-only. onCreate reads id from the Intent,
 * binds the views, shows the HUD and calls getData. getData posts USER_ID and id to "toMealInfo";
 * on errorCode 0 the "examine" object fills a DinnerInfo that setBaseInfo copies into the header
 * views, and Gson parses "examineList" into the list the adapter displays. There are no decision
 * controls and no submit path.
 */
package com.garbeno.jdzjj.activity.dinner;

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
import com.garbeno.jdzjj.bean.DinnerInfo;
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

public class DinnerInfoActivity extends Activity {
    private Context mContext;
    private int id;
    private TextView tv_num, tv_tip, tv_reason;
    private TextView tv_dep, tv_date, tv_leader;
    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter and refilled in place by getData, so
     * notifyDataSetChanged shows the new rows.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private DinnerInfo dinnerInfo;
    private KProgressHUD hud;
    private ImageButton back_btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_dinnerinfo);
        // getExtras() returns null when the Intent has no extras; a missing "id" key gives 0.
        id = getIntent().getExtras().getInt("id");
        mContext = this;
        this.hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        // The HUD is shown before the request is queued and dismissed in both callbacks of
        // getData.
        hud.show();
        getData();
    }

    private void initView() {
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_dep = (TextView) findViewById(R.id.tv_dep);
        tv_date = (TextView) findViewById(R.id.tv_date);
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
    }

    /**
     * Sends the key "userid" with the record id; any errorCode other than 0 leaves the views
     * empty.
     */
    private void getData() {
        JSONObject param = new JSONObject();
        try {
            param.put("userid", StaticParam.USER_ID);
            param.put("id", id);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toMealInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing so the HUD also goes away when the parsing below
                // throws.
                hud.dismiss();
                try {
                    // A null body throws here, and the catch shows the "错误" toast for that or for
                    // any missing key.
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int errorCode = jsonObject.getInt("errorCode");
                    if (errorCode == 0) {
                        JSONObject json = jsonObject.getJSONObject("result").getJSONObject("examine");
                        dinnerInfo = new DinnerInfo();
                        dinnerInfo.setYc_reason(json.getString("yc_reason"));
                        dinnerInfo.setL_person(json.getInt("l_person"));
                        dinnerInfo.setL_depart(json.getString("l_depart"));
                        dinnerInfo.setBz(json.getString("bz"));
                        // user_name is not read from the response, and setBaseInfo shows no name
                        // field.
                        dinnerInfo.setUse_time(json.getString("use_time"));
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
                // On a network failure the HUD is dismissed with no message, so the screen stays
                // blank.
                hud.dismiss();
            }
        });
    }

    private void setBaseInfo() {
        // Appending "" turns the int into a String; setText(int) would look up the number as a
        // resource id.
        tv_num.setText(dinnerInfo.getL_person() + "");
        tv_reason.setText(dinnerInfo.getYc_reason());
        tv_dep.setText(dinnerInfo.getL_depart());
        tv_date.setText(dinnerInfo.getUse_time());
        tv_tip.setText(dinnerInfo.getBz());
    }
}
