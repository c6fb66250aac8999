/*
 * Read-only view of a supply request and its review history. onCreate reads "id" from the
 * launching Intent, shows a spinner and calls getData, which posts the current user id and that id
 * to "toSupplyInfo". A successful response fills five header text views from the examine object
 * and the review list from examineList, through the mData list shared with the adapter. The only
 * control is the back button, which closes the screen.
 */
package com.garbeno.jdzjj.activity.supplies;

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
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.bean.SuppliesInfo;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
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
 * Describe:公赠品详情
 */
public class SuppliesInfoActivity extends Activity {
    private Context mContext;
    private TextView tv_mc, tv_rq, tv_sqr,tv_sl,tv_jz;
    private KProgressHUD hud;
    private CommonListView cListView;
    private LeaveInfoApproveAdapter mAdapter;
    /**
     * Filled in place by getData; the adapter holds this same list, so it is never reassigned.
     */
    private List<LeaveInfoApprove> mData = new ArrayList<>();
    private ImageButton back_btn;
    private int id;
    private SuppliesInfo suppliesInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_suppliesinfo);
        // getInt returns 0 when "id" is absent, but getExtras itself must be non-null.
        id = this.getIntent().getExtras().getInt("id");
        mContext = this;
        // Shown before loading starts and dismissed in both callbacks, so it covers only the
        // initial request.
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
        cListView = (CommonListView) findViewById(R.id.cListView);
        mAdapter = new LeaveInfoApproveAdapter(mContext, mData);
        cListView.setAdapter(mAdapter);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Also sends StaticParam.USER_ID as "userid". A response counts as good only with errorCode 0
     * plus result.examine and result.examineList; a non-zero code or any parse exception,
     * including a null body, ends in the error toast.
     */
    private void getData() {
        JSONObject param = new JSONObject();
        try {
            param.put("userid", StaticParam.USER_ID);
            param.put("id",  id );
        } catch (Exception e) {
            return;
        }
        Call<String> call = RetrofitUtil.init(param, "toSupplyInfo");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so the spinner disappears even when the body cannot be
                // read.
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
                        // if the list part throws.
                        setBaseInfo();
                        JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("examineList");
                        Type listType = new TypeToken<List<LeaveInfoApprove>>() {
                        }.getType();
                        List<LeaveInfoApprove> list = gson.fromJson(jsonArray.toString(), listType);
                        // An empty list keeps the rows already shown, which are none on first
                        // load.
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
                // A network failure only hides the spinner; no message is shown and the views stay
                // empty.
                hud.dismiss();
            }
        });

    }

    /**
     * Copies the parsed record into the header views; called only after getData assigns
     * suppliesInfo.
     */
    private void setBaseInfo() {
        tv_mc.setText(suppliesInfo.getSupply());
        tv_sl.setText(suppliesInfo.getSupplynum());
        tv_jz.setText(suppliesInfo.getSupplyvalue());
        tv_rq.setText(suppliesInfo.getCreate_time());
        tv_sqr.setText(suppliesInfo.getUser_name());
    }
}
