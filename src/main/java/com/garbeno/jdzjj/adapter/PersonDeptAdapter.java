/*
 * Lists the people of one department, one row per PersonDao, showing name and position beside a
 * button whose action depends on the global StaticParam.CHAT_STATE. When CHAT_STATE is 1, the
 * button looks up the person's account in the local database and opens a chat. Otherwise it starts
 * a detail screen, passing the person's phone fields, name, pID, position and the department name
 * as extras. initPopupWindow builds a separate popup offering chat, plus dial, SMS and copy for
 * five numbers. personList is held by reference and read both when rows are bound and when buttons
 * are clicked.
 */
package com.garbeno.jdzjj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.PersonInfoActivity;
import com.garbeno.jdzjj.service.XXService;
import com.garbeno.jdzjj.utils.DensityUtil;

import java.util.List;

public class PersonDeptAdapter extends BaseAdapter {
	private Context context;
	private List<PersonDao> personList;
	private String _deptName;

	private String preActivityName;
	private Activity ac;
	private XXService mXxService;
	public static final String LOGIN_ACTION = "com.tzoa.action.LOGIN";

	/**
	 * _deptName is the department these people belong to; the click handler passes it to the
	 * detail screen as deptName and uses it in a database lookup.
	 */
	public PersonDeptAdapter(Context context, List<PersonDao> personList,
			String preActivityName, String _deptName) {

		this.context = context;
		this.personList = personList;
		this._deptName = _deptName;
		this.preActivityName = preActivityName;
	}

	/**
	 * 返回项目的总数
	 */
	@Override
	public int getCount() {
		// The row count follows personList's current size, so the list must be notified after
		// personList changes.
		return personList.size();
	}

