/*
 * Lists meeting notices one page at a time from the getMeetNoticeList service, filtered by the
 * search box, and opens MeetInfoNoticeActivity for a tapped row. initLoadData resets paging and
 * puts a loading footer under the list. The scroll listener then calls loadingData whenever the
 * last row is visible, and loadingData fetches rows sRow to sRow+PER_NUMS-1 on a worker thread.
 * The reply comes back through handler on the main thread, where Gson parses it into MeetResult,
 * the rows go into dlist, sRow moves forward by PER_NUMS and the footer is removed. The reloads
 * counter ties each reply to the reset it was started under.
 */
package com.garbeno.jdzjj.activity.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.notice.MeetingNoticeAdapter;
import com.garbeno.jdzjj.bean.MeetResult;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会议列表
 */
@SuppressLint("NewApi")
public class MeetingNoticeActivity extends Activity implements PopupWindow.OnDismissListener,
		View.OnClickListener {

	private EditText txt_search;
	private ImageButton back_btn, top_text;
	private TextView top_title;
	private MainActivity mactivity;
	private String methodStr;

	public MeetingNoticeActivity() {
	}

	private int mPage = 1;

	private int doc_type = 1;
	/**
	 * Rows shown by the list. They are handed to the adapter and changed only on the main thread,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<MeetResult.Result> dlist = new ArrayList<MeetResult.Result>();
	private MeetingNoticeAdapter mAdapter;
	private Thread mThread;
	/**
	 * Number of list resets so far; initLoadData increments it, and each fetch captures the value
	 * it started with.
	 */
	private int reloads;
	private ListView mListView;
	private ProgressBar mPbLoading;
	private TextView listViewNullText;
	// 弹窗listView
	private NoticeListPopupWindow docPopupWindow = null;
	private ImageView mReLoadImageView;
	// 搜索输入的内容
	private String titleStr = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list);
		mactivity = new MainActivity();
		initView();
		initUI();
	}

	// 界面启用
	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("会议通知");

		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);

		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		txt_search = (EditText) findViewById(R.id.txt_search);

		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Search runs on IME Done or Next, or on a hardware Enter key; && binds tighter
				// than ||, so the key code is only read when event is not null.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					// 搜索框输入值
					titleStr = txt_search.getText().toString().trim();

					// Resets paging to row 1 so that the next fetch sends the new titleStr as
					// meet_name.
					initLoadData();
					return true;
				}
				return false;
			}
		});

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initListView();
	}

	// 加载listView
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent localIntent = new Intent();
				localIntent.setClass(MeetingNoticeActivity.this,
						MeetInfoNoticeActivity.class);
				// position indexes dlist directly because no header views are added and the footer
				// is not selectable.
				localIntent.putExtra("meet_name",dlist.get(position).getMeet_name());
				localIntent.putExtra("meet_content", dlist.get(position).getMeet_content());
				localIntent.putExtra("meet_time", dlist.get(position).getMeet_time());
				localIntent.putExtra("realname", dlist.get(position).getRealname());
				localIntent.putExtra("id", dlist.get(position).getId());
				localIntent.putExtra("feedback",dlist.get(position).getFeedback());
				localIntent.putExtra("message_id", dlist.get(position).getMessage_id());
				startActivity(localIntent);
			}
		});

		// 设置滚动的监听
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// mLastItem blocks a second fetch for the same scroll position, and sRow stays -1
				// until initLoadData first runs, so nothing is fetched before the list is set up.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		// Starts the first load indirectly: after the reset only the footer is in the list, so it
		// counts as the last visible row and onScroll calls loadingData.
		initLoadData();
	}

	@Override
	public void onClick(View v) {
	}

	private void initUI() {
		docPopupWindow = new NoticeListPopupWindow(this);
		docPopupWindow.setOnDismissListener(this);
		// 设置popup关闭监听
	}

	/**
	 * Shows the popup dropped down under the top_text button, 10 pixels right of its left edge.
	 */
	private void OnPopwindow() {
		if (docPopupWindow == null) {
			return;
		}

		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null) {
			v.getLocationOnScreen(location);
		}

		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		docPopupWindow.showAsDropDown(v, 10, 0);
	}

	/**
	 * Shows a toast for the popup row that was tapped, then closes the popup.
	 */
	public void OnclickTestListener(View v) {
		switch (v.getId()) {
		// 待审
		case R.id.layoutSeclect1:
			Toast.makeText(this, "待阅通知", Toast.LENGTH_SHORT).show();
			break;
		case R.id.layoutSeclect2:
			Toast.makeText(this, "已阅通知", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		if (docPopupWindow != null) {
			docPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// 弹窗关闭的监听
	}

	// 从第一条数据开始 清空list

	private void initLoadData() {
		// -1 matches no scroll position, so the next onScroll may fetch at once; sRow 1 makes the
		// next request start at the first row.
		mLastItem = -1;
		sRow = 1;
		// A fetch still running for the list before is forgotten, and its reply dropped.
		mThread = null;
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The first reset adds the footer before setAdapter, which older Android versions require;
		// later resets swap in a fresh footer because the handler removes it after each reply.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new MeetingNoticeAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			// 首先移除底部view，在添加初始化底部view
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	// 底部显示更多的View
	private LinearLayout mMoreLayout;
	/**
	 * One parameter set shared by both footer children, sizing each one to its content.
	 */
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	// 加载底部动画效果
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(this);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);

		TextView textView = new TextView(this);
		textView.setText("载入中...");
		mMoreLayout.addView(textView, mLoadingLayoutParams);

		// Added as not selectable, so taps on the footer never reach the item click listener.
		mListView.addFooterView(mMoreLayout, null, false);
	}

	/**
	 * First visible position when the last fetch was triggered, or -1 after a reset so that any
	 * position passes the check in onScroll.
	 */
	private int mLastItem = -1;
	/**
	 * 1-based index of the next row to request, or -1 before initLoadData first runs.
	 */
	private int sRow = -1;

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当滚动到底部的时候，开启线程去请求网络
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// 当线程为空，或者线程结束的时候开启新的线程
			if (mThread == null || !mThread.isAlive()) {
				final int reload = reloads;
				mThread = new Thread() {
					@Override
					public void run() {
						JSONObject param = new JSONObject();
						try {
							param.put("sRow", sRow);
							// eRow is inclusive. If PER_NUMS were 10, the first request would ask
							// for rows 1 to 10 and, after a successful reply, the next request for
							// rows 11 to 20.
							param.put("eRow", StaticParam.PER_NUMS + sRow - 1);
							param.put("user_id", StaticParam.USER_ID);
							param.put("meet_name", titleStr);
							// The reply travels in the message, tagged with the reload it was
							// started under, to the handler on the main thread.
							Message localMessage = new Message();
							localMessage.obj = HttpComm.getData("getMeetNoticeList",
									param);
							localMessage.what = 1;
							localMessage.arg1 = reload;
							handler.sendMessage(localMessage);
						} catch (Exception localException) {
							localException.printStackTrace();
						}
					}
				};
				mThread.start();
			}
		}
	}

	/**
	 * Created on the main thread, so replies are handled there and may touch the views and dlist.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			// A reply of a fetch started before the last reload is dropped.
			if (msg.arg1 != reloads) {
				return;
			}
			// A null reply shows the failure toast and leaves the list, the footer and paging as
			// they were.
			if (msg.what != 1 || jsonResult == null) {
				Toast.makeText(MeetingNoticeActivity.this, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e(MeetingNoticeActivity.this.getClass().getName(),
						"数据加载失败，请确保网络、服务正常！");
			} else {
				// Any exception thrown while parsing or applying the reply is caught and dropped
				// without telling the user.
				try {
					Gson gson = new Gson();
					MeetResult meetResult = gson.fromJson(jsonResult.toString(),
							new TypeToken<MeetResult>() {
							}
									.getType());
					// Only errorCode "0" counts as success; any other code just removes the
					// footer.
					if (null != meetResult.getErrorCode()
							&& "0".equals(meetResult.getErrorCode())) {
						List<MeetResult.Result> result = meetResult.getResult();
						// The first page replaces dlist rather than appending to it, so rows left
						// over from before the reset are dropped.
						if (sRow == 1) {
							dlist.clear();
							dlist.addAll(result);
						} else {
							dlist.addAll(result);
						}
						// 设置显示的item
						mAdapter.notifyDataSetChanged();
						// Brings the row that was first visible when the fetch was triggered back
						// to the top.
						mListView.setSelection(mLastItem);
						// An empty list shows the empty-list text instead. sRow advances whenever
						// dlist has rows, even if this page brought none.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							sRow = sRow + StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						mListView.removeFooterView(mMoreLayout);
					} else {
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloads from row 1 when coming back with rows already shown, such as after the detail
		// screen. On the first resume after onCreate, dlist is still empty because the fetch is
		// asynchronous, so no second load starts.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
