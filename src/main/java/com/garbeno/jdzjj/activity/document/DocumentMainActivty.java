/*
 * Shows a paged list of official documents in one of three modes, each served by the server method
 * held in methodStr, filtered by title and by source level. Scrolling to the end of the list
 * starts a background thread that requests one page through HttpComm and posts the JSON reply to
 * the handler. The handler appends new rows to dlist, the list the adapter shows, and advances
 * sRow. Switching mode, searching, changing source, or resuming with rows shown resets paging and
 * bumps reloads, so a reply from an older request is dropped.
 */
package com.garbeno.jdzjj.activity.document;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.garbeno.jdzjj.view.DocListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DocumentMainActivty extends Activity implements PopupWindow.OnDismissListener{
	
	private MainActivity mactivity;
	private Context mContext;
	private ImageButton back_btn,top_text;
	private ListView mListView;
	private TextView selectType,listViewNullText,top_title;
	private Thread mThread;
	/** Counts the reloads, so that the reply of a fetch started before the last one is dropped. */
	private int reloads;
	private DocumentAdapter mAdapter;
	private int doc_type = 1;
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	private DocListPopupWindow docPopupWindow = null;
	private EditText txt_search;
	private Boolean sfy = false;
	/**
	 * 当前列表接口：待收公文 getDsAndDbList，已办公文 getDocYbList，待转公文 getDocDzList
	 * */
	private String methodStr;
	/**
	 * 搜索条件：标题
	 * */
	private String titleStr = "";
	/**
	 * 来文类型：本级：1，上级：2
	 * */
	private String levelStr[] = new String[] { "本级来文", "上级来文" };
	/**
	 * Parallel to levelStr: the chosen index picks both the label shown and the doc_source value
	 * sent as doc_from.
	 */
	private int levelId[] = new int[] { 1, 2 };
	/**
	 * Sent as doc_from in every request; it stays 1 until the source dialog picks another.
	 */
	private int doc_source = 1;

	// listView
	private LinearLayout mMoreLayout;
	/**
	 * First visible position when the current fetch began. The scroll listener skips a callback at
	 * the same position, and the handler scrolls back to it after appending; it is -1 after a
	 * reset.
	 */
	private int mLastItem = -1;
	/**
	 * First row of the next page, counted from 1. While it is -1 the scroll listener never
	 * fetches; initLoadData and initLoadDataForSearch set it to 1.
	 */
	private int sRow = -1;// 公文数据获取参数
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Null when the request threw in the worker; that case falls to the else branch below,
			// which removes the footer.
			JSONObject jsonResult = (JSONObject) msg.obj;
			if (msg.what == 1) {
				// A reply tagged with an older reload belongs to a list that has since been
				// cleared, so it is dropped; the reset has already cleared mThread.
				if (msg.arg1 != reloads)
					return;
				// Clearing the thread lets the next scroll to the end start another fetch.
				mThread = null;
				try {
					if (jsonResult != null
							&& jsonResult.getInt("errorCode") == 0) {
						if (methodStr.equals("getDsAndDbList") ) {
							JSONObject jo = jsonResult.getJSONObject("result");
							JSONArray dsList = jo.getJSONArray("dsDocList");
							JSONArray dbList = jo.getJSONArray("dbDocList");
							// This mode merges two arrays, so the loading footer goes only when
							// together they fall short of a page: with a page size of 10, 3 + 4 =
							// 7 rows removes it.
							if((dsList.length()+dbList.length()) < StaticParam.PER_NUMS){
								mListView.removeFooterView(mMoreLayout);
							}
							
							for (int i = 0; i < dsList.length(); i++) {
								JSONObject _perRow = (JSONObject) dsList.get(i);
								DocListItem di = new DocListItem();
								di.setId(_perRow.getString("docuid"));
								di.setTitle(_perRow.getString("title"));
								di.setType(_perRow.getString("typeName"));
								di.setLzId(_perRow.getString("lzid"));
								// The attachment count is parsed only when the field exists, isn't
								// JSON null and isn't empty, otherwise 0. A non-numeric value
								// throws, and the bare catch below ends this pass, keeping rows
								// added so far but skipping the refresh and the sRow advance.
								if(!_perRow.isNull("attatchNums")&&_perRow.getString("attatchNums")!=null&&!_perRow.getString("attatchNums").equals("")){
									di.setHave_file(Integer.parseInt(_perRow.getString("attatchNums")));
								}else{
									di.setHave_file(0);
								}
								
								
								// Subtitle of sending department, time and type joined by four
								// spaces; the time field differs per mode (send_time here, bltime
								// and swtime below).
								di.setContent(_perRow.getString("fwdepartname")
										+ "    " + _perRow.getString("send_time")
										+ "    " + _perRow.getString("typeName"));
								// Items already present, as judged by DocListItem's equals, are
								// skipped, so a page fetched twice doesn't repeat rows.
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
							for (int i = 0; i < dbList.length(); i++) {
								JSONObject _perRow = (JSONObject) dbList.get(i);
								DocListItem di = new DocListItem();
								di.setId(_perRow.getString("docuid"));
								di.setTitle(_perRow.getString("title"));
								di.setType(_perRow.getString("typeName"));
								di.setYbid(_perRow.getString("ybid"));
								if(!_perRow.isNull("attatchNums")&&_perRow.getString("attatchNums")!=null&&!_perRow.getString("attatchNums").equals("")){
									di.setHave_file(Integer.parseInt(_perRow.getString("attatchNums")));
								}else{
									di.setHave_file(0);
								}
								// Rows of the second array carry a ybid and get the literal text
								// "null" as lzid; both are passed on to the detail screen.
								di.setLzId("null");
								di.setContent(_perRow.getString("fwdepartname")
										+ "    " + _perRow.getString("send_time")
										+ "    " + _perRow.getString("typeName"));
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
						} else if (methodStr.equals("getDocYbList")) {
							JSONArray ja = jsonResult.getJSONArray("result");
							if (ja.length() < StaticParam.PER_NUMS) {
								mListView.removeFooterView(mMoreLayout);
							}
							for (int i = 0; i < ja.length(); i++) {
								JSONObject _perRow = (JSONObject) ja.get(i);
								DocListItem di = new DocListItem();
								di.setId(_perRow.getString("docuid"));
								di.setTitle(_perRow.getString("title"));
								// The done-list reply carries no type name, so a fixed label is
								// used for type and subtitle.
								di.setType("已办公文");
								if(!_perRow.isNull("attatchNums")&&_perRow.getString("attatchNums")!=null&&!_perRow.getString("attatchNums").equals("")){
									di.setHave_file(Integer.parseInt(_perRow.getString("attatchNums")));
								}else{
									di.setHave_file(0);
								}
							
								
								di.setContent(_perRow.getString("fwdepartname")
										+ "    " + _perRow.getString("bltime")
										+ "    " + "已办公文");
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
						}else if(methodStr.equals("getDocDzList")){
							JSONArray ja = jsonResult.getJSONArray("result");
							if (ja.length() < StaticParam.PER_NUMS) {
								mListView.removeFooterView(mMoreLayout);
							}
							for (int i = 0; i < ja.length(); i++) {
								JSONObject _perRow = (JSONObject) ja.get(i);
								DocListItem di = new DocListItem();
								di.setId(_perRow.getString("docuid"));
								di.setTitle(_perRow.getString("title"));
								di.setType(_perRow.getString("typeName"));
								if(!_perRow.isNull("attatchNums")&&_perRow.getString("attatchNums")!=null&&!_perRow.getString("attatchNums").equals("")){
									di.setHave_file(Integer.parseInt(_perRow.getString("attatchNums")));
								}else{
									di.setHave_file(0);
								}
								
								di.setContent(_perRow.getString("fwdepartname")
										+ "    " + _perRow.getString("swtime")
										+ "    " + _perRow.getString("typeName"));
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
						} 
						mAdapter.notifyDataSetChanged();
						// Returns to the row that was first visible when the fetch began, so
						// appending doesn't move the view.
						mListView.setSelection(mLastItem);
						if (dlist.size() < 1) {
							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
								// Advances one page whenever the list holds any row, even if this
								// reply added none: with a page size of 10, sRow 1 becomes 11, so
								// the next request asks for rows 11 to 20.
								sRow = sRow + StaticParam.PER_NUMS;

							listViewNullText.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					} else {
						// An error code or a missing reply removes the footer without advancing
						// sRow.
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
					Log.e("JSONException", e.getLocalizedMessage());
				} catch (Exception e) {

				}
			} else {
				// Reached only for a message other than what = 1. A request that throws in the
				// worker sends what = 1 without a reply.
				Toast.makeText(DocumentMainActivty.this,
						"数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(DocumentMainActivty.this.getClass().getName(),
						"数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_document_list_new);
		mactivity = new MainActivity();
		mContext = this;
		initView();
		initUI();
	}

	private void initView() {
		// The screen starts in pending mode; OnclickTestListener switches it.
		methodStr ="getDsAndDbList";
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("待收公文");
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnPopwindow();
			}
		});
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		selectType = (TextView) findViewById(R.id.select);
		selectType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("选择来文种类")
						.setSingleChoiceItems(levelStr, -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Choosing a source restarts the list from row 1, keeping
										// the current title filter.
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
				// Done, Next or an Enter key event each apply the trimmed text as the title filter
				// and reload; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					titleStr = txt_search.getText().toString().trim();
					initLoadDataForSearch();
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

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(DocumentMainActivty.this,
						DocumentInfoActivity.class);
				// The footer is added as non-selectable and there is no header, so the position
				// indexes dlist directly.
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid", dlist.get(position).getYbid());
				startActivity(intent);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skips repeated callbacks at the same first position and any callback before a
				// reset has set sRow.
				if (mLastItem == firstVisibleItem || sRow == -1) {
					return;
				} else {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		// This only resets state. The first page is requested by the scroll listener once the
		// empty list lays out with only its footer, which meets the end-of-list test.
		initLoadData();
	}
	
	private void initUI(){
		// sfy, true only for the role matched here, is passed to the popup.
		if(StaticParam.USER_ROLE.equals("公文收发员")){
			sfy = true;
		}else{
			sfy = false;
		}
		docPopupWindow = new DocListPopupWindow(this,sfy);
		docPopupWindow.setOnDismissListener(this);
	}
	
	/** 弹出下拉框 **/
	private void OnPopwindow() {
		if(docPopupWindow==null) return;
		int[] location = new int[2];
		View v = findViewById(R.id.top_text);
		if(v!=null) v.getLocationOnScreen(location);
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		docPopupWindow.showAsDropDown(v, 10, 0);
	}

	/** 下拉列表点击动作 **/
	public void OnclickTestListener(View view) {
		// An id not listed keeps the current mode but still reloads.
		switch (view.getId()) {
		case R.id.layoutSeclect1:
			top_title.setText("待收公文");
			methodStr ="getDsAndDbList";
			break;
		case R.id.layoutSeclect2:
			top_title.setText("已办公文");
			methodStr = "getDocYbList";
			break;
		case R.id.layoutSeclect3:
			top_title.setText("待转公文");
			methodStr = "getDocDzList";
			break;
		}
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		initLoadData();
		if(docPopupWindow!=null)
		{
			docPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		
	}
	
	/**
	 * 初始化数据加载
	 * */
	private void initLoadData() {
		// Bumping reloads makes any reply still in flight be ignored, and clearing mThread lets
		// the next scroll start a fetch at once.
		mLastItem = -1;
		sRow = 1;
		mThread = null;
		reloads++;
		// On the first call the footer is added before setAdapter; later calls swap in a fresh
		// footer for one the handler may have removed.
		if (mAdapter == null) {
			initMoreLayout();
			mAdapter = new DocumentAdapter(DocumentMainActivty.this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}
		// dlist is the same list the adapter holds, so clearing it and notifying empties the view.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	/**
	 * Same reset as initLoadData, but it also leaves the empty-text state and always builds a new
	 * adapter over dlist.
	 */
	private void initLoadDataForSearch() {
		mLastItem = -1;
		sRow = 1;
		mThread = null;
		reloads++;
		dlist.clear();
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		mListView.removeFooterView(mMoreLayout);
		initMoreLayout();
		mAdapter = new DocumentAdapter(DocumentMainActivty.this, dlist);
		mListView.setAdapter(mAdapter);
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
		TextView loadingText = new TextView(this);
		loadingText.setText("载入中...");
		mMoreLayout.addView(loadingText, mLoadingLayoutParams);
		// Added as non-selectable, so a tap on it doesn't reach the item click handler with a
		// position past dlist.
		mListView.addFooterView(mMoreLayout, null, false);
	}

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Acts only when the last visible row is the last row, which with the footer present means
		// the footer is on screen.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// At most one request runs at a time, until the handler takes its reply. A scroll
			// during a running fetch is ignored.
			if (mThread == null) {
				// Snapshot of reloads, returned in arg1 so the handler can tell a stale reply.
				final int reload = reloads;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject param = new JSONObject();
							// sRow, methodStr, titleStr and doc_source are read when the thread
							// runs, not when it was created.
							param.put("sRow", sRow);
							// The range is inclusive: sRow 1 with a page size of 10 asks for rows
							// 1 to 10.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("depid", StaticParam.DEPT_ID);
							param.put("doc_from", doc_source);
							// The done-list method takes the user id under the key userId, the
							// other two under userid.
							if(methodStr.equals("getDocYbList")){
								param.put("userId", StaticParam.USER_ID);
							}else{
								param.put("userid", StaticParam.USER_ID);
							}
							
							param.put("title", titleStr);
							// The reply travels in the message, with the reload it was asked under.
							Message message = new Message();
							message.obj = HttpComm.getData(methodStr, param);
							System.out.println(param.toString());
							message.what = 1;
							message.arg1 = reload;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed request still reports under what = 1 with no reply, so the
							// handler clears mThread and removes the footer.
							handler.sendMessage(handler.obtainMessage(1, reload, 0));
						}
					}
				};
				mThread.start();
			}
		}
	}

	@Override
	protected void onResume() {
		// Coming back with rows shown refetches from row 1. On the first resume after onCreate the
		// list is still empty, so this is skipped.
		if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
