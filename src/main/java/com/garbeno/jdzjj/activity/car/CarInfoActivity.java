/*
 * Shows one car-use request and its approval history, read-only. onCreate reads the "id" extra,
 * shows a spinner and calls getData, which posts "toCarInfo" with that id. The response's
 * result.examine is parsed into carInfo and written to the text views by setBaseInfo.
 * result.examineList replaces the rows in mData, which the list adapter shares.
 */
package com.garbeno.jdzjj.activity.car;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.jdzjj.bean.CarInfo;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.common.ExitApplication;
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

public class CarInfoActivity extends Activity{

    private ImageButton back_btn;
    private TextView tv_name, tv_date, tv_reason, tv_remark, tv_address, tv_driver;
    private CommonListView cListView;
    private ScrollView sv_content;

    private LeaveInfoApproveAdapter mAdapter;
    /**
     * Held by mAdapter by reference; getData refills it in place and then notifies the adapter.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();

    private CarInfo carInfo;

    /**
     * Sent as "id" in the toCarInfo request.
     */
    private int  id;

    private Context mContext;
    private KProgressHUD hud;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_carinfo);
        // getExtras() returns null when no extras were passed, which throws; a missing "id" key
        // only gives 0.
        id = this.getIntent().getExtras().getInt("id");
        mContext = this;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        initView();
        hud.show();
        getData();
    }

    private void initView() {
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_reason = (TextView) this.findViewById(R.id.tv_reason);
        tv_date = (TextView) this.findViewById(R.id.tv_date);
        tv_remark = (TextView) this.findViewById(R.id.tv_remark);
        tv_address = (TextView) this.findViewById(R.id.tv_address);
        tv_driver = (TextView) this.findViewById(R.id.tv_driver);
        sv_content = (ScrollView) this.findViewById(R.id.sv_content);
        // Clears all four margins that the layout gives the scroll view; the cast needs the
        // parent's layout params to be MarginLayoutParams, otherwise it throws ClassCastException.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) sv_content.getLayoutParams();
        p.setMargins(0, 0, 0, 0);
        sv_content.setLayoutParams(p);

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarInfoActivity.this.finish();
            }
        });

        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);

    }

    private void getData() {
        JSONObject param = new JSONObject();
        try {
            param.put("id", id);
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toCarInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so the spinner goes away whether the body parses or
                // not.
                hud.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                    int errorCode = jsonObject.getInt("errorCode");
                    Gson gson = new Gson();
                    if (errorCode == 0) {
                        // Expects {"errorCode":0,"result":{"examine":{...},"examineList":[...]}};
                        // a missing key throws and lands in the catch toast, as does the null body
                        // that Retrofit returns for non-2xx replies.
                        carInfo = gson.fromJson(jsonObject.getJSONObject("result").getJSONObject("examine").toString(), CarInfo.class);
                        setBaseInfo();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("examineList");
                        List<LeaveInfoApprove> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<LeaveInfoApprove>>() {
                        }.getType());
                        // An empty history list keeps any rows already shown rather than clearing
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
                // A network failure only hides the spinner, with no message.
                hud.dismiss();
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
}
