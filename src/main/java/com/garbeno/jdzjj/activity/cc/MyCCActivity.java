/*
 * Shows the current user's business-trip requests as a paged list fetched from the server. Each
 * time the screen starts or returns to the front, initLoadData resets paging to row 1, empties the
 * list and attaches a "loading" footer. A scroll that shows the last row then calls loadingData,
 * which fetches the next page on a background thread into jsonResult and posts message 1 (or 0 on
 * an exception) to handler. On the main thread, handler turns the result into Leave entries
 * appended to dlist, advances sRow one page and removes the footer.
 */
package com.garbeno.jdzjj.activity.cc;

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
 * 我的出差列表
 */
public class MyCCActivity extends Activity {

	private Context mContext;
	/**
	 * Backing list of the adapter; it is changed only on the main thread (initLoadData and
	 * handler), never by the fetch thread.
	 */
	private List<Leave> dlist = new ArrayList<Leave>();
	private LeaveAdapter mAdapter;
	private LinearLayout mMoreLayout;
	/**
	 * First visible position when the last load started; onScroll skips a new load while the
	 * position is unchanged, and the reset to -1 lets the next scroll load again.
	 */
	private int mLastItem = -1;
	private ListView mListView;
	/**
	 * Stays -1 until initLoadData sets it to 1, so scroll callbacks before that start no fetch.
	 */
	private int sRow = -1;// 开始查询行数
	/**
	 * Written by the fetch thread just before it posts message 1, and read by handler only after
	 * that message arrives.
	 */
	private JSONObject jsonResult;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private TextView top_title;
	private ImageButton back_btn;
	private TextView tv_add;
	private TextView listViewNullText;
	private Thread mThread;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_myleave);
		mContext = this;
		initView();
	}

	private void initView() {
		listViewNullText = (TextView)findViewById(R.id.listview_nulltext);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyCCActivity.this.finish();
			}
		});
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("出差管理");
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Users whose USER_ROLE equals one of the three leader role names get the leader
				// form; everyone else gets the ordinary form.
				if ("部门主管".equals(StaticParam.USER_ROLE) || "局领导".equals(StaticParam.USER_ROLE) || "镇领导".equals(StaticParam.USER_ROLE)) {
					startActivity(new Intent(mContext,SaveCCLeaderActivity.class));
				} else {
					startActivity(new Intent(mContext, SaveCCActivity.class));
				}
			}
		});
		initListView();
	}
	
	private void initListView(){
		mListView = (ListView)findViewById(R.id.listView_doc);
		// 绑定事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent localIntent = new Intent();
				// The position is used directly as the dlist index; the footer cannot be clicked
				// because it was added as not selectable.
				localIntent.putExtra("id", dlist.get(position).getId());
				localIntent.setClass(mContext, CCInfoActivity.class);
				startActivity(localIntent);
			}
		});
		// 绑定监听器
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Both checks must pass: paging must have been started, and the first visible row
				// must differ from the one at the last load.
				if ((mLastItem != firstVisibleItem) && (sRow != -1)) {
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		initLoadData();
	}
	
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The first time, the footer is added before setAdapter, which older ListView versions
		// require; later resets swap the old footer for a new one.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new LeaveAdapter(MyCCActivity.this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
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
	
	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		// Loads only when the last row is on screen, e.g. first 5 + visible 5 == total 10; an
		// empty list showing only its footer (0 + 1 == 1) also passes.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// At most one fetch runs at a time; scrolls during a running fetch start nothing.
			if ((mThread == null) || (!mThread.isAlive())) {
				mThread = new Thread() {
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// Requests one page of rows; with PER_NUMS of 10 and sRow 1 this asks
							// for rows 1 to 10.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid", StaticParam.USER_ID);
							param.put("type", "2");//2：出差
							jsonResult = HttpComm.getData("myLeaveList", param);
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
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					// A missing reply or a nonzero errorCode only removes the footer; a JSON error
					// ends handling with the footer still shown.
					if ((jsonResult != null) && (jsonResult.getInt("errorCode") == 0)) {
						JSONArray ja = jsonResult.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Leave data = new Leave();
							data.setCreatetime(jo.getString("create_time"));
							data.setId(jo.getInt("id"));
							data.setReason(jo.getString("title"));
							data.setState(jo.getString("status_name"));
							// Duplicates are judged by Leave.equals, so a page that repeats rows
							// adds only new entries.
							if (!dlist.contains(data)) {
								dlist.add(data);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Puts the list back at the position where loading started, so appended
						// rows do not make it jump.
						mListView.setSelection(mLastItem);
						// An empty result shows the empty-list text instead; sRow only advances
						// when there is at least one row, so the next request after the first page
						// starts at 1 + PER_NUMS.
						if(dlist.size()<1){
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							sRow = sRow + StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						mListView.removeFooterView(mMoreLayout);
					} else {
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			} else {
				// Message 0 comes from an exception in the fetch thread.
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e("", "数据加载失败，请确保网络、服务正常！");
				mListView.removeFooterView(mMoreLayout);
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Reloads from row 1 each time the screen comes to the front, so requests added in the
		// form screens show up on return.
		initLoadData();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
