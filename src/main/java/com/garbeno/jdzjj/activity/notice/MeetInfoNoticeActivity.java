/*
 * Shows a meeting notice from Intent extras, lists its attached files, and lets the user send
 * feedback until the meeting time has passed. onCreate reads the extras, wires the views and calls
 * receiveMeet to mark the notice received. It then compares the meeting time with the current time
 * to lock or unlock the feedback box. receiveMeet and feedbackMeet each run one HttpComm request
 * on a new thread, write the reply into the shared jsonResult field and post message 1 or 2 to
 * mHandler. The handler then fills the file list or reports the feedback result on the main
 * thread. Because both requests use that one field, a later reply overwrites an earlier one.
 */
package com.garbeno.jdzjj.activity.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.notice.FileDownAdapter;
import com.garbeno.jdzjj.bean.FileMeet;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.CommonListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetInfoNoticeActivity extends Activity {

	/* 返回按钮 */
	private ImageButton back_btn;

	private TextView tv_name;
	private TextView tv_realname;
	private TextView tv_time;
	private ListView lv_files;
	private TextView tv_content;
	private EditText et_feedback;
	private TextView tv_submit;

	/* 会议名称 */
	private String meet_name;

	private String meet_content;
	private String meet_time;
	private String realname;
	private String rec_flag;
	private String feedback;
	private String message_id;
	private String title;

	/**
	 * This id is sent with both requests. It is read with getInt, so it stays 0 when the extra is
	 * absent or is not an int.
	 */
	private int id;

	/* 定义Handler对象 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1:
				// 处理返回结果
				try {
					// Message 1 answers receiveMeet. Gson parses the whole reply into a FileMeet,
					// and that object's result list becomes the data of the attachment list
					// adapter.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Gson gson = new Gson();
						FileMeet fileMeet = gson.fromJson(jsonResult.toString(), new TypeToken<FileMeet>() {
						}.getType());
						FileDownAdapter fileDownAdapter = new FileDownAdapter(MeetInfoNoticeActivity.this, fileMeet.getResult());
						lv_files.setAdapter(fileDownAdapter);
					} else {
						new AlertDialog.Builder(MeetInfoNoticeActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// 处理返回结果
				try {
					// Message 2 answers feedbackMeet. On success a short toast appears and the
					// page closes; otherwise a dialog shows and the page stays open, so the user
					// can submit again.
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Toast.makeText(MeetInfoNoticeActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
						MeetInfoNoticeActivity.this.finish();
					} else {
						new AlertDialog.Builder(MeetInfoNoticeActivity.this).setMessage("提交反馈意见失败，请确保网络、服务正常！").show();
					}
				} catch (JSONException e) {
					// Here a JSONException, such as a reply without errorCode, is shown to the
					// user as a failed submission, whereas case 1 only prints it.
					new AlertDialog.Builder(MeetInfoNoticeActivity.this).setMessage("提交反馈意见失败，请确保网络、服务正常！").show();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/* 返回json数据对象 */
	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meetingnotice_info);
		Bundle bundle = getIntent().getExtras();
		meet_name = bundle.getString("meet_name");
		meet_content = bundle.getString("meet_content");
		meet_time = bundle.getString("meet_time");
		realname = bundle.getString("realname");
		id = bundle.getInt("id");
		feedback = bundle.getString("feedback");
		message_id = bundle.getString("message_id");
		initView();
		// receiveMeet starts before the time check below, so the received request goes out whether
		// or not the meeting is over.
		receiveMeet();
		try {
			// meet_time must be in the form year-month-day hours:minutes. If parsing fails, the
			// exception is printed and the submit button and feedback box keep their layout
			// defaults.
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date meetDate = timeFormat.parse(meet_time);
			Date nowTime = new Date();
			// Once the current time is later than the meeting time, the submit button is hidden
			// and the feedback box can no longer take focus or show a cursor. Earlier feedback
			// stays readable but cannot be edited.
			if (nowTime.after(meetDate)) {
				tv_submit.setVisibility(View.GONE);
				et_feedback.setCursorVisible(false);
				et_feedback.setFocusable(false);
				et_feedback.setFocusableInTouchMode(false);
			} else {
				tv_submit.setVisibility(View.VISIBLE);
				et_feedback.setCursorVisible(true);
				et_feedback.setFocusable(true);
				et_feedback.setFocusableInTouchMode(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 初始化控件、事件 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_1);
		tv_realname = (TextView) findViewById(R.id.tv_2);
		tv_time = (TextView) findViewById(R.id.tv_3);
		// The view with id tv_4 is cast to CommonListView and kept in a ListView field.
		lv_files = (CommonListView) findViewById(R.id.tv_4);
		tv_content = (TextView) findViewById(R.id.tv_5);
		et_feedback = (EditText) findViewById(R.id.tv_6);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Feedback made only of whitespace counts as empty and is rejected before any
				// request starts.
				if ("".equals(et_feedback.getText().toString().trim())) {
					new AlertDialog.Builder(MeetInfoNoticeActivity.this).setMessage("反馈意见不能为空！").show();
				} else {
					feedbackMeet();
				}
			}
		});
		tv_name.setText(meet_name);
		tv_realname.setText(realname);
		tv_time.setText(meet_time);
		tv_content.setText(meet_content);
		// Feedback sent earlier, passed in the extras, fills the box in advance.
		et_feedback.setText(feedback);
	}

	/* 会议已阅 */
	private void receiveMeet() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// The received request carries both the notice id and the message_id from the
					// extras.
					param.put("id", id);
					param.put("message_id", message_id);
					jsonResult = HttpComm.getData("receiveMeetNotice", param);
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/* 会议反馈 */
	private void feedbackMeet() {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("id", id);
					// The feedback text is read and trimmed again on the worker thread at the
					// moment the request is built.
					param.put("feedback", et_feedback.getText().toString().trim());
					// This call runs off the main thread, and its reply replaces whatever
					// jsonResult held from receiveMeet.
					jsonResult = HttpComm.getData("feedbackMeetNotice", param);
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
