/*
 * Lets a user request a meeting room booking. On start it loads the room list from the server,
 * then collects a room, a date, start and end times and a reason, checks them and posts the
 * request, reporting the outcome in dialogs. Both network calls run on plain background threads
 * that write the shared jsonResult field and then post a message to handler, which reads that
 * field on the UI thread: what 2 carries the room list, what 1 the booking result. Choosing a room
 * sets roomid, which submit sends along with the displayed room name.
 */
package com.garbeno.jdzjj.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.RoomList;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveMeetingActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;

	private ImageButton ib_back;
	private TextView tv_save;
	private EditText et_sy;
	private TextView tv_room;
	private TextView tv_usedate;
	private TextView tv_starttime;
	private TextView tv_endtime;

	private View v_bottom;

	private String str_sy = "";
	private String str_room = "";
	private String str_usedate = "";
	private String str_starttime = "";
	private String str_endtime = "";

	private DatabaseHelper localDatabaseHelper;
	private SQLiteDatabase localSQLiteDatabase;

	private DateTimeDialog dateTimeDialog;

	private DatePickerDialog dateDialog;

	private TimePickerDialog startTimeDialog;
	private TimePickerDialog endTimeDialog;

	private int day;
	private int month;
	private int year;

	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private SimpleDateFormat mFormatter2 = new SimpleDateFormat("HH:mm");

	private ProgressDialog progressDialog;
	/**
	 * Written by the background threads in getRooms and submit, and read by handler after their
	 * message arrives. Both calls share this one field.
	 */
	private JSONObject jsonResult;

	/**
	 * Empty until the what 2 message replaces it with the parsed list, so the room picker refuses
	 * to open before then.
	 */
	private List<RoomList> roomlist = new ArrayList<RoomList>();
	/**
	 * Set when a room is picked and sent as meetRoom. It stays empty if no room was ever picked
	 * from the list.
	 */
	private String roomid = "";

	/**
	 * Runs on the thread that created the activity, so UI work on a server reply happens here and
	 * not on the worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					// The errorCode branches are tried in order. 0 is success and closes the
					// screen once the user confirms. 1 means the slot is already booked. 1222
					// means the department has no leader. Any other non-zero code gives a generic
					// failure.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setTitle("提示")
								.setMessage("申请成功")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).show();
					} else if (jsonResult != null && jsonResult.getInt("errorCode") == 1) {
						cancelProgressDialog();
						new AlertDialog.Builder(SaveMeetingActivity.this).setMessage("该时间段,会议室已被使用,请重新选择!").show();
					} else if (jsonResult != null && jsonResult.getInt("errorCode") == 1222) {
						cancelProgressDialog();
						String errorcode = "当前部门没有部门领导，申请失败";
						new AlertDialog.Builder(mContext)
								.setTitle("提示").setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					} else if (jsonResult != null
							&& jsonResult.getInt("errorCode") != 0) {
						cancelProgressDialog();
						String errorcode = "申请失败";
						new AlertDialog.Builder(mContext)
								.setTitle("提示").setMessage(errorcode)
								.setPositiveButton("确定", null).show();
					} else {
						cancelProgressDialog();
						new AlertDialog.Builder(mContext).setMessage("申请失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
			if (msg.what == 2) {
				try {
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						// The rooms sit under result.meetList. Gson maps each element to a
						// RoomList and replaces roomlist as a whole.
						JSONArray ja = jsonResult.getJSONObject("result")
								.getJSONArray("meetList");

						Gson gson = new Gson();
						roomlist = gson.fromJson(ja.toString(),
								new TypeToken<List<RoomList>>() {
								}.getType());
					} else {
						new AlertDialog.Builder(mContext).setMessage(
								"信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_savemeeting);
		mContext = this;
		initView();
		getRooms();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.back_btn);

		tv_save = (TextView) findViewById(R.id.tv_save);
		et_sy = (EditText) findViewById(R.id.et_sy);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_usedate = (TextView) findViewById(R.id.tv_usedate);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		v_bottom = findViewById(R.id.v_bottom);

		v_bottom.setVisibility(View.GONE);

		ib_back.setOnClickListener(this);

		tv_save.setOnClickListener(this);
		tv_room.setOnClickListener(this);
		tv_usedate.setOnClickListener(this);
		tv_starttime.setOnClickListener(this);
		tv_endtime.setOnClickListener(this);

		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		year = dateAndTime.get(Calendar.YEAR);
		// Calendar months are zero-based. It is stored here as 1 to 12 and turned back into a
		// zero-based value when passed to the date dialog.
		month = dateAndTime.get(Calendar.MONTH) + 1;
		day = dateAndTime.get(Calendar.DAY_OF_MONTH);

		dateDialog = new DatePickerDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT, dateListener, year, month - 1,
				day);

		// Both time pickers open at 00:00 in 24-hour mode, not at the current time.
		startTimeDialog = new TimePickerDialog(mContext,
				AlertDialog.THEME_HOLO_LIGHT, starttimelistener, 0, 0, true);

		endTimeDialog = new TimePickerDialog(mContext, AlertDialog.THEME_HOLO_LIGHT,
				endtimelistener, 0, 0, true);

	}

	private void saveData() {
		str_sy = et_sy.getText().toString().trim();
		str_room = tv_room.getText().toString().trim();
		str_usedate = tv_usedate.getText().toString().trim();
		str_starttime = tv_starttime.getText().toString().trim();
		str_endtime = tv_endtime.getText().toString().trim();
		// Fields are checked in this order. The first empty one shows a prompt and stops, so
		// submit is never reached.
		if (str_room.equals("")) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议室！").show();
			return;
		}

		if (str_usedate.equals("")) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议日期！").show();
			return;
		}

		if ("".equals(str_starttime.trim())) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议开始时间！").show();
			return;
		}

		if ("".equals(str_endtime.trim())) {
			new AlertDialog.Builder(this).setMessage("请点击选择会议结束时间！").show();
			return;
		}

		if (str_sy.trim().equals("")) {
			new AlertDialog.Builder(this).setMessage("请输入申请理由！").show();
			return;
		}

		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date startTime = new Date();
		Date endTime = new Date();
		Date startDateTime = new Date();

		try {
			// A parse with HH:mm reads only the leading hours and minutes of the picker text, so
			// "09:05:00" becomes 09:05 and the trailing ":00" is ignored.
			startTime = timeFormat.parse(str_starttime);
			endTime = timeFormat.parse(str_endtime);

			startDateTime = dateTimeFormat.parse(str_usedate + " " + str_starttime);

			// Both times carry the same base date, so this compares time of day only. With start
			// 14:00 and end 09:00 the request is refused.
			if (endTime.before(startTime)) {
				new AlertDialog.Builder(this).setMessage("会议室使用的结束时间,不能在开始时间之前！").show();
				return;
			}
			// Joins the chosen date and start time. A booking today at a time that has already
			// passed is refused here.
			if (startDateTime.before(new Date())) {
				new AlertDialog.Builder(this).setMessage("会议室使用的开始时间,不能再当前时间之前！").show();
				return;
			}
		} catch (Exception e) {
			new AlertDialog.Builder(this).setMessage("校验失败,请稍后重试！").show();
			return;
		}

		submit();
	}

	public void getRooms() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// Sends an empty parameter object. The handler parses the reply under message
					// 2.
					jsonResult = HttpComm.getData("getMeetroom", param);
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				} catch (Exception e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 提交
	 */
	public void submit() {
		// The spinner is shown on the UI thread before the worker starts. Handler closes it when
		// message 1 is processed.
		buildProgressDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("departid", StaticParam.DEPT_ID);
					param.put("roomReason", str_sy);
					param.put("useDate", str_usedate);
					param.put("timeStart", str_starttime);
					param.put("timeEnd", str_endtime);
					param.put("meetRoom", roomid);
					// Sends the text currently shown. For the entry with id "1" this is whatever
					// the user typed in addRoom.
					param.put("roomname", tv_room.getText());
					jsonResult = HttpComm.getData("addMeet", param);

					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Exception e) {
					cancelProgressDialog();
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// The list comes from getRooms(); until it has loaded, or if it failed, there is nothing
		// to choose.
		case R.id.tv_room:
			// The list comes from getRooms(); until it has loaded, or if it failed, there is
			// nothing to choose.
			if (roomlist.size() == 0) {
				Toast.makeText(mContext, "暂无会议室选择", Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog dialog;
			List<String> list = new ArrayList<String>();

			for (int i = 0; i < roomlist.size(); i++) {
				list.add(roomlist.get(i).getRoomname());
			}

			String[] nameArray = list
					.toArray(new String[list.size()]);

			dialog = new AlertDialog.Builder(mContext)
					.setTitle("选择会议室")
					.setSingleChoiceItems(nameArray, -1,
							new DialogInterface.OnClickListener() { // 单选框
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// roomid is set before the branch. Picking the entry with id
									// "1" therefore keeps roomid "1" while its name comes from the
									// free-text dialog.
									roomid = roomlist.get(which).getId();
									if (roomlist.get(which).getId().equals("1")) {
										addRoom();
										dialog.dismiss();
									} else {
										tv_room.setText(roomlist.get(which).getRoomname());
										dialog.dismiss();
									}
								}
							}).create();
			dialog.show();
			break;
		case R.id.tv_usedate:
			if (dateDialog == null)
				return;
			// A second tap while the dialog is open closes it. The same toggle is used for both
			// time pickers.
			if (!dateDialog.isShowing())
				dateDialog.show();
			else
				dateDialog.dismiss();
			break;
		case R.id.tv_starttime:
			if (startTimeDialog == null)
				return;
			if (!startTimeDialog.isShowing())
				startTimeDialog.show();
			else
				startTimeDialog.dismiss();
			break;
		case R.id.tv_endtime:
			if (endTimeDialog == null)
				return;
			if (!endTimeDialog.isShowing())
				endTimeDialog.show();
			else
				endTimeDialog.dismiss();
			break;
		case R.id.tv_save:
			saveData();
			break;
		}
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The month is shifted from zero-based and nothing is padded. Month 0, day 7 gives
			// year-1-7, which the yyyy-MM-dd parse in saveData still reads.
			tv_usedate.setText(year + "-" + (month + 1) + "-" + day);
		}
	};

	TimePickerDialog.OnTimeSetListener starttimelistener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {
			String h = "";
			String m = "";
			if (hour < 10) {
				h = "0" + hour;
			} else {
				h = hour + "";
			}
			if (minute < 10) {
				m = "0" + minute;
			} else {
				m = minute + "";
			}
			// Hour and minute are padded to two digits. Hour 9, minute 5 gives "09:05:00".
			tv_starttime.setText(h + ":" + m + ":00");
		}
	};

	TimePickerDialog.OnTimeSetListener endtimelistener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hour, int minute) {

			String h = "";
			String m = "";
			if (hour < 10) {
				h = "0" + hour;
			} else {
				h = hour + "";
			}

			if (minute < 10) {
				m = "0" + minute;
			} else {
				m = minute + "";
			}

			// Same padding as the start picker, so both fields share the HH:mm:00 form that
			// saveData parses.
			tv_endtime.setText(h + ":" + m + ":00");
		}
	};

	/**
	 * Shown for the list entry with id "1" and lets the user type a room name instead of choosing
	 * one.
	 */
	private void addRoom() {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle("请输入会议室名称")
				.setIcon(android.R.drawable.sym_def_app_icon)
				.setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancel leaves tv_room unchanged, but roomid has already been set to "1"
						// by the caller.
						tv_room.setText(et.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Reuses one ProgressDialog for the activity's life. It cannot be cancelled, so it stays until
	 * cancelProgressDialog runs.
	 */
	public void buildProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage("申请中");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		// Does nothing if no dialog was built or it is already hidden, so calling it more than
		// once is harmless.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
