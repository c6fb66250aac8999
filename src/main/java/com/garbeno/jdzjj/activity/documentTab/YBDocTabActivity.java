/*
 * Shows a paged list of handled documents fetched from the server, filtered by source level and a
 * title keyword. A reset (initLoadData or initLoadDataForSearch) clears the list, rebuilds the
 * loading footer and bumps reloads. The next scroll callback that brings the footer into view runs
 * loadingData, which starts one background thread that posts the JSON reply to handler. handler
 * turns the result array into DocListItem rows, advances sRow by one page and removes the footer
 * once a short page arrives. mThread, sRow, mLastItem and reloads are the paging state these steps
 * share.
 */
package com.garbeno.jdzjj.activity.documentTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.DocumentAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已办公文列表activity
 * 
 */
public class YBDocTabActivity extends FragmentActivity implements OnClickListener {

	private Context mContext;
	private MainActivity mactivity;

	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	private DocumentAdapter mAdapter;
	private String methodStr/* 请求url方法头 */, titleStr/* 请求关键字 */;
	// 显示来文来源
	private String[] levelStr = { "本级来文", "上级来文" };
	/**
	 * levelId is indexed in parallel with levelStr, so the chosen dialog row maps to the doc_from
	 * value sent; picking "上级来文" (index 1) sends 2.
	 */
	private int[] levelId = { 1, 2 };
	private int doc_source = 1;// 默认这级来文

