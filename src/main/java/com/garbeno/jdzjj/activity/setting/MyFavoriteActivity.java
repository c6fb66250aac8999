/*
 * Lists the user's saved documents and lets them filter by title and open one. loadingData starts
 * a thread that sends getScList with the user and department ids, a row range of 0 to 10000 and
 * the title keyword; it stores the reply in jsonResult and posts message 1. On the main thread,
 * the handler clears dlist, refills it from three reply arrays, notifies the adapter and switches
 * between the list and the empty-list text. The search box reloads with a new keyword, a row tap
 * opens DocumentInfoActivity with that row's ids, and onResume reloads when the list already has
 * rows.
 */
package com.garbeno.jdzjj.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

/**
 * @ClassName: MyFavoriteActivity
 * @Description: 我的收藏详情页面
 * 
 */
@SuppressLint("NewApi")
public class MyFavoriteActivity extends Activity {

	// 公文列表适配器
	private DocumentAdapter mAdapter;
	// 顶部标题TextView
	private TextView top_title;
	private LinearLayout mLoadLayout;
	// 公文列表
	private ListView mListView;
	// 公文数据list
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	// 列表为空时候的提示
	private TextView listViewNullText;
	// 搜索输入框
	private EditText txt_search;
	// 开启获取数据的线程
	private Thread mThread;
	// json的Object对象
	private JSONObject jsonResult;
	//请求方法名字符串
	private String methodStr;
	//搜索的标题关键字
	private String titleStr="";
	// 顶部的返回按钮
	private ImageButton back_btn;
	// 顶部右侧按钮
	private ImageButton top_text;

	// 消息处理，处理返回的消息
	private Handler handler = new Handler() {
		// Only message 1 is parsed; any other code shows the failure toast. A null reply or a
		// nonzero errorCode leaves the list as it was and shows nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (jsonResult != null) {
						if(jsonResult.getInt("errorCode")==0){
							// 清空列表
							dlist.clear();	
							
							// All three arrays must be present. dlist is already cleared at this
							// point, so if one is missing, the JSONException catch redraws an
							// empty list.
							JSONObject jo = jsonResult.getJSONObject("result");
							JSONArray j_db = jo.getJSONArray("dbDocList");
							JSONArray j_yb = jo.getJSONArray("ybDocList");
							JSONArray j_dz = jo.getJSONArray("dzDocList");
							
							JSONObject row;
							DocListItem di;
							int db_num = j_db.length();
							int yb_num = j_yb.length();
							int dz_num = j_dz.length();
							
							// Rows from dbDocList also carry ybid and the literal string "null" as
							// lzId. Rows from the other two arrays leave those unset, and the item
							// click passes on whatever they hold.
							for (int i = 0; i < db_num; i++) {
								row = (JSONObject) j_db.get(i);
								di = new DocListItem();
								di.setId(row.getString("docuid"));
								di.setTitle(row.getString("title"));
								di.setType(row.getString("typeName"));
								di.setYbid(row.getString("ybid"));
								di.setLzId("null");
								// The subtitle joins department, time and type with four spaces,
								// giving for example "A    B    C".
								di.setContent(row.getString("fwdepartname")
										+ "    "
										+ row.getString("send_time")
										+ "    "
										+ row.getString("typeName"));
								// Whether an item counts as already present depends on
								// DocListItem's equals. A document repeated across the arrays is
								// kept once only if equals matches the copies.
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
							for (int i = 0; i < yb_num; i++) {
								row = (JSONObject) j_yb.get(i);
								di = new DocListItem();
								di.setId(row.getString("docuid"));
								di.setTitle(row.getString("title"));
								// ybDocList rows get a fixed type label and take their time from
								// bltime instead of send_time.
								di.setType("已办公文");
								di.setContent(row.getString("fwdepartname")
										+ "    "
										+ row.getString("bltime")
										+ "    "
										+ "已办公文");
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
							for (int i = 0; i < dz_num; i++) {
								row = (JSONObject) j_dz.get(i);
								di = new DocListItem();
								di.setId(row.getString("docuid"));
								di.setTitle(row.getString("title"));
								di.setType(row.getString("typeName"));
								// dzDocList rows take their time from swtime.
								di.setContent(row.getString("fwdepartname")
										+ "    "
										+ row.getString("swtime")
										+ "    "
										+ row.getString("typeName"));
								if (!dlist.contains(di)) {
									dlist.add(di);
								}
							}
							// dlist backs the adapter, so it is cleared and refilled only here on
							// the UI thread and then announced once (in the catch below when a row
							// fails to parse).
							mAdapter.notifyDataSetChanged();
							// An empty result hides the list and shows the empty text, undoing the
							// visibility the search handler set.
							if (dlist.size() < 1) {
								listViewNullText.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								listViewNullText.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (JSONException je) {
					Log.e("BaseFragment - Handler handler - JSONException",
							je.getLocalizedMessage());
					// The rows read so far are shown, with the failure.
					mAdapter.notifyDataSetChanged();
					Toast.makeText(MyFavoriteActivity.this,
							"数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}
				break;
			// Reached for any message code other than 1.
			default:
				Toast.makeText(MyFavoriteActivity.this,
						"数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(MyFavoriteActivity.this.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将该Activity添加到Activity集合中
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_document_list);

		// 初始化view
		initView();
	}

	private void initView() {
		methodStr = "getDsAndDbList";

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("我的收藏");

		// 隐藏顶部右侧按钮
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyFavoriteActivity.this.finish();
			}
		});

		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

		txt_search = (EditText) findViewById(R.id.txt_search);
		// Returning true for the handled actions tells the input method the action was consumed;
		// other keys return false and pass on.
		txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // 当actionId == IME_ACTION_DONE时触发
                        // 或者event.getKeyCode == ENTER时也触发
                        // 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        {
                        	// The trimmed keyword goes into titleStr, which the loading thread
                        	// reads when it builds the request.
                        	titleStr = txt_search.getText().toString().trim();
                			// The list is shown before loading starts; the handler hides it again
                			// if the new result is empty.
                			listViewNullText.setVisibility(View.GONE);
                			mListView.setVisibility(View.VISIBLE);
                			// 加载数据
                			loadingData();
                            return true;
                        }
                        return false;
                    }
                });
		
