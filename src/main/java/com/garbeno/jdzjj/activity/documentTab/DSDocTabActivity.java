/*
 * Shows a paged, searchable list of documents fetched from the server, and opens a detail screen
 * when a row is tapped. Scrolling to the loading footer starts a worker thread that posts the
 * server's JSON for one page of rows to a Handler on the UI thread. The Handler turns the reply's
 * two arrays into list items, appends them and moves the start row on by one page. Changing the
 * search text or the document source resets paging through initLoadDataForSearch, while onResume
 * resets it through initLoadData. Each reset bumps a counter so that a reply from an earlier
 * request is dropped.
 */
package com.garbeno.jdzjj.activity.documentTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.DocumentAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state (sRow, mLastItem, mThread, reloads) is shared between the scroll listener, the
 * loader thread and the Handler.
 */
public class DSDocTabActivity extends FragmentActivity implements OnClickListener
{
    
	// 控件
	private ImageButton back_btn;
	private ImageButton top_text;
	private TextView txt_search;
	private ListView mListView;
	private TextView listViewNullText;// 当没有数据时listview显示的文字
	private LinearLayout mMoreLayout;
	private TextView selectType;
	
	/**
	 * Receives loader replies on the UI thread; created in initListView.
	 */
	private Handler handler;
    
    /**
     * Non-null while a fetch is outstanding, which blocks a second fetch from starting.
     */
    private Thread mThread;
    /** Counts the reloads, so that the reply of a fetch started before the last one is dropped. */
    private int reloads;
	private Context mContext;
	private MainActivity mactivity;
	
	private DocumentAdapter mAdapter;
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	
	private String docNO;
	private String title;
	private String time;
	private String content;
	private String docuID;
	private String isqbr;
	private String writeId;
	private String writePath;
	private String pubDept;
	String isFavorite="";
	private String type;
	private String ybid;
	/**
	 * Server method name; it selects both the request's user-id key and the reply parsing in the
	 * Handler.
	 */
	private String methodStr;
	
	private String gwBodyPath;
	private String gwBodyPrefix;
	/**
	 * Search keyword sent as the "title" parameter; it stays null until the first search.
	 */
	private String titleStr;
	
	private String dbType;
	
	/**
	 * Parallel to levelId: the dialog choice at index i shows levelStr[i] and sends levelId[i] as
	 * doc_from.
	 */
	private String[] levelStr = { "本级来文", "上级来文" };
	private int doc_source = 1;// 查询文件的类型---来源于上级或者本级
	private int[] levelId = new int[] { 1, 2 };
	
