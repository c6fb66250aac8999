/*
 * Shows the current user's supply requests as a list that loads page by page as the user scrolls,
 * and opens a detail screen for a tapped row or a new-request form. initLoadData resets the paging
 * state, clears the rows and attaches a fresh loading footer. Reaching the end of the list calls
 * loadingData, which starts a worker thread that stores the server reply in jsonResult and signals
 * handler. On the main thread, handler appends the rows, advances sRow by one page and drops the
 * footer. onResume calls initLoadData again, so the list restarts from the first page whenever the
 * screen returns to the front.
 */
package com.garbeno.jdzjj.activity.supplies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MySuppliesActivity extends Activity {
	private Context mContext;
	private JSONObject jsonResult;
	private ListView mListView;
	private TextView listViewNullText;
	private List<Leave> dlist = new ArrayList<Leave>();
	private LeaveAdapter mAdapter;
	private LinearLayout mMoreLayout;
	/**
	 * First visible position when the last load was triggered; -1 after a reset, so the next
	 * scroll to the end always counts as new.
	 */
	private int mLastItem = -1;
	/**
	 * 1-based first row of the next page to request; it stays -1 until initLoadData runs, which
	 * keeps scroll events from loading anything before then.
	 */
	private int sRow = -1;
	/**
	 * Worker for the page in flight, kept so that a second fetch does not start while it is alive.
	 */
	private Thread mThread;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	private ImageButton back_btn;
	private TextView tv_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 将当前Activity加入容器中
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
			public void onClick(View arg0) {
				// The three leader roles get their own request form; every other role gets the
				// standard one.
				if("部门主管".equals(StaticParam.USER_ROLE) || "局领导".equals(StaticParam.USER_ROLE) || "镇领导".equals(StaticParam.USER_ROLE)){
					startActivity(new Intent(mContext, SaveSuppliesLeaderActivity.class));
				}else{
					startActivity(new Intent(mContext, SaveSuppliesActivity.class));
				}
			}
		});

		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("耗材管理");

		initListView();
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent localIntent = new Intent();
				// Position indexes dlist directly because the list has no header rows and the
				// loading footer cannot be clicked.
				localIntent.putExtra("id", dlist.get(position).getId());
				localIntent.setClass(mContext, SuppliesInfoActivity.class);
				startActivity(localIntent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Ignores repeated callbacks at the same first visible position and any scroll
				// that comes before paging has started.
				if ((mLastItem == firstVisibleItem) || (sRow == -1))
					return;
				loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		initLoadData();
	}

	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// On the first call the footer is added before setAdapter; on later calls the old footer
		// is detached and a new one attached. The rows are then cleared so that paging restarts
		// from row 1.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new LeaveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout); // 移除底部布局
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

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

	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row, footer included, is on screen, e.g. first 0 + 8 visible == 8
		// total.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// Only one fetch runs at a time. A scroll to the end while a thread is alive is
			// dropped, though mLastItem has already moved to that position.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// Asks for an inclusive range of one page: with PER_NUMS of 10 and
							// sRow 1 this is rows 1 to 10, then rows 11 to 20 once sRow advances.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid", StaticParam.USER_ID);
							jsonResult = HttpComm.getData("mySupplyList", param);
							Message localMessage = new Message();
							localMessage.what = 1;
							// The result travels in jsonResult and is read on the UI thread. An
							// exception sends the failure message instead.
							handler.sendMessage(localMessage);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
					}
				};
				mThread.start();
			}
		}
	}

	/**
	 * Runs on the main thread; what 1 means jsonResult holds the reply, and any other value takes
	 * the failure path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e("", "数据加载失败，请确保网络、服务正常！");
				mListView.removeFooterView(mMoreLayout);
			} else
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONArray ja = jsonResult.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Leave leave = new Leave();
							leave.setCreatetime(jo.getString("create_time"));
							leave.setId(jo.getInt("id"));
							leave.setReason(jo.getString("supply"));
							leave.setState(jo.getString("status_name"));
							// A row already held, as Leave.equals decides, is skipped, so a page
							// fetched twice does not duplicate entries.
							if (!dlist.contains(leave)) {
								dlist.add(leave);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Scrolls back to where loading began, so the appended rows appear below
						// it.
						mListView.setSelection(mLastItem);
						// sRow advances only when the list holds rows; an empty first page shows
						// the empty-state text instead.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							sRow = sRow + StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						mListView.removeFooterView(mMoreLayout); // 移除底部布局
					} else {
						mListView.removeFooterView(mMoreLayout); // 移除底部布局
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
		}
	};

	protected void onResume() {
		// Reloads from the first page each time the screen comes to the front, so a request added
		// on the form screen shows up on return.
		initLoadData();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

}
