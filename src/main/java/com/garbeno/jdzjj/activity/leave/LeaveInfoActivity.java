/*
 * Shows one leave request in detail. The leave id from the starting intent is sent with the
 * current user id as a "toLeaveInfo" request while a spinner covers the wait. The reply fills the
 * header text views and the approval list. The asynchronous callback writes into the views,
 * mAdapter and leaveInfo, and setBaseInfo then reads leaveInfo, so every write happens inside that
 * callback. A failed call or a non-zero errorCode only hides the spinner.
 */
package com.garbeno.jdzjj.activity.leave;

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
 * 请假详情
 *
 */
public class LeaveInfoActivity extends Activity {

	private KProgressHUD hud;
	private int id;
	private LeaveInfo leaveInfo;
	private Context mContext;

	/* 头部 */
	private TextView tv_name;// 申请人
	private TextView tv_reason;// 事由
	private TextView tv_type;// 请假类型
	private TextView tv_start, tv_end;// 开始、结束时间
	private ImageButton back_btn;

	private CommonListView cListView;
	/**
	 * Backing list shared with mAdapter; it is refilled in place, never replaced, so the adapter
	 * sees the new rows when notified.
	 */
	private List<LeaveInfoApprove> mData = new ArrayList<LeaveInfoApprove>();
	private LeaveInfoApproveAdapter mAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_leaveinfo);

		// 页面传递
		id = getIntent().getExtras().getInt("id");

		mContext = this;

		//创建菊花
		hud =KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

		// The views and adapter must exist before getData, because the response callback writes to
		// them.
		initView();

		//显示菊花
		hud.show();

		getData();

	}

	private void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_type = (TextView) findViewById(R.id.tv_type);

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

	private void getData() {
		JSONObject param = new JSONObject();
		try {
			param.put("userid", StaticParam.USER_ID);
			param.put("id", id);
		} catch (Exception e1) {
			return;
		}

		Call<String> call = RetrofitUtil.init(param, "toLeaveInfo");
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				//收到响应,停止刷新
				hud.dismiss();
				try {
					// A missing body makes body() null, so the dereference throws and lands in the
					// catch, which shows the error toast.
					JSONObject jsonObject = new JSONObject(response.body().toString());
					int errorCode = jsonObject.getInt("errorCode");
					if (errorCode == 0) {
						// Header fields come from result.examine; a missing key makes getString
						// throw before setBaseInfo runs, so no header text is shown.
						JSONObject jsonInfo = jsonObject.getJSONObject("result").getJSONObject("examine");
						leaveInfo = new LeaveInfo();
						leaveInfo.setName(jsonInfo.getString("user_name"));
						leaveInfo.setContent(jsonInfo.getString("title"));
						leaveInfo.setEndTime(jsonInfo.getString("end_time"));
						leaveInfo.setStartTime(jsonInfo.getString("start_time"));
						leaveInfo.setType(jsonInfo.getString("l_type_name"));

						setBaseInfo();

						Gson gson = new Gson();
						String dataList = jsonObject.getJSONObject("result").getJSONArray("examineList").toString();
						// Gson maps each element of result.examineList to a LeaveInfoApprove; the
						// TypeToken keeps the generic list type that a plain class literal would
						// lose.
						List<LeaveInfoApprove> list = gson.fromJson(dataList,
								new TypeToken<List<LeaveInfoApprove>>(){}.getType());
						// An empty approval list leaves mData and the adapter as they were, which
						// is empty on the first load.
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
			// Network or conversion failure hides the spinner but shows no message.
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				//失败，停止刷新
				hud.dismiss();
			}
		});

	}

	/**
	 * Runs only after every field was parsed, so leaveInfo is non-null here.
	 */
	private void setBaseInfo() {
		tv_name.setText(leaveInfo.getName());
		tv_reason.setText(leaveInfo.getContent());
		tv_type.setText(leaveInfo.getType());
		tv_start.setText(leaveInfo.getStartTime());
		tv_end.setText(leaveInfo.getEndTime());
	}
}
