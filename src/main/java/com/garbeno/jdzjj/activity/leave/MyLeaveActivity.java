/*
 * Lists the current user's own leave requests page by page. Reaching the end of the list starts a
 * worker thread that fetches the next rows from "myLeaveList", and a main-thread Handler turns the
 * reply into Leave items appended to dlist. The worker writes jsonResult before sending message 1,
 * and the handler reads it only after that message arrives. initLoadData resets paging, footer and
 * list; it runs from onCreate and again from each onResume, so returning from the add or detail
 * screens reloads from row 1.
 */
package com.garbeno.jdzjj.activity.leave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.leave.LeaveAdapter;
import com.garbeno.jdzjj.bean.Leave;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假
 *
 * notifyDataSetChanged  刷新控件 不生效的原因

     1. 请检查ListView 是否为ListActivity，不是的话，有可能因为设置ListView.setAdapter 无效 导致notifyDataSetChanged() 无法生效
     2. 当adapter需要刷新时，不管这adapter 是否已经创建，只需要执行 notifyDataSetChanged  ,不需要去设置 setAdapter();
     2. notifyDataSetChanged()之前 所有与ListView的交互都需要在主线程中执行，例如UI的变动，数据的变动等
     3. 使用 notifyDataSetChanged() 进行ListView 刷新 的时候，务必要保证  dataList 和setListData()  是同一个话objec；
 *
 */
public class MyLeaveActivity extends Activity {

	private JSONObject jsonResult;
	private TextView listViewNullText; // listview没数据时的提示
	private List<Leave> dlist = new ArrayList<Leave>();
	private Context mContext;
	private ListView mListView;
	private LeaveAdapter mAdapter;
	private Thread mThread;
	/**
	 * Compared with firstVisibleItem so scroll callbacks repeating the same position start no new
	 * load; -1 matches no real position, so the first callback after a reset passes.
	 */
	private int mLastItem = -1;// 记录上次加载时的首个可见项
	private ImageButton back_btn;
	/**
	 * 1-based first row of the next page; while it is -1, before initLoadData, scroll events are
	 * ignored.
	 */
	private int sRow = -1;
	private LinearLayout mMoreLayout;
	private TextView tv_add;

	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT); // 加载更多的layout

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_myleave);
		mContext = this;

		initView();
	}

	private void initView() {
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Users whose role equals one of these three strings get SaveLeaveLeaderActivity,
				// everyone else SaveLeaveActivity.
				if ("部门主管".equals(StaticParam.USER_ROLE)
						|| "局领导".equals(StaticParam.USER_ROLE)
						|| "镇领导".equals(StaticParam.USER_ROLE)){
					startActivity(new Intent(mContext, SaveLeaveLeaderActivity.class));
				}else {
					startActivity(new Intent(mContext, SaveLeaveActivity.class));
				}
			}
		});

		initListView();
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		// 添加 item 事件
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent localIntent = new Intent();
						localIntent.putExtra("id", dlist.get(position).getId());
						localIntent.setClass(mContext,
								LeaveInfoActivity.class);
						startActivity(localIntent);
					}
				});
		// 为listView注册监听器
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (mLastItem == firstVisibleItem) {
					return;
				}

				if (sRow == -1)
					return;

				loadingData(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		initLoadData();
	}

	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The first run creates the footer before setAdapter; later runs swap in a fresh footer,
		// because each finished load removes it.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new LeaveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}

		// Clearing in place keeps the adapter bound to the same list; the fetch itself comes from
		// the next onScroll callback.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);

	}

	// 为listView的footer添加内容
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.VERTICAL);
		ProgressBar _pb = new ProgressBar(mContext);
		_pb.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(_pb, mLoadingLayoutParams);

		TextView localTextView = new TextView(mContext);
		localTextView.setText("载入中...");
		mMoreLayout.addView(localTextView, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout, null, false);
	}

	/**
	 * 当最后一项可见时，开线程下载数据到dlist中
	 */
	private void loadingData(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		// Loads only when the last item, footer included, is visible: an empty list with its
		// footer gives first 0, visible 1, total 1, and 0 + 1 == 1.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// Only one request runs at a time; reaching the bottom while a thread is alive just
			// records mLastItem.
			if (mThread == null || !mThread.isAlive()) {
				this.mThread = new Thread() {
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// The range is inclusive: if PER_NUMS were 10, sRow 1 asks for rows 1
							// to 10 and the next page starts at 11.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid", StaticParam.USER_ID);
							param.put("type","1");

							// Blocking network call, hence the separate thread. If it throws, the
							// failure message is sent instead.
							jsonResult = HttpComm.getData("myLeaveList",param);

							Message localMessage = new Message();
							localMessage.what = 1;
							handler.sendMessage(localMessage);
						} catch (Exception localException) {
							localException.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				};
				mThread.start();
			}
		}
	}

	// 消息处理机制
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 0, sent by the worker on an exception, shows the failure toast and drops the
			// loading footer.
			if (msg.what != 1) {
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e("", "数据加载失败，请确保网络、服务正常！");
				mListView.removeFooterView(mMoreLayout);
				return;
			}
			try {
				if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
					JSONArray ja = jsonResult.getJSONArray("result");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Leave leave = new Leave();
						// id, create_time, title, status_name
						leave.setCreatetime(jo.getString("create_time"));
						leave.setId(jo.getInt("id"));
						leave.setReason(jo.getString("title"));
						leave.setState(jo.getString("status_name"));

						// 将本次查询结果与上次查询结果比对，如果有相同的，则不保存
						if (!dlist.contains(leave)) {
							dlist.add(leave);
						}
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mLastItem);
					// Empty after success shows the empty text and leaves sRow; otherwise sRow
					// advances even when this page added nothing.
					if (dlist.size() < 1) {
						listViewNullText.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						sRow += StaticParam.PER_NUMS;
						listViewNullText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
					mListView.removeFooterView(mMoreLayout);
				} else {
					mListView.removeFooterView(mMoreLayout);
				}
			} catch (JSONException e) {
			} catch (Exception ex) {
			}
		}
	};

	@Override
	protected void onResume() {
		initLoadData();
		mAdapter.notifyDataSetChanged();//刷新
		super.onResume();
	}
}
