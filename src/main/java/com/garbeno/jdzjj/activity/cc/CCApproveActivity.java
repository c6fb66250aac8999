/*
 * Shows a paged list of leave requests sent to the user as copies. A popup chooses among pending
 * (1), approved (2) and rejected (3), and each choice reloads the list. Reaching the bottom of the
 * list starts a worker thread that fetches the next PER_NUMS rows from leaveExamineList. handler
 * appends those rows on the main thread and moves sRow forward. The reloads counter tags each
 * fetch, so that a reply belonging to an earlier filter is thrown away. Clicking a row opens a
 * detail screen, and coming back reloads the list if it held any rows.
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.leave.LeaveApproveAdapter;
import com.garbeno.jdzjj.bean.LeaveApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.LeavePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCApproveActivity extends Activity implements PopupWindow.OnDismissListener {
	private Context mContext;
	/**
	 * Sent as the server's status filter; onItemClick also uses it to pick the detail screen.
	 */
	private String status = "1";
	private LeavePopupWindow leavePopupWindow;
	private TextView top_title, listViewNullText;
	private ImageButton back_btn,top_text;
	private ListView mListView;
	private LeaveApproveAdapter mAdapter;
	private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
	private LinearLayout mMoreLayout;
	private Thread mThread;
	/**
	 * The firstVisibleItem that last reached the bottom; handler scrolls back to it after
	 * appending.
	 */
	private int mLastItem = -1;
	/**
	 * First row (counting from 1) of the next page to ask for. It stays -1 until initLoadData sets
	 * it to 1, and until then onScroll starts no fetch.
	 */
	private int sRow = -1;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/** Counts the reloads; a page reply fetched for an earlier one is dropped. */
	private int reloads;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a worker exception sends a message other than 1. Removing the footer stops the
			// loading spinner.
			if (msg.what != 1) {
				String failureText = "数据加载失败，请确保网络、服务正常！";
				Toast.makeText(mContext, failureText, Toast.LENGTH_LONG).show();
				Log.e("", failureText);
				mListView.removeFooterView(mMoreLayout);
			} else {
				// A reply from before the latest initLoadData is dropped; for example, a fetch
				// tagged 2 that arrives after a reload to 3.
				if (msg.arg1 != reloads) {
					return;
				}
				JSONObject jsonResult = (JSONObject) msg.obj;
				try {
					if (null != jsonResult
							&& jsonResult.getInt("errorCode") == 0) {
						JSONArray array = jsonResult.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							LeaveApprove leaveApprove = new LeaveApprove();
							leaveApprove.setReason(json.getString("title"));
							leaveApprove.setId(json.getInt("id"));
							leaveApprove.setLeaveId(json.getInt("leave_id"));
							leaveApprove.setType(json.getString("l_type_name"));
							leaveApprove.setCreatetime(json.getString("create_time"));
							leaveApprove.setName(json.getString("user_name"));
							// Duplicate checks depend on LeaveApprove's equals.
							if (!dlist.contains(leaveApprove)) {
								dlist.add(leaveApprove);
							}
						}
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mLastItem);
						// With no rows at all, the empty-list text replaces the list.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							// Advances whenever dlist holds any rows, even if this page added
							// none. For example, with PER_NUMS 10, sRow goes from 1 to 11.
							sRow += StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// The footer is removed after every reply; only initLoadData adds a new
						// one.
						mListView.removeFooterView(mMoreLayout);
					} else {
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_leaveapprove);
		mContext = this;
		initView();
		initUI();
	}

	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("待审批");
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OnPopwindow();
			}
		});
		initListView();
	}

	private void initUI() {
		 boolean isLeader = false;
		leavePopupWindow = new LeavePopupWindow(this, isLeader);
		leavePopupWindow.setOnDismissListener(this);
	}

	private void OnPopwindow() {
		if (leavePopupWindow == null)
			return;
		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null) {
			v.getLocationOnScreen(location);
		}
		leavePopupWindow.setAnimationStyle(R.style.AnimationPreview);
		leavePopupWindow.showAsDropDown(v, 10, 0);
	}

	/**
	 * Sets the filter from the clicked popup row and then reloads. The fourth row opens
	 * MyCCActivity but still reloads with the same status.
	 */
	public void OnclickTestListener(View view) {
		switch (view.getId()) {
		case R.id.layoutSeclect1:
			top_title.setText("待审批");
			status = "1";
			break;
		case R.id.layoutSeclect2:
			top_title.setText("已通过");
			status = "2";
			break;
		case R.id.layoutSeclect3:
			top_title.setText("已驳回");
			status = "3";
			break;
		case R.id.layoutSeclect4:
			Intent intent = new Intent(mContext, MyCCActivity.class);
			startActivity(intent);
			break;
		}
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		initLoadData();
		if (leavePopupWindow != null) {
			leavePopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		if (leavePopupWindow != null) {
			leavePopupWindow.dismiss();
		}
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				Intent intent = new Intent();
				// Pending rows open the approval screen with the approval id and the leave id.
				// Other rows pass only the leave id, under the key "id".
				if ("1".equals(status)) {
					intent.putExtra("id", dlist.get(position).getId());
					intent.putExtra("leaveId", dlist.get(position).getLeaveId());
					intent.setClass(mContext, CCApproveInfoActivity.class);
				} else {
					intent.putExtra("id", dlist.get(position).getLeaveId());
					intent.setClass(mContext, CCInfoActivity.class);
				}
				CCApproveActivity.this.startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Needs both a new first row and a set sRow, so repeated callbacks at the same
				// position start nothing.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		// This only resets state; the first fetch comes from onScroll once the list with its
		// footer reports the bottom as visible.
		initLoadData();
	}

	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		// A fetch still running for the old list is forgotten, so that this list's own fetch
		// starts.
		mThread = null;
		// Changing the tag makes replies to any fetch started before this reload stale.
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new LeaveApproveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		// Clearing dlist before notifying keeps the adapter from drawing rows of the old filter.
		mListView.setSelection(1);
	}

	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.VERTICAL);
		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);
		TextView textView = new TextView(mContext);
		textView.setText("载入中...");
		mMoreLayout.addView(textView, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout, null, false);
	}

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The bottom is visible when the last visible index reaches the count. For example, first
		// 0 plus 5 visible against a total of 5 (4 rows plus footer) starts a fetch.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// Only one fetch per reload runs at a time; bottom hits while it is still alive are
			// dropped, though mLastItem is still updated.
			if (mThread == null || !mThread.isAlive()) {
				// Copied into a local so the reply carries the reload it was made for, even if
				// reloads changes meanwhile.
				final int reload = reloads;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// The end row is inclusive: sRow 11 with PER_NUMS 10 asks for rows 11
							// to 20.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid",StaticParam.USER_ID);
							param.put("status", status);
							param.put("type", "2");
							Message message = new Message();
							message.obj = HttpComm.getData("leaveExamineList", param);
							message.what = 1;
							message.arg1 = reload;
							handler.sendMessage(message);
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

	@Override
	protected void onResume() {
		// Refreshes after returning from a detail screen so approved or rejected items move lists.
		// An empty list is left as it is.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
