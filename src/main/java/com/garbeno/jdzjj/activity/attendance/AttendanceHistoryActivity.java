/*
 * Lists the signed-in user's attendance records for one month, shows that month in the title bar
 * and changes it through a date picker with the day column hidden. initView sets the current year
 * and month, wires the title and back button and builds the list; initLoadData then resets the
 * list, adds a loading footer and raises the reloads counter. Fetches run on a worker thread,
 * started either by the scroll listener once the end of the list is visible or by getData after a
 * month pick, and post the reply to handler tagged with the reloads value they started under.
 * handler replaces dlist with the reply's rows, removes the footer and toggles the empty-list
 * text, while mThread lets only one fetch run at a time.
 */
package com.garbeno.jdzjj.activity.attendance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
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
import com.garbeno.jdzjj.adapter.AttendHistoryAdapter;
import com.garbeno.jdzjj.bean.AttendHistory;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.NoticeListPopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤列表
 * 
 */
@SuppressLint("NewApi")
public class AttendanceHistoryActivity extends Activity implements
		PopupWindow.OnDismissListener, View.OnClickListener {
	@SuppressWarnings("unused")
	private MainActivity mactivity;
	// 考勤加载更多
	private LinearLayout mMoreLayout;
	private int mPage = 1;
	private int doc_type = 1;
	// 已加载更多的考勤数据
	private AttendHistoryAdapter mAdapter;
	private String methodStr;
	// 返回数据集对象
	private List<AttendHistory> dlist = new ArrayList<AttendHistory>();
	private ImageButton back_btn;
	private NoticeListPopupWindow docPopupWindow = null;
	private ImageButton top_text;
	private TextView top_title;
	private String titleStr = "";

	private TextView listViewNullText;
	@SuppressWarnings("unused")
	private ImageView mReLoadImageView;
	@SuppressWarnings("unused")
	private ProgressBar mPbLoading;
	private Thread mThread;
	/**
	 * Counter raised by initLoadData and by each month pick; every fetch copies it into arg1 so
	 * handler can tell replies for the current list from older ones.
	 */
	private int reloads;
	private ListView mListView;
	/**
	 * First visible position at the moment the list end was last reached, or -1 for none yet; a
	 * scroll callback with the same first position starts no fetch, and handler scrolls back to
	 * this position after a reply.
	 */
	private int mLastItem = -1;
	/**
	 * Stays -1 until initLoadData runs, which keeps the scroll listener from fetching before the
	 * adapter and footer exist; then it starts at 1 and grows by StaticParam.PER_NUMS after each
	 * non-empty reply, though only its -1 value is ever tested.
	 */
	private int sRow = -1;
	private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonResult = (JSONObject) msg.obj;
			// A reply of a fetch started before the last reload or month pick is dropped.
			if (msg.arg1 != reloads) {
				return;
			}
			switch (msg.what) {
			case 1:
				try {
					if (null != jsonResult) {
						int errorCode = jsonResult.getInt("errorCode");
						if (errorCode == 0) {
							// 已加载更多数据集
							JSONArray ja = jsonResult.getJSONArray("result");
							// The reply holds the whole month, so the list is replaced rather than
							// appended to; rows that dlist.contains already reports are skipped,
							// which rests on how AttendHistory defines equals.
							dlist.clear();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								AttendHistory ni = new AttendHistory();
								ni.setAttenddate(jo.getString("attenddate"));
								ni.setAttendtime(jo.getString("attendtime"));
								ni.setDepartname(jo.getString("departname"));
								ni.setUsername(jo.getString("username"));
								ni.setType(jo.getString("type"));
								if (!dlist.contains(ni)) {
									dlist.add(ni);
								}
							}
							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mLastItem);
							if (dlist.size() < 1) {
								listViewNullText.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							} else {
								// 每次加载完数据后累加记录数
								sRow += StaticParam.PER_NUMS;
								listViewNullText.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
							}
							// The footer is removed in every outcome except an exception, so a
							// failed reply also stops the loading indicator.
							mListView.removeFooterView(mMoreLayout);
						} else {
							mListView.removeFooterView(mMoreLayout);
						}
					} else {
						mListView.removeFooterView(mMoreLayout);
					}
				} catch (JSONException e) {
					Log.e("BaseFragment - Handler handler - JSONException",
							e.getLocalizedMessage());
				} catch (Exception e) {
				}
				break;
			// Reached only for message codes other than 1, which the fetch threads here never
			// send.
			default:
				Toast.makeText(AttendanceHistoryActivity.this,
						"数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
				Log.e(AttendanceHistoryActivity.this.getClass().getName(),
						"数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};

	private static final int DATE_START = 1;

	private int mYear;

	private int mMonth;

	private int mDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_attend_list);
		this.mactivity = new MainActivity();
		initView();
		initUI();
	}

	private void initView() {
		Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		mYear = dateAndTime.get(Calendar.YEAR);
		// Calendar months run 0 to 11; mMonth is kept 1 to 12 for the title and the request date,
		// and onCreateDialog subtracts 1 again for the picker.
		mMonth = dateAndTime.get(Calendar.MONTH) + 1;
		mDay = dateAndTime.get(Calendar.DAY_OF_MONTH);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(String.valueOf(mYear) + "年" + mMonth + "月");
		// The activity's managed dialog is built by onCreateDialog on the first showDialog call
		// and reused afterwards, so its starting month is the one current at that first call.
		top_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(DATE_START);
			}
		});
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Both tests must pass: sRow -1 means the list is not set up yet, and an unchanged
				// first position means this end-of-list state already started a fetch.
				if (mLastItem != firstVisibleItem && sRow != -1) {
					loadingData(view, firstVisibleItem, visibleItemCount,
							totalItemCount);
				}
			}
		});
		initLoadData();
	}

	@Override
	public void onClick(View arg0) {

	}

	private void initUI() {
		docPopupWindow = new NoticeListPopupWindow(this);
		docPopupWindow.setOnDismissListener(this);
	}

	@SuppressWarnings("unused")
	private void OnPopwindow() {
		if (docPopupWindow == null) {
			return;
		}
		int[] location = new int[2];
		View v = this.findViewById(R.id.top_text);
		if (v != null) {
			v.getLocationOnScreen(location);
		}
		docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		// Drops the popup below the top_text button, shifted 10 pixels to the right.
		docPopupWindow.showAsDropDown(v, 10, 0);
	}

	/**
	 * textview 点击事件
	 * 
	 * @param view
	 */
	public void OnclickTestListener(View view) {
		// Shows a toast naming the tapped popup row, then closes the popup whichever view was
		// tapped.
		switch (view.getId()) {
		case R.id.layoutSeclect1:
			Toast.makeText(AttendanceHistoryActivity.this, "待阅通知", Toast.LENGTH_SHORT)
					.show();
			break;
		case R.id.layoutSeclect2:
			Toast.makeText(AttendanceHistoryActivity.this, "已阅通知", Toast.LENGTH_SHORT)
					.show();
			break;
		}
		if (docPopupWindow != null) {
			docPopupWindow.dismiss();
		}
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * 考勤数据初次返回，构建考勤列表和加载数据
	 */
	private void initLoadData() {
		// Reset to -1 so the next scroll callback, whatever its first position, can start a fetch.
		mLastItem = -1;
		sRow = 1;
		// A fetch still running for the list before is forgotten, and its reply dropped.
		mThread = null;
		reloads++;
		listViewNullText.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		if (mAdapter == null) {
			// The first call builds the footer and the adapter over dlist; later calls remove the
			// old footer and add a fresh one, so only one loading footer stays attached.
			initMoreLayout();
			mAdapter = new AttendHistoryAdapter(this, dlist);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.removeFooterView(mMoreLayout);
			initMoreLayout();
		}

		// dlist is cleared in place and never reassigned, because the adapter was constructed with
		// this same list object.
		dlist.clear();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(1);
	}

	/**
	 * 初始化加载更多布局
	 */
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
		mListView.addFooterView(mMoreLayout);
	}

	/**
	 * 键下拉列表滑动判断是否加载数据
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	private void loadingData(final AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last visible row is the last row: with 12 rows plus the footer (13 in
		// all), first position 8 and 5 visible rows give 13, so a fetch is due.
		boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
		if (loadMore) {
			Log.d(this.toString(), "开线程去下载网络数据");
			mLastItem = firstVisibleItem;
			// While a fetch is still alive, further end-of-list callbacks start no new one.
			if (mThread == null || !mThread.isAlive()) {
				// Captured before the thread starts, so the reply is tagged with the list it was
				// requested for even if reloads moves on before it returns.
				final int reload = reloads;
				mThread = new Thread() {
					public void run() {
						try {
							String m = "";
							// Zero-pads the month so the date parameter reads year, dash,
							// two-digit month: month 3 gives "-03" and month 11 gives "-11".
							if ((mMonth) <= 9) {
								m = "0" + (mMonth);
							} else {
								m = String.valueOf(mMonth);
							}
							JSONObject param = new JSONObject();
							param.put("userid", StaticParam.USER_ID);
							param.put("date", mYear + "-" + m);
							Message localMessage = new Message();
							localMessage.obj = HttpComm.getData("getMyAttendData",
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

	@Override
	protected void onResume() {
		// Only a list that already holds rows is reloaded, so the first resume after onCreate
		// starts nothing extra; coming back to a filled list clears it and re-adds the loading
		// footer, leaving the next fetch to the scroll listener.
		if (!dlist.isEmpty()) {
			// 初始化列表信息
			initLoadData();
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_START:
			return new MonPickerDialog(this, mDateSetListener, mYear,
					mMonth - 1, mDay);
		default:
			return null;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			String m = "";
			if (monthOfYear <= 9) {
				mMonth = monthOfYear + 1;
				m = "0" + (mMonth);
			} else {
				mMonth = monthOfYear + 1;
				m = String.valueOf(mMonth);
			}
			String d = "";
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				d = "0" + (mDay);
			} else {
				mDay = dayOfMonth;
				d = String.valueOf(mDay);
			}
			mDay = dayOfMonth;
			top_title.setText(String.valueOf(mYear) + "年" + mMonth + "月");
			// The month picked forgets a fetch still running and the rows of the month before.
			mThread = null;
			reloads++;
			dlist.clear();
			mAdapter.notifyDataSetChanged();
			// getData fetches right away instead of waiting on the scroll listener, and it does
			// not re-add the loading footer.
			getData();
		}
	};
	
	private void getData() {
		// Its only caller has just set mThread to null, so this check passes on every month pick.
		if (mThread == null || !mThread.isAlive()) {
			final int reload = reloads;
			mThread = new Thread() {
				public void run() {
					try {
						String m = "";
						if ((mMonth) <= 9) {
							m = "0" + (mMonth);
						} else {
							m = String.valueOf(mMonth);
						}
						JSONObject param = new JSONObject();
						param.put("userid", StaticParam.USER_ID);
						param.put("date", mYear + "-" + m);
						Message localMessage = new Message();
						localMessage.obj = HttpComm.getData("getMyAttendData", param);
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
	
	public class MonPickerDialog extends DatePickerDialog {
		@SuppressLint("NewApi")
		public MonPickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			setTitle(year + "年" + (monthOfYear + 1) + "月");
			// The day column of the spinner picker; a calendar picker has none and stays whole.
			View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// Updates the title on every change, so it follows the year and the 1-based month
			// being picked.
			setTitle(year + "年" + (month + 1) + "月");
		}
	}
}
