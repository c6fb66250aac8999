package com.garbeno.jdzjj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.attendance.AttendanceHistoryActivity;
import com.garbeno.jdzjj.activity.chat.ChatMainActivity;
import com.garbeno.jdzjj.activity.book.BookActivity;
import com.garbeno.jdzjj.activity.car.CarApproveActivity;
import com.garbeno.jdzjj.activity.cc.CCApproveActivity;
import com.garbeno.jdzjj.activity.dinner.DinnerApproveActivity;
import com.garbeno.jdzjj.activity.documentTab.DocTabMainActivty;
import com.garbeno.jdzjj.activity.file.FileSearchActivity;
import com.garbeno.jdzjj.activity.leave.LeaveApproveActivity;
import com.garbeno.jdzjj.activity.log.LogListActivity;
import com.garbeno.jdzjj.activity.mail.MailActivity;
import com.garbeno.jdzjj.activity.meeting.MeetingApproveActivity;
import com.garbeno.jdzjj.activity.news.NewsActivity;
import com.garbeno.jdzjj.activity.notice.MeetingNoticeActivity;
import com.garbeno.jdzjj.activity.notice.NoticeActivity;
import com.garbeno.jdzjj.activity.schedule.ScheduleActivity;
import com.garbeno.jdzjj.activity.setting.MyFavoriteActivity;
import com.garbeno.jdzjj.activity.setting.SettingActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesApproveActivity;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.person.TXLPersonActivity;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/** Grid home: one cell per channel of USERCHANNElLIST (plus settings), with the unread counts. */
public class MainGridView extends Activity {
	public static boolean Main_active = false;
	public static MainGridView instance = null;
	private GridView gridView;
	private List<String> names = new ArrayList<String>();
	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maingrid);
		gridView = (GridView) findViewById(R.id.gv_main);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(names.get(position));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Main_active = true;
	}

	@Override
	protected void onDestroy() {
		Main_active = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The channel set may have changed in ChannelActivity, and the counts after reading.
		refresh();
		initCount();
	}

	private void refresh() {
		names.clear();
		for (int i = 0; i < StaticParam.USERCHANNElLIST.size(); i++) {
			names.add(StaticParam.USERCHANNElLIST.get(i).getName());
		}
		if (!names.contains("系统设置")) {
			names.add("系统设置");
		}
		adapter.notifyDataSetChanged();
	}

	private void initCount() {
		new Thread() {
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticParam.USER_ID);
					param.put("depid", StaticParam.DEPT_ID);
					jsonResult = HttpComm.getData("initCount", param);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
					JSONObject jo = jsonResult.getJSONObject("result");
					StaticParam.UNREAD_DOC = jo.getString("gwTotal");
					StaticParam.UNREAD_NOTICE = jo.getString("noticeTotal");
					StaticParam.UNREAD_MAIL = jo.getString("mailTotal");
					refresh();
					String gw = StaticParam.UNREAD_DOC;
					ShortcutBadger.applyCount(MainGridView.this, gw.equals("") ? 0 : Integer.parseInt(gw));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private String count(String name) {
		if (name.equals("公文处理")) return StaticParam.UNREAD_DOC;
		if (name.equals("通知公告")) return StaticParam.UNREAD_NOTICE;
		if (name.equals("政务邮件")) return StaticParam.UNREAD_MAIL;
		return null;
	}

	private int icon(String name) {
		if (name.equals("通知公告") || name.equals("会议通知")) return R.drawable.tzgg;
		if (name.equals("公文查询")) return R.drawable.gwcx;
		if (name.equals("通讯录")) return R.drawable.txl;
		if (name.equals("政务邮件")) return R.drawable.zwyj;
		if (name.equals("内部短信")) return R.drawable.nbjl;
		if (name.equals("个人日程") || name.equals("工作日志")) return R.drawable.grrc;
		if (name.equals("政务期刊") || name.equals("财政新闻")) return R.drawable.jtqk;
		if (name.equals("公文收藏")) return R.drawable.d_save;
		return R.drawable.gwcl;
	}

	/** Opens the screen a cell's name stands for, as the drawer does for its rows. */
	private void open(String name) {
		Class<?> c = null;
		Intent intent = new Intent();
		if (name.equals("内部短信")) {
			c = ChatMainActivity.class;
		} else if (name.equals("通讯录")) {
			StaticParam.CHAT_STATE = 0;
			c = TXLPersonActivity.class;
		} else if (name.equals("政务期刊")) {
			c = BookActivity.class;
		} else if (name.equals("公文查询")) {
			c = FileSearchActivity.class;
		} else if (name.equals("通知公告")) {
			c = NoticeActivity.class;
		} else if (name.equals("个人日程")) {
			c = ScheduleActivity.class;
		} else if (name.equals("政务邮件")) {
			c = MailActivity.class;
		} else if (name.equals("公文收藏")) {
			c = MyFavoriteActivity.class;
		} else if (name.equals("公文处理")) {
			c = DocTabMainActivty.class;
		} else if (name.equals("请假管理")) {
			c = LeaveApproveActivity.class;
		} else if (name.equals("出差管理")) {
			c = CCApproveActivity.class;
		} else if (name.equals("用餐管理")) {
			c = DinnerApproveActivity.class;
		} else if (name.equals("耗材管理")) {
			c = SuppliesApproveActivity.class;
		} else if (name.equals("用车管理")) {
			// CarApproveActivity reads an int "type" extra (and throws without extras).
			intent.putExtra("type", 1);
			c = CarApproveActivity.class;
		} else if (name.equals("会议室管理")) {
			c = MeetingApproveActivity.class;
		} else if (name.equals("打卡签到")) {
			c = AttendanceHistoryActivity.class;
		} else if (name.equals("工作日志")) {
			c = LogListActivity.class;
		} else if (name.equals("系统设置")) {
			c = SettingActivity.class;
		} else if (name.equals("财政新闻")) {
			c = NewsActivity.class;
		} else if (name.equals("会议通知")) {
			c = MeetingNoticeActivity.class;
		}
		if (c != null) {
			intent.setClass(this, c);
			startActivity(intent);
		}
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return names.size();
		}

		public Object getItem(int position) {
			return names.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String name = names.get(position);
			int size = (int) (48 * getResources().getDisplayMetrics().density);
			LinearLayout cell = new LinearLayout(MainGridView.this);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, size / 4, 0, size / 4);
			ImageView iv = new ImageView(MainGridView.this);
			iv.setBackgroundResource(icon(name));
			cell.addView(iv, new LinearLayout.LayoutParams(size, size));
			TextView tv = new TextView(MainGridView.this);
			tv.setText(name);
			tv.setGravity(Gravity.CENTER);
			cell.addView(tv);
			String unread = count(name);
			if (unread != null && unread.length() > 0 && !unread.equals("0")) {
				TextView ud = new TextView(MainGridView.this);
				ud.setText(unread);
				ud.setTextColor(Color.RED);
				ud.setGravity(Gravity.CENTER);
				cell.addView(ud, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			return cell;
		}
	};
}
