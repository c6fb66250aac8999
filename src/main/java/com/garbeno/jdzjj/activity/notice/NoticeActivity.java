/*
 * Lists notices one page at a time from the getNoticeList service, filtered by the search text,
 * and opens NoticeInfoActivity with the tapped notice's fields. A reset in initLoadData clears the
 * list and adds a loading footer. A scroll to the last row then makes loadingData fetch the next
 * PER_NUMS rows on a worker thread, and handler turns the reply into NoticeItem objects on the
 * main thread. The worker hands the reply over through the jsonResult field and a message that
 * carries no data, so the handler reads whatever reply was stored last.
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

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.NoticeAdapter;
import com.garbeno.jdzjj.bean.NoticeItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告
 */
@SuppressLint("NewApi")
public class NoticeActivity extends Activity implements PopupWindow.OnDismissListener,
		View.OnClickListener {

	private EditText txt_search;
	private ImageButton back_btn, top_text;
	private TextView top_title;
	private MainActivity mactivity;
	/**
	 * Latest service reply; the worker thread writes it and handler reads it.
	 */
	private JSONObject jsonResult;
	private String methodStr;

	private int mPage = 1;

	private int doc_type = 1;
	/**
	 * Rows shown by the list. They are handed to the adapter and changed only on the main thread,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<NoticeItem> dlist = new ArrayList<NoticeItem>();
	private NoticeAdapter mAdapter;
	private Thread mThread;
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
		top_title.setText("通知公告");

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
					// title.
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
				localIntent.setClass(NoticeActivity.this,
						NoticeInfoActivity.class);
				// Fields go out under their JSON key names: getTime is sent as createtime and
				// getFlag as rec_flag.
				localIntent.putExtra("content", dlist.get(position).getContent());
				localIntent.putExtra("createtime", dlist.get(position).getTime());
				localIntent.putExtra("create_name",
						dlist.get(position).getCreate_name());
				localIntent.putExtra("id", dlist.get(position).getId());
				localIntent.putExtra("type", dlist.get(position).getType());
				localIntent.putExtra("title", dlist.get(position).getTitle());
				localIntent.putExtra("rec_flag", dlist.get(position).getFlag());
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
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The first reset adds the footer before setAdapter, which older Android versions require;
		// later resets swap in a fresh footer because the handler removes it after each reply.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new NoticeAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			// 首先移除底部view，在添加初始化底部view
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		// Rows are cleared here because the handler only ever appends.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	// 底部显示更多的View
	private LinearLayout mMoreLayout;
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

		// The one-argument call adds the footer as a selectable list item.
		mListView.addFooterView(mMoreLayout);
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
							param.put("userId", StaticParam.USER_ID);
							param.put("title", titleStr);
							// Stored before the message is sent, so the handler finds it in the
							// field when the message arrives.
							jsonResult = HttpComm.getData("getNoticeList",
									param);

							Message localMessage = new Message();
							localMessage.what = 1;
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
			if (msg.what != 1) {
				Toast.makeText(NoticeActivity.this, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e(NoticeActivity.this.getClass().getName(),
						"数据加载失败，请确保网络、服务正常！");
			} else {
				try {
					// errorCode must be the number 0. A reply without errorCode or result makes
					// getInt or getJSONArray throw a JSONException, which is logged.
					if (null != jsonResult
							&& jsonResult.getInt("errorCode") == 0) {
						JSONArray ja = jsonResult.getJSONArray("result");
						// Each item needs all seven string keys; getString throws on a missing
						// one, which ends the loop with earlier items already in dlist but skips
						// the adapter refresh.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							NoticeItem ni = new NoticeItem();
							ni.setContent(jo.getString("content"));
							ni.setFlag(jo.getString("rec_flag"));
							ni.setId(jo.getString("id"));
							ni.setTime(jo.getString("createtime"));
							ni.setTitle(jo.getString("title"));
							ni.setType(jo.getString("type"));
							ni.setCreate_name(jo.getString("create_name"));

							// Whether an item counts as already listed depends on NoticeItem's
							// equals.
							if (!dlist.contains(ni)) {
								dlist.add(ni);
							}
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
						// A non-zero errorCode or a null reply only removes the footer, leaving
						// rows and paging unchanged.
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloads from row 1 when coming back with rows already shown. On the first resume after
		// onCreate, dlist is still empty because the fetch is asynchronous, so no second load
		// starts.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