	/**
	 * Reset to -1 so the first onScroll, at item 0, always differs from it and can trigger a load.
	 */
	private int mLastItem = -1;// 上一次触发加载时第一个可见item的下标
	/**
	 * -1 keeps the scroll listener idle until initLoadData sets it to 1; the value is 1-based.
	 */
	private int sRow = -1;// 读取公文的起始行
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    /**
     * 下面为数据库控制变量
     */
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;
	private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 添加退出的Activity */
		ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_tab_dsdoc);
        mContext = this;
		// 创建一个HUD
		hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        //获得数据库变量
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();
        initView();
    }
    private void initView() {
    	// Only method set in this activity, so replies are always parsed as the ds/db pair.
    	methodStr="getDsAndDbList";
    	// 找到系统控件
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		
		selectType = (TextView) findViewById(R.id.select);
		selectType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("选择来文种类")
						.setSingleChoiceItems(levelStr, -1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The same index is used for both arrays, so the label and
										// the source id stay in step.
										doc_source = levelId[which];
										selectType.setText(levelStr[which]);
										initLoadDataForSearch();
										dialog.dismiss();
									}
								}).create();
				dialog.show();
				}
		});
		
		txt_search=(EditText) findViewById(R.id.txt_search);
		
		txt_search.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts the keyboard's Done or Next action as well as a hardware Enter key.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| actionId == EditorInfo.IME_ACTION_NEXT) {

					titleStr = txt_search.getText().toString().trim(); //关键字
					//读取数据
					initLoadDataForSearch();
					return true;
				}
				return false;
			}
		});
		
		initListView();
	} 

	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();

				intent.setClass(DSDocTabActivity.this, DocInfoMainActivity.class);

				/* 把所有的信息封装在Intent中传送下去 */
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid", dlist.get(position).getYbid());
				
				/* 启动一个新的Activity */
				startActivity(intent);
											}
										});
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skips repeated callbacks for the same first row, and all callbacks before paging
				// has been set up.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});

		initLoadData();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject jsonResult = (JSONObject) msg.obj;
				switch (msg.what) {
					// 请求反映正常 返回数据
					case 1:
						// A reply tagged with an older reload count belongs to a list that has
						// since been cleared, so it is ignored.
						if (msg.arg1 != reloads)
							break;
						// Clearing this lets the next scroll to the bottom start the following
						// page.
						mThread = null;
						try {
							if(null!=jsonResult&&jsonResult.getInt("errorCode")==0){
								//读取数据
								if (methodStr.equals("getDsAndDbList")) {
									JSONObject jo = jsonResult.getJSONObject("result");
									JSONArray dsList = jo.getJSONArray("dsDocList");
									JSONArray dbList = jo.getJSONArray("dbDocList");
									
									// A page shorter than PER_NUMS is the last one, so the loading
									// footer is taken away.
									if(dsList.length()+dbList.length()<StaticParam.PER_NUMS)
										mListView.removeFooterView(mMoreLayout);
									for (int i = 0; i < dsList.length(); i++) {
										JSONObject _perRow = (JSONObject) dsList.get(i);
										DocListItem di=new DocListItem();
										di.setId(_perRow.getString("docuid"));	//公文的id
										di.setTitle(_perRow.getString("title")); 	//标题
										di.setType(_perRow.getString("typeName"));
										di.setLzId(_perRow.getString("lzid"));
										
										// A missing, null or empty attachment count is stored as
										// 0.
										if (!_perRow.isNull("attatchNums")
												&& _perRow.getString("attatchNums") != null
												&& !_perRow.getString("attatchNums").equals("")) {
											di.setHave_file(Integer.parseInt(_perRow
													.getString("attatchNums")));
										} else {
											di.setHave_file(0);
										}
										
										// The subtitle joins sending department, send time and
										// type name, separated by four spaces.
										di.setContent(
												_perRow.getString("fwdepartname")+"    "+
												_perRow.getString("send_time")+"    "+
												_perRow.getString("typeName"));
										// contains uses DocListItem.equals, so a row equal to one
										// already listed is not added twice.
										if(!dlist.contains(di)){
											dlist.add(di);
										}
									}
									
									for (int i = 0; i<dbList.length(); i++) {
										JSONObject _perRow = (JSONObject) dbList.get(i);
										DocListItem di=new DocListItem();
										di.setId(_perRow.getString("docuid"));	//公文的id
										di.setTitle(_perRow.getString("title")); 	//标题
										di.setType(_perRow.getString("typeName"));
										di.setYbid(_perRow.getString("ybid"));
										
										if (!_perRow.isNull("attatchNums")
												&& _perRow.getString("attatchNums") != null
												&& !_perRow.getString("attatchNums").equals("")) {
											di.setHave_file(Integer.parseInt(_perRow
													.getString("attatchNums")));
										} else {
											di.setHave_file(0);
										}
										
										// Stored as the literal text "null", which is what the
										// detail screen receives as lzid for these rows.
										di.setLzId("null");	//这类条目没有lzid
										
										di.setContent(
												_perRow.getString("fwdepartname")+"    "+
												_perRow.getString("send_time")+"    "+
												_perRow.getString("typeName"));
										if(!dlist.contains(di)){
											dlist.add(di);
										}
									}
								}
								mAdapter.notifyDataSetChanged();
								// Scrolls back to the row that was first visible when this load
								// was triggered.
								mListView.setSelection(mLastItem);
								if (dlist.size() < 1) {
									// 当listview没有数据时显示
									listViewNullText.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}else{
									// 下一页的起始行
									sRow = sRow + StaticParam.PER_NUMS;
									listViewNullText.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
								}
							}else{
								// 移除底部的布局View
								mListView.removeFooterView(mMoreLayout);
							}

						} catch (JSONException e) {
						} catch (Exception e) {
						}
						break;
					default:
						// Any message code other than 1 reports a load failure.
						Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
						Log.e(mContext.getClass().getName(),
								"数据加载失败，请确保网络、服务正常！");
						break;
				}
			}
		};
	}
	
	private void initLoadData() {
		mLastItem = -1;
		// Paging restarts at row 1; the first fetch waits for the next scroll callback.
		sRow = 1;
		mThread = null;
		// Invalidates any reply still in flight from before this reset.
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		// The first call adds the footer before setAdapter, as older ListView versions require
		// footers to be added first.
		if (mAdapter == null) {
				// 加入上拉加载layout
				initMoreLayout();
			mAdapter = new DocumentAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			// Replaces the footer so exactly one is attached, even if an earlier short page
			// removed it.
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();

		}

		// Clears the list the adapter shares, then tells the adapter so it redraws empty.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
    
    /**
     * Unlike initLoadData, builds a fresh adapter over dlist each time, replacing the one the list
     * held.
     */
    private void initLoadDataForSearch() {
		mLastItem = -1;
		sRow = 1;
		mThread = null;
		reloads++;

		dlist.clear();
		mListView.setVisibility(View.VISIBLE);
		mListView.removeFooterView(mMoreLayout);
		initMoreLayout();
		mAdapter = new DocumentAdapter(this, dlist);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
	
	private void initMoreLayout() {
		mMoreLayout = new LinearLayout(mContext);
		mMoreLayout.setMinimumHeight(60);
		mMoreLayout.setGravity(Gravity.CENTER);
		mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setPadding(0, 0, 15, 0);
		// Spinner and "loading" text side by side, centred in a bar at least 60 px tall.
		mMoreLayout.addView(progressBar, mLoadingLayoutParams);
		TextView loadingText = new TextView(mContext);
		loadingText.setText("载入中...");
		mMoreLayout.addView(loadingText, mLoadingLayoutParams);
		// Not selectable, so tapping the footer never reaches the item click handler.
		mListView.addFooterView(mMoreLayout, null, false);
	}
	
	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the last row, which counts the loading footer. Only
		// one request runs at a time, until the handler takes its reply, so extra scroll events
		// during a load are dropped.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			Log.d(this.toString(), "开线程去下载网络数据");
			// Recorded so the Handler can restore this scroll position after appending rows.
			mLastItem = firstVisibleItem;
			if (mThread == null) {
				// Snapshot of the reset counter, sent back so the Handler can tell whether this
				// reply is still current.
				final int reload = reloads;
				mThread = new Thread() {
					@Override
					public void run() {
						try {
							JSONObject param = new JSONObject();
							param.put("sRow", sRow);
							// The end row is inclusive: sRow 1 with PER_NUMS of 10 gives eRow 10.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("depid", StaticParam.DEPT_ID);
							param.put("doc_from", doc_source);
							// The user-id key is spelled "userId" for getDocYbList and "userid"
							// for every other method.
							if(methodStr.equals("getDocYbList")){
								param.put("userId", StaticParam.USER_ID);
							}else{
								param.put("userid", StaticParam.USER_ID);
							}
							param.put("title", titleStr);
							
							// 下载网络数据
							Message message = new Message();
							// Blocking network call, made here on the worker thread rather than
							// the UI thread.
							message.obj = HttpComm.getData(methodStr, param);
							System.out.println(param.toString());
							message.what = 1;
							message.arg1 = reload;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							// On failure it still sends code 1 with the snapshot, so mThread is
							// cleared and the footer removed.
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
    	// Reloads only when rows are already shown, such as when returning from the detail screen;
    	// the first resume after onCreate finds the list empty.
    	if (!dlist.isEmpty()) {
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
    	super.onResume();
    }
    
	@Override
	public void onClick(View v) {
	}
	
}