	/**
	 * 根据位置得到对象
	 */
	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	/**
	 * The id is just the row position, not anything taken from the person.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a popup with dial, SMS and copy actions for five numbers. userName and all number
	 * strings must be non-null, because the equals("") checks below throw on
	 * null. An empty number is shown as a placeholder text, but its buttons still act on the empty
	 * string, e.g. "tel:" with nothing after it.
	 */
	private void initPopupWindow(final Context context, View parent, final int index,
			final String telPhone, final String mobilePhone,
			final String userName, final String pId, final String mobile2,
			final String dh1, final String dh2, final String tel_home) {
		// Inflated fresh on every call, so each popup has its own buttons and labels.
		View v = LayoutInflater.from(context).inflate(
				R.layout.p_management_function, null);
		// The popup spans the full screen width and is only as tall as its content.
		final PopupWindow popupWindow = new PopupWindow(v,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background together with setOutsideTouchable is what lets a touch outside the popup
		// close it; setFocusable gives the popup key events such as Back.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.p_background));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		if (!popupWindow.isShowing()) {
			// Placement depends on where the anchor row sits. Its screen y, converted with
			// DensityUtil.px2dip, is compared with 250. A row lower than that uses showAtLocation
			// with Gravity.TOP and an offset of the row's y minus the popup's height. A row nearer
			// the top lets the popup drop down directly below it.
			int location[] = new int[2];
			parent.getLocationOnScreen(location);
			int dipY = DensityUtil.px2dip(this.context, location[1]);
			if (dipY > 250) {
				popupWindow.showAtLocation(parent, Gravity.TOP, location[0],
						location[1] - popupWindow.getHeight());
			} else {
				popupWindow.showAsDropDown(parent, 0, 0);
			}
		}
		// 复制内容
		final ClipboardManager cmb = (ClipboardManager) this.context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// 聊天框
		Button chat = (Button) v
				.findViewById(R.id.management_function_chat);
		// The chat button passes the raw pId and userName; unlike the chat path in getView, no
		// account is looked up here.
		chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动聊天界面
				Intent intent = new Intent(v.getContext(), ChatActivity.class);
				intent.putExtra("pID", pId);
				intent.putExtra("name", userName);
				v.getContext().startActivity(intent);
			}
		});
		// 电话按钮
		Button call_1 = (Button) v
				.findViewById(R.id.management_function_call_1);
		// Row 1 acts on telPhone. Rows 2 to 5 below act on mobilePhone, mobile2, dh1 and dh2 in
		// that order, matching the labels filled at the end.
		call_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent phone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + telPhone));
				context.startActivity(phone);
			}
		});
		// 短信按钮
		Button msg_1 = (Button) v
				.findViewById(R.id.management_function_msg_1);
		msg_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the
				// number; nothing is sent automatically.
				Intent msg = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + telPhone));
				context.startActivity(msg);
			}
		});
		// 复制按钮
		Button copy_1 = (Button) v
				.findViewById(R.id.management_function_copy_1);
		copy_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All five copy buttons write into the same clipboard handle, so each copy
				// replaces whatever was there before. The toast echoes the copied string, so an
				// empty number shows only the fixed suffix.
				cmb.setText(telPhone);
				Toast.makeText(PersonDeptAdapter.this.context,
						telPhone + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});

		// 手机1按钮
		Button call_2 = (Button) v
				.findViewById(R.id.management_function_call_2);
		call_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent phone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobilePhone));
				context.startActivity(phone);
			}
		});
		// 短信按钮
		Button msg_2 = (Button) v
				.findViewById(R.id.management_function_msg_2);
		msg_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent msg = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + mobilePhone));
				context.startActivity(msg);
			}
		});
		// 复制按钮
		Button copy_2 = (Button) v
				.findViewById(R.id.management_function_copy_2);
		copy_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(mobilePhone);
				Toast.makeText(PersonDeptAdapter.this.context,
						mobilePhone + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});
		// 手机2按钮
		Button call_3 = (Button) v
				.findViewById(R.id.management_function_call_3);
		call_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent phone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile2));
				context.startActivity(phone);
			}
		});
		// 短信按钮
		Button msg_3 = (Button) v
				.findViewById(R.id.management_function_msg_3);
		msg_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent msg = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + mobile2));
				context.startActivity(msg);
			}
		});
		// 复制按钮
		Button copy_3 = (Button) v
				.findViewById(R.id.management_function_copy_3);
		copy_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(mobile2);
				Toast.makeText(PersonDeptAdapter.this.context,
						mobile2 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});
		// 短号1按钮
		Button call_4 = (Button) v
				.findViewById(R.id.management_function_call_4);
		// The short numbers dh1 and dh2 get the same dial, SMS and copy trio as the longer
		// numbers, and the string goes into the URI exactly as given.
		call_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent phone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh1));
				context.startActivity(phone);
			}
		});
		// 短信按钮
		Button msg_4 = (Button) v
				.findViewById(R.id.management_function_msg_4);
		msg_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent msg = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh1));
				context.startActivity(msg);
			}
		});
		// 复制按钮
		Button copy_4 = (Button) v
				.findViewById(R.id.management_function_copy_4);
		copy_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(dh1);
				Toast.makeText(PersonDeptAdapter.this.context,
						dh1 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});
		// 短号2按钮
		Button call_5 = (Button) v
				.findViewById(R.id.management_function_call_5);
		call_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent phone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh2));
				context.startActivity(phone);
			}
		});
		// 短信按钮
		Button msg_5 = (Button) v
				.findViewById(R.id.management_function_msg_5);
		msg_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent msg = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh2));
				context.startActivity(msg);
			}
		});
		// 复制按钮
		Button copy_5 = (Button) v
				.findViewById(R.id.management_function_copy_5);
		copy_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(dh2);
				Toast.makeText(PersonDeptAdapter.this.context,
						dh2 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});

		// 姓名
		final TextView tv_userName = (TextView) v
				.findViewById(R.id.p_userName);
		// The labels are filled after the popup is already shown; these are the live views inside
		// it, so the text still appears.
		tv_userName.setText(userName);

		// 号码1
		final TextView tv_telPhone = (TextView) v
				.findViewById(R.id.p_telPhone);
		// The test is exact: a string of spaces is not empty, so it is shown as it is rather than
		// as the placeholder.
		if (telPhone.equals("")) {
			tv_telPhone.setText("(号码为空)");
		} else {
			tv_telPhone.setText(telPhone);

		}

		// 号码2
		final TextView tv_mobilePhone = (TextView) v
				.findViewById(R.id.p_mobilePhone);
		if (mobilePhone.equals("")) {
			tv_mobilePhone.setText("(号码为空)");
		} else {
			tv_mobilePhone.setText(mobilePhone);

		}

		// 号码3
		final TextView tv_mobile2 = (TextView) v
				.findViewById(R.id.p_mobile2);
		if (mobile2.equals("")) {
			tv_mobile2.setText("(号码为空)");
		} else {
			tv_mobile2.setText(mobile2);

		}

		// 号码4
		final TextView tv_dh1 = (TextView) v.findViewById(R.id.p_dh1);
		if (dh1.equals("")) {
			tv_dh1.setText("(号码为空)");
		} else {
			tv_dh1.setText(dh1);

		}
		// 号码5
		final TextView tv_dh2 = (TextView) v.findViewById(R.id.p_dh2);
		if (dh2.equals("")) {
			tv_dh2.setText("(号码为空)");
		} else {
			tv_dh2.setText(dh2);

		}

	}

	/**
	 * 创建一个View对象
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次都创建新的列表项视图
		View view = LayoutInflater.from(context).inflate(
				R.layout.person_indept_item, null);
		// getItem returns Object, so this cast relies on personList holding only PersonDao values.
		final PersonDao pd = (PersonDao) getItem(position);
		// 显示联系人名称
		TextView tv = (TextView) view.findViewById(R.id.childto);
		String name = pd.getUserName();
		if (name.length() == 3) {
			tv.setText(pd.getUserName());
		} else {
			tv.setText(pd.getUserName() + " ");
		}
		tv.setText(pd.getUserName());
		// 显示联系人职位
		TextView tv2 = (TextView) view
				.findViewById(R.id.person_indept_position);
		tv2.setText(pd.getPosition());
		// pd is fixed when the row is bound. The else branch reads personList again at click time
		// through position, so it sees the list's contents at that moment.
		final Button btn = (Button) view.findViewById(R.id.child_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			// CHAT_STATE is read at click time, not at bind time, so a change after the list is
			// drawn still switches what the button does: 1 opens a chat, and any other value opens
			// the detail screen.
			@Override
			public void onClick(View v) {
				// 在线聊天
				if (StaticParam.CHAT_STATE == 1) {
					// 获取数据库中的内容
					DatabaseHelper dbHelper = new DatabaseHelper(context);
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// The account is fetched from the local database by pID and sent with the chat
					// intent, along with the pID and name taken from pd.
					String account = dbHelper.querypersonAccount(db,
							pd.getpID());
					// 启动聊天界面
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("pID", pd.getpID());
					intent.putExtra("name", pd.getUserName());
					intent.putExtra("account", account);
					context.startActivity(intent);
				} else {
					// 获取数据库中的内容
					DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					dbHelper.queryGroupID(db, _deptName);
					// Every field below is read from personList through position at click time,
					// not taken from pd.
					Intent intent = new Intent(context, PersonInfoActivity.class);
					intent.putExtra("TelPhone", personList.get(position)
							.getTelPhone());
					intent.putExtra("MobilePhone",
							personList.get(position).getMobilePhone());
					intent.putExtra("UserName", personList.get(position)
							.getUserName());
					intent.putExtra("pID", personList.get(position).getpID());
					intent.putExtra("Mobile2", personList.get(position).getMobile2());
					intent.putExtra("Dh1", personList.get(position).getDh1());
					intent.putExtra("Dh2", personList.get(position).getDh2());
					intent.putExtra("TelHome", personList.get(position).getTelHome());
					intent.putExtra("Position", personList.get(position)
							.getPosition());
					// deptName is the department given to the constructor, and groupName is always
					// the empty string when the screen is opened from this adapter.
					intent.putExtra("deptName", _deptName);
					intent.putExtra("groupName", "");
					context.startActivity(intent);
				}
			}
		});

		// Each call returns a newly inflated view, so text and listeners never carry over from
		// another row.
		return view;
	}

}