	// action
	private int mLastItem = -1, sRow = -1;// 滚动翻页时，当前页眉；查询起始值；初始化为-1防止开始请求
	private Thread mThread;// 网络线程
	/** Counts the reloads, so that the reply of a fetch started before the last one is dropped. */
	private int reloads;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	// element
	private TextView listViewNullText/* 空列表显示 */, selectType;// 选择来文种类
	private TextView txt_search;// 搜索数据
	private ListView mListView;
	private LinearLayout mMoreLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_tab_dsdoc);

		mactivity = new MainActivity();
		mContext = this;
		initView();
	}

	/**
	 * 实例化
	 */
	private void initView() {
		methodStr = "getDocYbList";
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		selectType = (TextView) findViewById(R.id.select);
		selectType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 leaves no row preselected; picking a row stores its source id and restarts
				// the list from the first page with the current keyword.
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("选择来文种类")
						.setSingleChoiceItems(levelStr, -1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										doc_source = levelId[which];
										selectType.setText(levelStr[which]);
										initLoadDataForSearch();
										dialog.dismiss();
									}
								}).create();
				dialog.show();
			}
		});
		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Done, Next or a hardware Enter all run the search; returning true marks the
				// action as handled.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					titleStr = txt_search.getText().toString().trim();
					// 搜索文件名称
					initLoadDataForSearch();
					return true;
				}
				return false;
			}
		});
		initListView();
	}

	/**
	 * 设置listview
	 */
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 页尾"载入中"不对应任何数据项
				if (position >= dlist.size())
					return;
				Intent intent = new Intent();
				intent.setClass(mContext, DocInfoMainActivity.class);
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid", dlist.get(position).getYbid());
				startActivity(intent);
			}

		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Called on every scroll step; only a change of the first visible row is passed on,
			// and only once a reset has set sRow.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mLastItem != firstVisibleItem) {
					if (sRow != -1) {// 当前不是最开始，已经有数据列表
						loadingData(view, firstVisibleItem, visibleItemCount,
								totalItemCount);
					}
				}
			} // end onScroll
		}); // 滚动监听控制上拉加载数据

		// 开始加载数据
		initLoadData();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 初始加载list数据
	 */
	private void initLoadData() {
		// Resets paging to row 1 and clears mThread so a fetch can start even while an older one
		// is still running; the reloads bump makes handler discard that older reply.
		mLastItem = -1;
		sRow = 1;
		mThread = null;
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// On the first call the footer is added before setAdapter, which older ListView versions
		// require; later calls swap in a fresh footer, removing the old one first so only one is
		// attached.
		if (mAdapter == null) {
			initMoreLayout();// 初始化页尾

			mAdapter = new DocumentAdapter(YBDocTabActivity.this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	/**
	 * 初始加载list数据
	 */
	private void initLoadDataForSearch() {
		// Same reset as initLoadData, but it builds a new adapter each time, so the new footer is
		// always added before that adapter is set.
		mLastItem = -1;
		sRow = 1;
		mThread = null;
		reloads++;
		dlist.clear();
		mListView.setVisibility(View.VISIBLE);
		mListView.removeFooterView(mMoreLayout);
		initMoreLayout();// 初始化页尾
		mAdapter = new DocumentAdapter(YBDocTabActivity.this, dlist);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	/**
	 * 初始化页尾加载更多
	 */
	private void initMoreLayout() {
		// A new footer view is built on every reset; mMoreLayout always refers to the one
		// currently attached, which handler removes when no more pages are expected.
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);// 横向排列

		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setPadding(0, 0, 15, 0);
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);

		TextView loadingText = new TextView(mContext);
		loadingText.setText("载入中...");
		mMoreLayout.addView(loadingText, mLoadingLayoutParams);
		mListView.addFooterView(mMoreLayout);// listview的页尾信息增加正在载入中
	}

	/**
	 * 监听加载更多时触发数据加载
	 */
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this holds when the footer row is in view.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) { // 最后一个项目始终为footerview
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;

			// Only one fetch runs at a time, until the handler takes its reply. Scroll callbacks that
			// arrive meanwhile are dropped, so a page is never requested twice.
			if (mThread == null) {
				// Captures the reload count at start; the reply carries it in arg1 for handler to
				// compare.
				final int reload = reloads;
				mThread = new Thread() { // 开线程去下载网络数据
					@Override
					public void run() {
						try {
							JSONObject jo = new JSONObject();
							// Rows are 1-based and inclusive: with a page size of 10 the first
							// request asks for rows 1 to 10, and the next, after handler adds a
							// page to sRow, rows 11 to 20. sRow, doc_source and titleStr are read
							// on this thread when it runs.
							jo.put("sRow", sRow);
							jo.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							jo.put("depid", StaticParam.DEPT_ID);
							jo.put("doc_from", doc_source);// 1本级来文 2上级来文
							if (methodStr.equals("getDocYbList"))
								jo.put("userId", StaticParam.USER_ID);
							else
								jo.put("userid", StaticParam.USER_ID);
							jo.put("title", titleStr);
							// The reply travels in the message, with the reload it was asked under.
							Message msg = new Message();
							msg.obj = HttpComm.getData(methodStr, jo);
							System.out.println(jo.toString());
							msg.what = 1;
							msg.arg1 = reload;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed request still posts what=1 with a null obj, so handler
							// clears mThread and removes the footer instead of leaving paging
							// waiting.
							handler.sendMessage(handler.obtainMessage(1, reload, 0));
						}
					}
				};
				mThread.start();
			}
		} // end if 滚动控制 拉动拖拽时候，安放按钮
	}

	/**
	 * 主线程
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is null when the thread's request failed.
			JSONObject jsonResult = (JSONObject) msg.obj;
			if (msg.what == 1) {// 成功
				// A reply from before the latest reset is dropped without touching mThread, which
				// may already belong to the newer fetch.
				if (msg.arg1 != reloads)
					return;
				mThread = null;
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						JSONObject tempObj = null;
						// 已办公文分页数据
						if (methodStr.equals("getDocYbList")) {
							JSONArray tempArray = jsonResult
									.getJSONArray("result");
							// A page shorter than PER_NUMS is the last one, so the footer is taken
							// away.
							if (tempArray.length() < StaticParam.PER_NUMS) // 小于这个返回数说明没超出数据量，取下来的就是所有的数据，以后不用再取了
								mListView.removeFooterView(mMoreLayout);
							for (int i = 0; i < tempArray.length(); i++) {
								tempObj = (JSONObject) tempArray.get(i);
								DocListItem di = new DocListItem();
								di.setId(tempObj.getString("docuid"));
								di.setTitle(tempObj.getString("title"));
								// For the attachment count below, an absent, null or empty value
								// gives 0; otherwise it is parsed as an int, and a non-numeric
								// value throws into the catch blocks below, leaving the rest of
								// the page unadded.
								di.setType("已办公文");
								// 判断是否带有附件
								if (tempObj.isNull("attatchNums")
										|| tempObj.getString("attatchNums") == null
										|| tempObj.getString("attatchNums")
												.equals(""))
									di.setHave_file(0);
								else
									di.setHave_file(Integer.parseInt(tempObj
											.getString("attatchNums")));
								// The subtitle joins the sending department, the handling time and
								// a fixed label, separated by four spaces.
								di.setContent(tempObj.getString("fwdepartname")
										+ "    " + tempObj.getString("bltime")
										+ "    " + "已办公文");
								// Skips an item already present as judged by DocListItem.equals.
								if (!dlist.contains(di))
									dlist.add(di);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Returns to the first visible row recorded when the fetch was triggered,
						// so the list does not jump after new rows are added.
						mListView.setSelection(mLastItem);
						// sRow only advances when at least one row is listed; an empty list shows
						// the empty-text view instead.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							sRow += StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					} else {
						// An error code or a null reply from a failed request removes the loading
						// footer.
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}

			} else {
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	@Override
	protected void onResume() {
		// Reloads from the first page on returning to this screen, e.g. after opening a document;
		// on the first resume after onCreate the list is still empty because the fetch is
		// asynchronous, so nothing is loaded twice.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();// 从后台返回时通知列表数据变化
		}
		super.onResume();
	}

}
