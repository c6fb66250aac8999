/*
 * Shows a paged, searchable news list that loads further rows from the server ("getNewsList") as
 * the user scrolls to the bottom. initLoadData resets paging (sRow to 1, mLastItem to -1), bumps
 * the reloads counter, clears dlist and re-adds the "loading" footer. The scroll listener then
 * calls loadingData, which starts at most one background fetch at a time for the rows sRow to
 * sRow+PER_NUMS-1, filtered by titleStr. The handler drops replies tagged with an older reloads
 * value, appends the new News items, advances sRow and removes the footer. Tapping an item opens
 * NewsInfoActivity with that item's fields.
 */
package com.garbeno.jdzjj.activity.news;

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
import com.garbeno.jdzjj.adapter.NewsAdapter;
import com.garbeno.jdzjj.bean.News;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewsActivity extends Activity implements PopupWindow.OnDismissListener, View.OnClickListener{

	private TextView top_title;
	private EditText txt_search;
	private ListView mListView;
	private ProgressBar mPbLoading;
	private NewsAdapter mAdapter;
	private ImageButton top_text;
	private ImageButton back_btn;
	private ImageView mReLoadImageView;
	private TextView listViewNullText;

	private String methodStr;
	private MainActivity mactivity;
	
	private Thread mThread;
	
	private int mPage = 1, doc_type = 1;
	/**
	 * Generation counter, incremented by each initLoadData; every fetch thread captures it so the
	 * handler can tell whether the reply belongs to the current list.
	 */
	private int reloads;
	private List<News> dlist = new ArrayList<News>();

	private NoticeListPopupWindow docPopupWindow = null;

	private LinearLayout mMoreLayout;
	
	private String titleStr = "";
	/**
	 * mLastItem is the first visible position when the last fetch was triggered, or -1 after a
	 * reset; sRow is the 1-based first row of the next page, and its initial -1 blocks loading
	 * until initLoadData sets it to 1.
	 */
	private int mLastItem = -1, sRow = -1;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_news_list);
		mactivity = new MainActivity();
		initView();
		initUI();
	}

	private void initView() {
		// 标题显示
		top_title = (TextView) this.findViewById(R.id.top_title);
		top_title.setText("财政新闻");

		top_text = (ImageButton) this.findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		
		listViewNullText = (TextView) this.findViewById(R.id.listview_nulltext);

		txt_search = (EditText) this.findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {
				// Done, Next, or a hardware Enter key all submit the search; for IME actions event
				// may be null, hence the null check before reading its key code.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					// The new filter is stored before the reset, so the fetch for the first page
					// already uses it.
					titleStr = txt_search.getText().toString().trim();
					initLoadData();
					return true;
				}
				return false;
			}
		});

		// 进入前一页
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initListView();
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		
		// listview事件监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent localIntent = new Intent();
				localIntent.setClass(NewsActivity.this, NewsInfoActivity.class);
				// The footer was added as not selectable, so each clickable position here is an
				// index into dlist.
				localIntent.putExtra("content",dlist.get(position).getContent());
				localIntent.putExtra("createtime",dlist.get(position).getCreatetime());
				localIntent.putExtra("create_name",dlist.get(position).getUsername());
				localIntent.putExtra("create_depname",dlist.get(position).getDepartname());
				localIntent.putExtra("id",dlist.get(position).getId());
				localIntent.putExtra("type",dlist.get(position).getTypename());
				localIntent.putExtra("title",dlist.get(position).getTitle());
				startActivity(localIntent);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// sRow != -1 keeps scroll callbacks that arrive before the first reset from
				// loading; comparing with mLastItem stops repeated callbacks at the same position
				// from triggering again.
				if(mLastItem != firstVisibleItem && sRow != -1) {
					//开线程去下载网络数据
					loadingData(view,firstVisibleItem, visibleItemCount, totalItemCount);
				}
				
			}
		});

		// Runs after both listeners are attached, because loading is started by onScroll rather
		// than called directly.
		initLoadData();
	}

	@Override
	public void onClick(View arg0) {

	}

	private void initUI() {
		docPopupWindow = new NoticeListPopupWindow(this);
		docPopupWindow.setOnDismissListener(this);
	}

	private void OnPopwindow() {

		if (docPopupWindow == null)
			return;
		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if (v != null)
			v.getLocationOnScreen(location);
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		docPopupWindow.showAsDropDown(v, 10, 0);
	}

	/**
	 * Each of the two popup entries only shows a toast; the popup is then dismissed whichever view
	 * was clicked.
	 */
	public void OnclickTestListener(View view) {
		switch (view.getId()) {
		case R.id.layoutSeclect1:
			Toast.makeText(this, "待阅通知", Toast.LENGTH_SHORT).show();
			break;
		case R.id.layoutSeclect2:
			Toast.makeText(this, "已阅通知", Toast.LENGTH_SHORT).show();
			break;
		}

		if (docPopupWindow != null)
			docPopupWindow.dismiss();
	}

	@Override
	public void onDismiss() {

	}

	private void initLoadData() {
		
		// Resets to the first page so the next scroll to the bottom counts as new (mLastItem -1
		// never equals a real position).
		mLastItem = -1;
		sRow = 1;
		// A fetch still running for the list before is forgotten, and its reply dropped.
		mThread = null;
		// New generation number, captured by the next fetch thread and compared by the handler.
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
		// The first call creates the footer before setAdapter; later calls drop the old footer and
		// add a fresh one, because the handler removes the footer after each reply.
		if(null == mAdapter) {
			initMoreLayout();
			mAdapter = new NewsAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		
		// With dlist empty only the footer remains, so the first, visible and total counts meet
		// the bottom-of-list test and the first page is fetched.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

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
		mListView.addFooterView(mMoreLayout, null, false);
	}
	

	private void loadingData(AbsListView view, int firstVisibleItem ,int visibleItemCount, int totalItemCount) {

		// The total count includes the footer, so loading starts once the footer comes into view;
		// for example, first 10, visible 6 and total 16 means the last position, 15, is showing.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			
			mLastItem = firstVisibleItem;

			// At most one fetch runs at a time per reload; scrolls during a running fetch start nothing.
			if (mThread == null || !mThread.isAlive()) {
				// Captured as final so the reply carries the generation that was current when this
				// fetch started, not the one current when it finishes.
				final int reload = reloads;
				mThread = new Thread() {
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// Inclusive range of one page; if PER_NUMS were 10, sRow 1 would
							// request rows 1 to 10 and the next page would start at 11.
							param.put("eRow", sRow + StaticParam.PER_NUMS -1);
							param.put("title", titleStr);
							
							Message localMessage = new Message();
							// May be null; the handler then takes its else branch and only removes
							// the footer.
							localMessage.obj = HttpComm.getData("getNewsList", param);
							localMessage.what = 1;
							localMessage.arg1 = reload;
							handler.sendMessage(localMessage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mThread.start();
			}
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message message) {

			if (message.what == 1) {
				JSONObject jsonResult = (JSONObject) message.obj;
				// A reply of a fetch started before the last reload is dropped.
				if (message.arg1 != reloads) {
					return;
				}
				try {
					if (jsonResult != null&& jsonResult.getInt("errorCode") == 0) {

						JSONArray ja = jsonResult.getJSONArray("result");
						JSONObject jo;
						for (int i = 0; i < ja.length(); i++) {
							jo = ja.getJSONObject(i);
							News ni = new News();
							ni.setContent(jo.getString("content"));
							ni.setUsername(jo.getString("username"));
							ni.setDepartname(jo.getString("departname"));
							ni.setCreatetime(jo.getString("createtime"));
							ni.setTitle(jo.getString("title"));
							ni.setId(jo.getString("id"));
							ni.setTypename(jo.getString("typename"));
							// Duplicates are skipped as far as News.equals treats two items as
							// equal.
							if(!dlist.contains(ni)){
								dlist.add(ni);
							}
						}

						mAdapter.notifyDataSetChanged();
						// Scrolls back to where the fetch was triggered after the new rows are
						// added.
						mListView.setSelection(mLastItem);
						
						// An empty list after a reply shows the "no data" text; sRow advances only
						// while the list holds rows.
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							sRow += StaticParam.PER_NUMS;
							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// The footer is removed after every successful reply, whether or not new
						// rows arrived.
						mListView.removeFooterView(mMoreLayout); // 删除footer
					}  else {
						mListView.removeFooterView(mMoreLayout); // 删除footer
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException", e.getLocalizedMessage());
				}catch(Exception e){
				}
			} else {
				Toast.makeText(NewsActivity.this, "数据加载失败，请确保网络、服务正常！",	Toast.LENGTH_LONG).show();
				Log.e(NewsActivity.this.getClass().getName(),"数据加载失败，请确保网络、服务正常！");
			}
		};
	};


	@Override
	protected void onResume() {

		// Coming back to a list that had rows reloads it from page 1 with the current titleStr; an
		// empty list is left unchanged.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
}