		initListView();
	}

	// 初始化ListView
	private void initListView() {
		mListView = (ListView) findViewById(R.id.listView_doc);
		// The adapter is given dlist, which the handler refills before calling
		// notifyDataSetChanged.
		mAdapter = new DocumentAdapter(this, dlist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				intent.setClass(MyFavoriteActivity.this, DocumentInfoActivity.class);

				// The extras come from dlist at the clicked position, so dlist must match the rows
				// the adapter shows.
				intent.putExtra("docuid", dlist.get(position).getId());
				intent.putExtra("type", dlist.get(position).getType());
				intent.putExtra("lzid", dlist.get(position).getLzId());
				intent.putExtra("ybid", dlist.get(position).getYbid());

				startActivity(intent);

			}
		});

		// 加载数据
		loadingData();
	}

	// 加载数据
	private void loadingData() {
		// 开启线程去取数据
		mThread = new Thread() {
			@Override
			public void run() {
				try {

					JSONObject param = new JSONObject();
					// Requests the row range 0 to 10000 in a single call.
					param.put("sRow", 0);
					param.put("eRow", 10000);
					param.put("userid", StaticParam.USER_ID);
					param.put("depid", StaticParam.DEPT_ID);
					// titleStr is empty until a search is made, so the first load sends an empty
					// title.
					param.put("title", titleStr);
					
					// Written on this background thread and read by the handler after message 1.
					// Overlapping loads share the field, so the handler reads whichever reply was
					// stored last.
					jsonResult = HttpComm.getData("getScList", param);

					Message message = new Message();

					message.what = 1;
					handler.sendMessage(message);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
	}

	@Override
	protected void onResume() {
		//开启线程去取数据
		if (dlist.isEmpty()) {
		} else {
			// Runs only when dlist already has rows. On the first resume, dlist is still empty
			// because the handler that fills it runs on the main thread only after the launch
			// callbacks return. Later resumes, such as coming back from a document, refresh the
			// list.
			loadingData();
			// Redraws the current rows at once; the reload redraws again when its reply arrives.
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
