/*
 * Shows the work-log entries for one month, under the name in StaticParam.USER_NAME, and lets the
 * user step to the previous or next month or pick a month in a date dialog. Each month change
 * writes a "yyyy-MM" string into time, stores the same month as a yyyymm integer in
 * StaticParam.LogTime, clears mEntityList and calls loadingData, which fetches on a background
 * thread and keeps the reply in jsonResult. The worker then messages handler on the main thread,
 * which parses the reply into mEntityList, installs a new LogListAdapter and dismisses the
 * progress dialog shown before the load. The previous/next buttons read the current month back
 * from StaticParam.LogTime, so it must hold a six-digit yyyymm value first; setDateTime sets it
 * during onCreate.
 */
package com.garbeno.jdzjj.activity.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.LogListAdapter;
import com.garbeno.jdzjj.bean.LogList;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogListActivity extends Activity {

	private Context mContext;
	private ProgressDialog progressDialog = null;

	private TextView tv_log_time; // 显示时间
	private TextView tv_log_back;
	private TextView tv_log_go;
	private ImageButton log_go;
	private ImageButton log_back;
	private CustomerDatePickerDialog dialog = null;
	private DatePicker mDatePicker;
	/**
	 * Year and zero-based month the picker dialog opens on; onDateChanged updates them, so the
	 * dialog reopens on the last month scrolled to.
	 */
	private int m_year;
	private int m_month;
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Unlike m_month, mMonth is one-based once setDateTime has run.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private List<LogList> mEntityList = new ArrayList<LogList>();
	private LogListAdapter mListViewAdapter;
	private int datetime;
	/**
	 * Month sent to the server as daily_month, in "yyyy-MM" form such as "2024-03"; it must be set
	 * before each loadingData call.
	 */
	private String time;
	private ImageButton ib_back;
	/**
	 * Written by the loader thread and read by handler only after the thread posts its message.
	 */
	private JSONObject jsonResult;
	private Calendar mCalendar = null;

	private TextView tv_add;
	private Button btn_log_st;

	ListView listView; // list视图

	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mContext = this;
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loglist);
		mCalendar = Calendar.getInstance();
		getDate(); // 获取当前时间，整型

		TextView log_text_name = (TextView) findViewById(R.id.log_text_name);
		log_text_name.setText(StaticParam.USER_NAME);

		super.onCreate(savedInstanceState);
		// Blocks the screen until handler dismisses it on either the success or the failure
		// message.
		progressDialog = ProgressDialog.show(mContext, "请稍等...", "信息加载中...",
				true, false);

		tv_log_time = (TextView) findViewById(R.id.log_person_time);
		tv_log_back = (TextView) findViewById(R.id.log_mon_back);
		tv_log_go = (TextView) findViewById(R.id.log_mon_go);
		log_go = (ImageButton) findViewById(R.id.log_go);
		log_back = (ImageButton) findViewById(R.id.log_back);

		btn_log_st = (Button) findViewById(R.id.log_selectdate); // 选择时间
		btn_log_st.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});

		tv_add = (TextView) findViewById(R.id.tv_add); // 添加日志的点击
		tv_add.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, AddLogActivity.class));
			}
		});
		ib_back = (ImageButton) findViewById(R.id.ib_back); // 返回按钮
		ib_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		log_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// LogTime is split by position, so it must have exactly six digits: 202401 gives y
				// "2024" and m "01".
				String y = String.valueOf(StaticParam.LogTime)
						.substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime)
						.substring(4, 6);
				String endOfMonth = String.valueOf(StaticParam.LogTime)
						.substring(4, 5);
				if (endOfMonth.equals("0")) {
					m.replace("0", "");
				}
				// Integer.valueOf accepts the leading zero, so "01" becomes 1; 1 - 1 = 0 rolls
				// over to month 12 of 2023, giving the label "2023年12月工作日志", time "2023-12" and
				// LogTime 202312.
				int temp_mon = Integer.valueOf(m) - 1;
				int temp_year = Integer.valueOf(y);
				if (temp_mon <= 0) {
					temp_mon = 12;
					temp_year = temp_year - 1;
				}
				tv_log_time.setText(String.valueOf(temp_year) + "年"
						+ (temp_mon < 10 ? "0" + temp_mon : temp_mon) + "月工作日志");
				StringBuilder a = new StringBuilder();
				a.append(temp_year).append("-")
						.append((temp_mon < 10 ? "0" + temp_mon : temp_mon));
				time = String.valueOf(a); // 请求服务端所有数据的月份初始数字
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(mContext, "请稍等...",
						"信息加载中...", true, false);
				mEntityList.clear();
				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				// Updated only after the load has started; the loader reads time, not LogTime.
				StaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});
		log_go.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String y = String.valueOf(StaticParam.LogTime)
						.substring(0, 4);
				String m = String.valueOf(StaticParam.LogTime)
						.substring(4, 6);
				String endOfMonth = String.valueOf(StaticParam.LogTime)
						.substring(4, 5);
				if (endOfMonth.equals("0")) {
					m.replace("0", "");
				}
				// Forward roll-over mirrors the back button: 202312 gives 13, which becomes month
				// 1 of 2024, time "2024-01".
				int temp_mon = Integer.valueOf(m) + 1;
				int temp_year = Integer.valueOf(y);
				if (temp_mon >= 13) {
					temp_mon = 1;
					temp_year = temp_year + 1;
				}
				tv_log_time.setText(String.valueOf(temp_year) + "年"
						+ (temp_mon < 10 ? "0" + temp_mon : temp_mon) + "月工作日志");
				StringBuilder a = new StringBuilder();
				a.append(temp_year).append("-")
						.append((temp_mon < 10 ? "0" + temp_mon : temp_mon));
				time = String.valueOf(a); // 请求服务端所有数据的月份初始数字
				String timetemp = time.replace("-", "");
				progressDialog = ProgressDialog.show(mContext, "请稍等...",
						"信息加载中...", true, false);
				mEntityList.clear();
				loadingData();
				if (mListViewAdapter != null) {
					mListViewAdapter.notifyDataSetChanged();
				}
				StaticParam.LogTime = Integer.valueOf(timetemp);
			}
		});

		Calendar c = Calendar.getInstance();
		m_year = c.get(Calendar.YEAR);
		m_month = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		setDateTime();
		mEntityList.clear();
		loadingData();

	}

	/**
	 * Returns at once; the result arrives later through handler, so callers see mEntityList empty
	 * right after the call.
	 */
	public void loadingData() {
		/********************* 获取服务器信息 ***********************/
		new Thread() {
			@Override
			public void run() {
				try {
					mEntityList.clear();
					JSONObject param = new JSONObject();
					param.put("daily_month", time);
					param.put("sRow", 1);
					// Asks for rows 1 to 31, enough for one entry per day of a month.
					param.put("eRow", 31);
					// The network call runs here, off the main thread; any exception, including a
					// failed request, is reported as message 2.
					jsonResult = HttpComm.getLog("mGetDailySelf", param);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread; message 1 means the request returned, and message 2 means it threw.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (jsonResult != null) {
						Log.e("个人日志", jsonResult.toString());
						mEntityList.clear();
						// A non-zero errorCode leaves the list empty, with no message shown beyond
						// dismissing the progress dialog.
						if (jsonResult.getInt("errorCode") == 0) {
							JSONArray result = jsonResult
									.getJSONArray("result");
							for (int i = 0; i < result.length(); i++) {
								JSONObject perRow = (JSONObject) result.get(i);
								LogList ld = new LogList();
								ld.setAdd_time(perRow.getString("add_day"));
								ld.setAm_content(perRow.getString("amContent"));
								ld.setPm_content(perRow.getString("pmContent"));
								ld.setDailyid(perRow.getString("dailyid"));
								ld.setPic(perRow.getString("pic"));
								mEntityList.add(ld);
							}
							// A new adapter is built on every successful load, so the adapter
							// captured earlier by the buttons and onResume is replaced here.
							listView = (ListView) findViewById(R.id.lp_lv); // listView
							mListViewAdapter = new LogListAdapter(mContext,
									mEntityList);
							listView.setAdapter(mListViewAdapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// The tapped row's dailyid and add_day travel to
									// LogViewActivity together with the user and department names;
									// flag is always "1" from this screen.
									Intent intent = new Intent();
									intent.setClass(mContext,
											LogViewActivity.class);
									intent.putExtra("name", StaticParam.USER_NAME);
									intent.putExtra("dep",
											StaticParam.DEPT_NAME);
									intent.putExtra("flag", "1");
									intent.putExtra("dailyid",
											mEntityList.get(position)
													.getDailyid());
									intent.putExtra("time", mEntityList.get(
											position).getAdd_time());
									startActivity(intent);
								}
							});
						}
					} else {
						new AlertDialog.Builder(mContext).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (Exception e) {
				} finally {
					// Dismisses the dialog whether parsing succeeds, throws or is skipped for a
					// null reply.
					progressDialog.dismiss();
				}
				break;
			case 2:
				progressDialog.dismiss();
				new AlertDialog.Builder(mContext).setMessage(
						"信息详情加载失败，请确保网络、服务正常！").show();
				break;
			// loadingData only ever sends 1 or 2, so this branch is reached only by other senders.
			default:
				Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
						Toast.LENGTH_LONG).show();
				Log.e(mContext.getClass().getName(),
						"数据加载失败，请确保网络、服务正常！");
				break;
			}
		}
	};

	/**
	 * Calendar.MONTH is zero-based, hence the +1; in March 2024 this gives time "2024-03" and
	 * LogTime 202403.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mMonth = mMonth + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		StringBuffer sbtime = new StringBuffer();
		sbtime.append(mYear).append("-")
				.append((mMonth < 10 ? "0" + mMonth : mMonth));
		time = sbtime.toString();
		StaticParam.LogTime = Integer.valueOf(String.valueOf(mYear)
				+ String.valueOf((mMonth < 10 ? "0" + mMonth : mMonth)));
		// The label uses the unpadded month, for example "2024年3月工作日志", while time and LogTime are
		// padded.
		tv_log_time.setText(mYear + "年" + mMonth + "月" + "工作日志");

	}

	/**
	 * Formats the current date as "yyyy-MM" and strips the dash, for example 202403, and publishes
	 * it as StaticParam.LogDate.
	 */
	public void getDate() {
		Date date = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		String temp = formatter.format(date);
		datetime = Integer.valueOf(temp.replace("-", ""));
		StaticParam.LogDate = datetime;
	}

	/**
	 * Reaches DatePicker's private spinner fields by reflection to hide the day column and keep
	 * the month column visible; if a field is absent, the exception is printed and the picker
	 * stays unchanged.
	 */
	public void hideDayPicker(DatePicker picker) {
		Class<? extends DatePicker> c = picker.getClass();
		try {
			Field dayField, monthField;
			// The private field names differ before and from Ice Cream Sandwich on, so the version
			// picks which pair to look up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				dayField = c.getDeclaredField("mDaySpinner");
				monthField = c.getDeclaredField("mMonthSpinner");
			} else {
				dayField = c.getDeclaredField("mDayPicker");
				monthField = c.getDeclaredField("mMonthPicker");
			}
			dayField.setAccessible(true);
			monthField.setAccessible(true);
			View dayView = (View) dayField.get(picker);
			View monthView = (View) monthField.get(picker);
			dayView.setVisibility(View.GONE);
			monthView.setVisibility(View.VISIBLE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens on m_year and m_month with today's day; onDateSet turns the zero-based month into both
	 * forms, so year 2024 and month 2 give LogTime 202403 and time "2024-03".
	 */
	public void showDialog() {
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		dialog = new CustomerDatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker arg0, int year,
							int month, int dayOfMonth) {
						tv_log_time.setText(year + "年" + (month + 1) + "月"
								+ "工作日志");
						StringBuilder sb = new StringBuilder();
						StringBuilder sb2 = new StringBuilder();
						sb.append(String.valueOf(year)).append(
								String.valueOf((month + 1) < 10 ? "0"
										+ (month + 1) : (month + 1)));
						sb2.append(String.valueOf(year)).append("-")
								.append(String.valueOf(((month + 1) < 10 ? "0"
										+ (month + 1) : (month + 1))));
						StaticParam.LogTime = Integer.parseInt(sb
								.toString());
						time = sb2.toString();
						mEntityList.clear();
						loadingData();
						if (mListViewAdapter != null) {
							mListViewAdapter.notifyDataSetChanged();
						}
					}
				}, m_year, m_month, day);
		// The dialog's view tree only exists once shown, so the picker is searched for after show.
		dialog.show();
		// 去掉日相关的上下点击按钮区域块
		mDatePicker = findDatePicker((ViewGroup) dialog.getWindow()
				.getDecorView());
		if (mDatePicker != null) {
			hideDayPicker(mDatePicker);
		}
		// The title shows year and one-based month to match the hidden-day layout.
		dialog.setTitle(m_year + "年" + (m_month + 1) + "月");
	}

	/**
	 * Depth-first search returning the first DatePicker found, or null when the tree has none or
	 * group is null.
	 */
	public DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the dialog title and the outer m_year and m_month in step with the spinners while the
	 * user scrolls.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {
		public CustomerDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			// dialog is the outer field that showDialog assigns to this instance before showing
			// it.
			dialog.setTitle(year + "年" + (month + 1) + "月");
			m_year = year;
			m_month = month;
		}
	}

	/**
	 * Reloads only once a first load has built an adapter, so returning from AddLogActivity or
	 * LogViewActivity refreshes the month while onCreate's own load is not repeated.
	 */
	@Override
	protected void onResume() {
		if (mListViewAdapter != null) {
			progressDialog = ProgressDialog.show(mContext, "请稍等...",
					"信息加载中...", true, false);
			mEntityList.clear();
			loadingData();
			mListViewAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

}
