/*
 * Shows a paged list of document search results, filtered by the title, time range, status and
 * reference fields from the starting intent and by a source chosen in a dialog. Paging runs
 * through the list's scroll listener. When the last row comes into view, loadingData starts one
 * background thread that sends a doDocSearch query for the rows from sRow onward. The main-thread
 * handler then appends the reply to dlist and advances sRow. Each reset clears dlist, rebuilds the
 * loading footer and bumps reloads, so replies to fetches started earlier are dropped.
 */
package com.garbeno.jdzjj.activity.file;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.document.DocumentInfoActivity;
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

@SuppressLint("NewApi")
public class FileSearchResultActivity extends Activity{

	private DocumentAdapter mAdapter;
	private ListView mListView;
    private ImageButton back_btn,top_text;
    private TextView top_title,listViewNullText,selectType;
    private EditText txt_search;
	private Context mContext;
	private Thread mThread;
	/** Counts the reloads, so that the reply of a fetch started before the last one is dropped. */
	private int reloads;
	private List<DocListItem>dlist=new ArrayList<DocListItem>();
	/**
	 * stauts picks how the handler parses a reply: "0" and "1" have their own field mappings, and
	 * any other value adds no rows. The other strings are sent unchanged as query fields.
	 */
	private String methodStr,titleStr="",s_time = "",e_time = "",stauts = "",docunoJgdz="";
	/**
	 * levelStr and levelId are parallel arrays. The dialog's chosen index picks both the label and
	 * the doc_source value, 1 or 2.
	 */
	private String [] levelStr ={"本级来文","上级来文"};
	private int [] levelId ={1,2};
	private int doc_source =1;
	/**
	 * Holds the first visible position at the moment the last fetch was triggered. -1 after a
	 * reset means the next scroll event always qualifies, and the handler scrolls back to this
	 * position after adding rows.
	 */
	private int mLastItem = -1;
	/**
	 * The 1-based first row of the next page to request. It stays -1 until initLoadData runs,
	 * which keeps scroll events from loading before then.
	 */
	private int sRow = -1;
	private LinearLayout mLoadLayout;
	private LinearLayout mMoreLayout;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Created on the main thread, so handleMessage runs there. This lets replies from the worker
	 * thread change dlist and the views without racing the UI.
	 */
	private Handler handler=new Handler(){
		@SuppressWarnings("static-access")
        @Override
		public void handleMessage(Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			if(msg.what ==1){
				// A reply whose reload count is older than the current one belongs to a list that
				// has since been cleared, so it is ignored.
				if (msg.arg1 != reloads)
					return;
				// Clearing the thread lets the next scroll to the bottom start another fetch.
				mThread = null;
				try {
					if(jsonResult !=null&&jsonResult.getInt("errorCode")==0){
						if(jsonResult.length()!=0){

							if(stauts.equals("0")){ 
								JSONArray j_ds=jsonResult.getJSONArray("result");			
								// A page shorter than PER_NUMS means the server has no more rows,
								// so the loading footer is taken away. For example, with PER_NUMS
								// at 20, a reply of 7 rows removes it.
								if(j_ds.length()<StaticParam.PER_NUMS){
									mListView.removeFooterView(mMoreLayout);}
								for(int i=0;i <j_ds.length();i++){
									JSONObject row=(JSONObject)j_ds.get(i);
									DocListItem item=new DocListItem();
									item.setId(row.getString("docuid"));
									item.setTitle(row.getString("title"));
									item.setType(row.getString("typeName"));	
		                            item.setYbid(row.getString("ybid"));
									item.setLzId("null");
									item.setContent(row.getString("fwdepartname")+"    "+row.getString("send_time")+"    "+row.getString("typeName"));
									// Rows that dlist already contains (by equals) are skipped, so
									// a repeated page adds nothing twice.
									if(!dlist.contains(item))dlist.add(item);	
								}
							} else if(stauts.equals("1")){

								JSONArray ja=jsonResult.getJSONArray("result");
								if(ja.length()<1000){
									mListView.removeFooterView(mMoreLayout);}
								for(int i=0;i <ja.length();i++){
									JSONObject row=(JSONObject)ja.get(i);
									DocListItem item=new DocListItem();
									item.setId(row.getString("docuid"));
									item.setTitle(row.getString("title"));
									// Rows for this status carry no type or ybid in the reply, so
									// the type gets a fixed label and ybid is left unset.
									item.setType("已办公文");
									item.setContent(row.getString("fwdepartname")+"    "+row.getString("bltime")+"    已办公文");
									if(!dlist.contains(item))dlist.add(item);	
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						// Keeps the view at the row the user was on when the fetch began, instead
						// of jumping after the adapter refreshes.
						mListView.setSelection(mLastItem);
						if(dlist.size() < 1){

							listViewNullText.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);

						}else{
						// sRow moves forward only when the list has rows. For example, with
						// PER_NUMS at 20, sRow goes from 1 to 21 after the first page.
						sRow = sRow + StaticParam.PER_NUMS;
						listViewNullText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						}

					}else{					
						// Reached when the reply is null, as the worker sends after an exception,
						// or when errorCode is not 0.
						mListView.removeFooterView(mMoreLayout);
					}				
				} catch (JSONException e) {

				}catch (Exception e) {

				}
			}else{
				Toast.makeText(FileSearchResultActivity.this, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(FileSearchResultActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}          
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(FileSearchResultActivity.this);
		this.setContentView(R.layout.activity_document_list_new);

		Bundle bundle = getIntent().getExtras();
		s_time = bundle.getString("s_time");
		e_time = bundle.getString("e_time");
		stauts = bundle.getString("stauts");
		titleStr = bundle.getString("title");
		docunoJgdz = bundle.getString("docunoJgdz");
		mContext=this;
		initView();
	}

	private void initView(){
		methodStr="getDsAndDbList";
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("公文搜索");
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener(){

			@Override
            public void onClick(View v) {
				FileSearchResultActivity.this.finish();
			}
		});
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		selectType = (TextView) findViewById(R.id.select);
		selectType.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {

				AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("选择来文种类")      
				.setSingleChoiceItems(levelStr, -1,
						new  DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,

							int which) {
						// which indexes both parallel arrays. The new source then resets the list
						// and reloads from row 1.
						doc_source=levelId[which];
						selectType.setText(levelStr[which]);	
						listViewNullText.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						initLoadDataForSearch();
						dialog.dismiss();
					}
				}      
						).create();
				dialog.show();
			}
		});

		txt_search = (EditText) findViewById(R.id.txt_search);
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// A search is triggered by Done, by Next, or by a hardware Enter key. The trimmed
				// text replaces the title filter taken from the intent.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null

						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId==EditorInfo.IME_ACTION_NEXT) {
					titleStr = txt_search.getText().toString().trim();
					listViewNullText.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FileSearchResultActivity.this,DocumentInfoActivity.class);
				// List positions match dlist indexes directly, because there are no header views
				// and the footer cannot be clicked.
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
				// Loads only when the first visible row has changed since the last trigger, and
				// only after a reset has set sRow.
				if(mLastItem != firstVisibleItem && sRow != -1){

					loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}

			}
		});

		// No fetch starts here. With dlist empty, the list holds only the footer, so on layout
		// firstVisibleItem 0 plus one visible item equals the total of 1, and the scroll listener
		// starts the first page.
		initLoadData();
	}

	private void initLoadData(){
		mLastItem = -1;	
		sRow =1;
		mThread = null;
		// Bumping reloads and clearing mThread lets a new fetch start at once, while any reply
		// still in flight is dropped by the handler.
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// The adapter wraps dlist itself, so later clears and appends only need
		// notifyDataSetChanged.
		if (mAdapter == null){
			initMoreLayout();
			mAdapter = new DocumentAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		}else{
			mListView.removeFooterView(mMoreLayout);	
			initMoreLayout();
		}
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}
	
	private void initLoadDataForSearch(){
		mLastItem = -1;
		sRow =1;
		mThread = null;
		reloads++;
		dlist.clear();
		mListView.removeFooterView(mMoreLayout);
		initMoreLayout();
		// Unlike initLoadData, this always builds and sets a fresh adapter over the same dlist.
		mAdapter = new DocumentAdapter(this, dlist);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	private void initMoreLayout(){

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

		// Passing false makes the footer unselectable, so clicks never reach the item listener
		// with a position past dlist.
		mListView.addFooterView(mMoreLayout, null, false);
	}

	private void loadingData(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True only when the last adapter row, the footer included, is on screen.
		if(firstVisibleItem + visibleItemCount == totalItemCount ){	
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// At most one request runs at a time, until the handler takes its reply; scroll events
			// during a load are ignored.
			if (mThread == null){
				final int reload = reloads;
				mThread = new Thread() {

					@Override
                    public void run() {
						try {
							JSONObject param=new JSONObject();
							param.put("sRow", sRow);
							// eRow is inclusive. For example, sRow 21 with PER_NUMS at 20 requests
							// rows 21 to 40.
							param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
							param.put("userid", StaticParam.USER_ID);
							param.put("depid", StaticParam.DEPT_ID);
							param.put("title", titleStr);
							param.put("startTime", s_time);
							param.put("endTime", e_time);
							param.put("stauts", stauts);
							param.put("doc_from", doc_source);
							param.put("docunoJgdz", docunoJgdz);

							// The result travels in the message, with the reload it was asked under.
							Message message = new Message();
							message.obj = HttpComm.getData("doDocSearch", param);
							System.out.println("搜索请求字段"+param.toString());
							message.what = 1;
							message.arg1 = reload;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed request still sends what 1 with a null obj. This way the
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
		// Returning to this screen with rows shown restarts from row 1, so the list is fetched
		// again. The first onResume finds dlist empty and skips this.
		if(!dlist.isEmpty()){
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}	
		super.onResume();
	}

}
