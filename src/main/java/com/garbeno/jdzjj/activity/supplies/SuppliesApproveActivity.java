/*
 * Shows a paged server list of consumable requests for the current user, filtered by status (1
 * pending, 2 passed, 3 rejected). initLoadData resets paging, bumps reloads, empties dlist and
 * re-adds a loading footer; the scroll listener then calls loadingData when the last row is
 * visible, which starts a single worker thread fetching rows sRow to sRow + PER_NUMS - 1. On the
 * main thread, handler drops replies tagged with an older reloads value, appends new items,
 * advances sRow and removes the footer. The popup menu changes status and reloads, and item clicks
 * open an approval screen for pending items or a detail screen otherwise.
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

public class SuppliesApproveActivity extends Activity implements PopupWindow.OnDismissListener {
	/**
	 * Sent to the server with each page request and also decides which screen an item click opens.
	 */
	private String status = "1"; // 1-待审批 2-已通过 3-已驳回
	private String method = "supplyExamineList"; // 服务器要调用的方法
	private Thread mThread;
	/** Counts the reloads; a page reply fetched for an earlier one is dropped. */
	private int reloads;
	private LinearLayout mMoreLayout; // 加载更多的布局
	/**
	 * First visible position when the last load began; onScroll loads again only after it changes,
	 * and handler scrolls back to it when a page arrives.
	 */
	private int mLastItem = -1; // 上次加载时的首个可见项
	/**
	 * 1-based start row of the next page, -1 until initLoadData runs so onScroll ignores early
	 * scrolls; with PER_NUMS = 10 the requests ask for rows 1..10, then 11..20.
	 */
	private int sRow = -1; // 每页的起始行

	/**
	 * Shared with the adapter and cleared in place, so the adapter always sees the same list
	 * object.
	 */
	private List<LeaveApprove> dlist = new ArrayList<>(); // 耗材审批列表
	private LeaveApproveAdapter mAdapter; // 适配器
	private LeavePopupWindow suppliesPopupWindow; // 菜单展示
	/**
	 * One params object reused for both children of every loading footer.
	 */
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	// 页面控制
	private Context mContext;
	private ImageButton back_btn; // 返回
	private ImageButton top_text; // 更多
	private TextView top_title; // 页面名称
	private TextView listViewNullText; // 空白文本
	private ListView mListView; // 列表对象


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_leaveapprove);

		mContext = this;
		initView(); // view界面初始化
		initUI(); // 弹出菜单初始化
	}

	/**
	 * view界面初始化
	 */
	private void initView() {
		// 标题定义
		top_title = (TextView) findViewById(R.id.top_title);
		// Matches the default status "1".
		top_title.setText("待审批");

		// 存在异常，提示内容
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

		// 返回事件
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 销毁页面
				finish();
			}
		});

		// 4个菜单选择按钮
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 打开快捷菜单
				OnPopwindow();
			}
		});

		// 界面列表展示&事件
		initListView();
	}

	/**
	 * 弹出菜单初始化
	 */
	private void initUI() {
		// 实例化PopupWindow
		suppliesPopupWindow = new LeavePopupWindow(this, false);
		suppliesPopupWindow.setOnDismissListener(this);
	}

	/**
	 * popup点击事件
	 */
	private void OnPopwindow() {
		if (suppliesPopupWindow == null) {
			return;
		}
		
		// 获取按钮在屏幕上的位置
		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null) {
			v.getLocationOnScreen(location);
		}

		suppliesPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Drops the menu below the button, shifted 10 pixels right.
		suppliesPopupWindow.showAsDropDown(v, 10, 0);
	}

	/**
	 * 右上角展开的按钮对应事件
	 * 
	 * @param view
	 */
	public void OnclickTestListener(View view) {
		switch (view.getId()) {
		// 待审批-未审批
		case R.id.layoutSeclect1: 
			top_title.setText("待审批");
			status = "1";
			break;

		// 已通过-通过
		case R.id.layoutSeclect2: 
			top_title.setText("已通过");
			status = "2";
			break;

		// 已驳回
		case R.id.layoutSeclect3: 
			top_title.setText("已驳回");
			status = "3";
			break;

		// 我的耗材申请
		case R.id.layoutSeclect4: 
			// Opens the user's own requests but keeps status unchanged, and the reload below still
			// runs.
			Intent localIntent = new Intent(mContext,MySuppliesActivity.class);
			startActivity(localIntent);
			break;

		default:
			break;
		}
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Every choice reloads from row 1 with the current status.
		initLoadData();

		//隐藏弹框
		if (suppliesPopupWindow != null) {
			suppliesPopupWindow.dismiss();
		}
	}

	/**
	 * 隐藏弹框
	 */
	@Override
	public void onDismiss() {
		if (suppliesPopupWindow != null) {
			suppliesPopupWindow.dismiss();
		}
	}

	/**
	 * 列表初始化及事件
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();

				// For pending items the approval screen gets the item id plus leaveId; for other
				// statuses the detail screen gets leaveId under the key id, replacing the value
				// put here.
				intent.putExtra("id", dlist.get(position).getId());
				if("1".equals(status)){
					intent.putExtra("id", dlist.get(position).getId());
					intent.setClass(mContext, SuppliesApproveInfoActivity.class);
					intent.putExtra("leaveId", dlist.get(position).getLeaveId());
				}else{
					intent.putExtra("id", dlist.get(position).getLeaveId());
					intent.setClass(mContext, SuppliesInfoActivity.class);
				}
				startActivity(intent);
			}
		});

		// 注册滑动事件 下拉加载下一屏
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 可见位置有变化且已初始化时
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		// 加载默认，首屏数据
		initLoadData();
	}

	/**
	 * 首次加载默认，首屏数据
	 */
	private void initLoadData() {
		mLastItem = -1;
		sRow = 1;
		// A fetch still running for the old list is forgotten, so that this list's own fetch
		// starts.
		mThread = null;
		// Page replies carry the reloads value of the load that started them, so bumping it makes
		// handler drop any reply from before this reset.
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		// On the first call the footer is added before setAdapter; later calls swap the old footer
		// for a new one so only one loading footer remains.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new LeaveApproveAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout); // 主要是底部刷新点在重用
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		// Setting the selection with an empty list triggers a scroll callback, which starts the
		// first page fetch.
		mListView.setSelection(1);
	}

	/**
	 * init加载等待
	 */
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

		// false keeps the footer from being selectable.
		mListView.addFooterView(mMoreLayout, null, false);
	}

	/**
	 * 加载更多数据
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fetches only when the last visible row is the last row, footer included; with 10 items
		// plus the footer, first 8 and 3 visible gives 11 = total.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// 启动线程去下载网络数据
			if (mThread == null || !mThread.isAlive()) {
				final int reload = reloads;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// eRow is the inclusive end row, so each request asks for PER_NUMS
							// rows.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid", StaticParam.USER_ID);
							param.put("status", status);
							Message localMessage = new Message();
							localMessage.obj = HttpComm.getData(method, param);
							localMessage.what = 1;
							localMessage.arg1 = reload;
							handler.sendMessage(localMessage);
						} catch (Exception localException) {
							localException.printStackTrace();
							// what 0 reaches the failure branch of handler, which shows a toast
							// and drops the footer.
							handler.sendEmptyMessage(0);
						}
					}
				};
				mThread.start();
			}
		}
	}

	/**
	 * 通过进程异步返回值，更新UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A page fetched before the latest reset has an older arg1 and is discarded.
				if (msg.arg1 != reloads) {
					return;
				}
				JSONObject jsonResult = (JSONObject) msg.obj;
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						JSONArray ja = jsonResult.getJSONArray("result");
						JSONObject jo;
						for (int i = 0; i < ja.length(); i++) {
							jo = ja.getJSONObject(i);
							LeaveApprove leaveApprove = new LeaveApprove();
							leaveApprove.setReason(jo.getString("supply"));
							leaveApprove.setId(jo.getInt("id"));
							leaveApprove.setCreatetime(jo.getString("create_time"));
							leaveApprove.setName(jo.getString("user_name"));
							leaveApprove.setLeaveId(jo.getInt("leave_id"));
							
							// Rows already present, as judged by LeaveApprove.equals, are not
							// added twice.
							if (!dlist.contains(leaveApprove)) {
								dlist.add(leaveApprove);
							}
						}

						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mLastItem); // 重置为刷新之前的位置
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							// sRow advances whenever the list holds any items, even if this page
							// added none.
							sRow = sRow + StaticParam.PER_NUMS; // 下一页起始行
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// The footer is removed after each successful reply and is added again
						// only by the next initLoadData.
						mListView.removeFooterView(mMoreLayout); // 取消加载更多
					} else { // 不正常的数据
						mListView.removeFooterView(mMoreLayout); // 取消加载更多
					}
				} catch (JSONException e) {
				} catch (Exception ex) {
				}
			} else {
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e("", "数据加载失败，请确保网络、服务正常！");
				mListView.removeFooterView(mMoreLayout);
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloads from row 1 only when the list already has items; the first onResume after
		// onCreate finds it empty and keeps the reset done in initListView.
		if (!dlist.isEmpty()) {
			initLoadData();// 重新加载数据
			mAdapter.notifyDataSetChanged(); // 刷新列表
		}
		super.onResume();
	}
}
