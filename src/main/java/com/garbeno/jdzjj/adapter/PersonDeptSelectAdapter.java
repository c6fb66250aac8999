/*
 * Shows the people of one department as list rows with their name and position, each with a button
 * whose action depends on the global StaticParam.CHAT_STATE at click time. When it is 1, the
 * button looks up the person's account in the local database and opens ChatActivity. Otherwise it
 * returns the person's id and name to the hosting PersonDeptSelectActivity as its result and
 * closes that screen. A private helper builds a popup that shows a person's name and five numbers,
 * with dial, SMS and copy buttons for each number.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.activity.person.PersonDeptSelectActivity;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.service.XXService;
import com.garbeno.jdzjj.utils.DensityUtil;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class PersonDeptSelectAdapter extends BaseAdapter {

	public static final String LOGIN_ACTION = "com.tzoa.action.LOGIN";
	/**
	 * The hosting select activity; it is used to inflate rows, open the database, start the chat
	 * screen, and set the result and finish in select mode.
	 */
	private PersonDeptSelectActivity context;
	/**
	 * Kept as passed rather than copied, so getCount and getItem always read the caller's current
	 * list by position.
	 */
	private List<PersonDao> personList;
	private XXService mXxService;
	private Activity activity;
	private String preActivityName;
	/**
	 * Department name given by the caller; the select branch passes it to queryGroupID.
	 */
	private String _deptName;

	public PersonDeptSelectAdapter(PersonDeptSelectActivity personActivity,
			List<PersonDao> persons, String preActivityName, String _deptName) {
		this.context = personActivity;
		this.personList = persons;
		this._deptName = _deptName;
		this.preActivityName = preActivityName;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since size() is called on it directly.
		return this.personList.size();
	}

	@Override
	public Object getItem(int index) {
		return this.personList.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is just the position, so ids change whenever the list order changes.
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// views and its own listener bound to its own pd and position.
		View view = LayoutInflater.from(context).inflate(
				R.layout.person_indept_item, null);
		// Final so the click listener below can capture this row's person.
		final PersonDao pd = (PersonDao) this.getItem(position);
		
		/** 姓名 **/
		TextView tv = (TextView) view.findViewById(R.id.childto);
		// getUserName must not return null, because length() is called on the result.
		String name = pd.getUserName();
		// 判断字符串长度为3时
		if (name.length() == 3) {
			tv.setText(pd.getUserName());
			
		} else {
			tv.setText(pd.getUserName() + " ");
		}

		tv.setText(pd.getUserName());
		
		/** 职务 **/
		TextView tv2 = (TextView) view.findViewById(R.id.person_indept_position);
		// The position text is shown exactly as stored, with no placeholder when it is empty.
		tv2.setText(pd.getPosition());
		
		/** 联系方式 **/
		Button btn = (Button) view.findViewById(R.id.child_btn);

		// 为控件绑定点击事件
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is read when the button is clicked, not when the row is built, so a
				// change to CHAT_STATE affects rows already on screen.
				if (StaticParam.CHAT_STATE == 1) {

					DatabaseHelper dbHelper = new DatabaseHelper(context);
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// The account comes from the local database by pID and is handed to
					// ChatActivity under the key "account", next to "pID" and "name".
					String account = dbHelper.querypersonAccount(db,pd.getpID());
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("pID", pd.getpID());
					intent.putExtra("name", pd.getUserName());
					intent.putExtra("account", account);
					context.startActivity(intent);

				} else {

					DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					dbHelper.queryGroupID(db,_deptName);

					// The id goes under the key "Pid", unlike the "pID" key used for the chat
					// intent, so the receiver's onActivityResult must read "Pid".
					Intent resultIntent = new Intent();
					// The list is read again at click time by the captured position, so this is
					// the same person as pd only while the list is unchanged since the row was
					// built.
					resultIntent.putExtra("Pid",
							personList.get(position).getpID());
					resultIntent.putExtra(
							"name",
							personList.get(position)
									.getUserName());
					// The result code is 4 and finish() closes the selection screen so the result
					// goes back to whichever activity started it.
					context.setResult(4, resultIntent);
					context.finish();

				}
			}

		});

		return view;
	}

	/**
	 * 功能按钮弹出框
	 * 
	 * @param ctx
	 * @param anchor
	 * @param index
	 * @param telephone
	 * @param mobilePhone
	 * @param userName
	 * @param pId
	 */
	private void initPopupWindow(final Context ctx, View anchor, int index,
			final String telephone, final String mobilePhone,
			final String userName, final String pId, final String mobile2,
			final String dh1, final String dh2, final String dh3) {
		// The name and every number must be non-null, since equals("") is called
		// on them. An empty number is shown as a placeholder.
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.p_management_function, null);
		// The popup is full width, and its height wraps its content.
		final PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 背景设置
		popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(
				R.color.p_background));
		// 外部点击有效
		popupWindow.setOutsideTouchable(true);
		// 动画效果
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		// Focusable, together with outside-touchable and the background drawable set above, lets a
		// touch outside the popup or the back key dismiss it.
		popupWindow.setFocusable(true);

		if (!popupWindow.isShowing()) {

			// 靠下时显示在控件上方，否则显示在下方
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);

			// The anchor's screen y is turned from pixels into dp using the adapter's activity.
			// For example, at density 2.0 a y of 600 px becomes 300 dp, which is over 250, so the
			// popup opens above the anchor.
			int dipY = DensityUtil.px2dip(context, location[1]);
			if (dipY > 250) {
				// The y offset uses popupWindow.getHeight(), which returns the height passed to
				// the constructor (WRAP_CONTENT), not a measured height.
				popupWindow.showAtLocation(anchor, Gravity.TOP, location[0],
						location[1] - popupWindow.getHeight());
			} else {

				// Near the top of the screen the popup drops down directly under the anchor with
				// no offset.
				popupWindow.showAsDropDown(anchor, 0, 0);
			}

		}
		// The legacy android.text.ClipboardManager; the copy buttons below share it and put plain
		// text on it through setText.
		final ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// 发送信息
		Button chatButton = (Button) view
				.findViewById(R.id.management_function_chat);
		// This chat intent carries only "pID" and "name", with no "account" extra as in getView.
		chatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(arg0.getContext(),
						ChatActivity.class);
				intent.putExtra("pID", pId);
				intent.putExtra("name", userName);
				arg0.getContext().startActivity(intent);
			}
		});
		// 办公电话 拨打
		Button callButton1 = (Button) view
				.findViewById(R.id.management_function_call_1);
		callButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_DIAL only opens the dialer with the number filled in, so the user must
				// confirm the call. No call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + telephone));
				ctx.startActivity(intent);
			}
		});
		// 办公电话 发短信
		Button msgButton1 = (Button) view
				.findViewById(R.id.management_function_msg_1);
		msgButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_SENDTO with an smsto: URI opens the messaging app addressed to this
				// number.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + telephone));
				ctx.startActivity(intent);
			}
		});
		// 办公电话 复制
		Button copyButton1 = (Button) view
				.findViewById(R.id.management_function_copy_1);
		copyButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				cmb.setText(telephone);
				// The toast shows the copied number followed by a prompt to paste it.
				Toast.makeText(context,
						telephone + " " + "号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();

			}
		});
		// 手机号码 拨打
		Button callButton2 = (Button) view
				.findViewById(R.id.management_function_call_2);
		// Buttons 2 to 5 repeat the dial, SMS and copy trio for mobilePhone, mobile2, dh1 and dh2
		// in that order, matching the text views filled at the end.
		callButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobilePhone));
				ctx.startActivity(intent);
			}
		});
		// 手机号码 发短信
		Button msgButton2 = (Button) view
				.findViewById(R.id.management_function_msg_2);
		msgButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + mobilePhone));
				ctx.startActivity(intent);
			}
		});
		// 手机号码 复制
		Button copyButton2 = (Button) view
				.findViewById(R.id.management_function_copy_2);
		copyButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cmb.setText(mobilePhone);
				Toast.makeText(context,
						mobilePhone + " " + "号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();

			}
		});
		// mobile2 拨打
		Button callButton3 = (Button) view
				.findViewById(R.id.management_function_call_3);
		callButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile2));
				ctx.startActivity(intent);
			}
		});
		// mobile2 发短信
		Button msgButton3 = (Button) view
				.findViewById(R.id.management_function_msg_3);
		msgButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + mobile2));
				ctx.startActivity(intent);
			}
		});
		// mobile2 复制
		Button copyButton3 = (Button) view
				.findViewById(R.id.management_function_copy_3);
		copyButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cmb.setText(mobile2);
				Toast.makeText(context,
						mobile2 + " " + "号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();

			}
		});
		// dh1 拨打
		Button callButton4 = (Button) view
				.findViewById(R.id.management_function_call_4);
		callButton4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh1));
				ctx.startActivity(intent);
			}
		});
		// dh1 发短信
		Button msgButton4 = (Button) view
				.findViewById(R.id.management_function_msg_4);
		msgButton4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh1));
				ctx.startActivity(intent);
			}
		});
		// dh1 复制
		Button copyButton4 = (Button) view
				.findViewById(R.id.management_function_copy_4);
		copyButton4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cmb.setText(dh1);
				Toast.makeText(context, dh1 + " " + "号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();

			}
		});

		// dh2 拨打
		Button callButton5 = (Button) view
				.findViewById(R.id.management_function_call_5);
		callButton5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh2));
				ctx.startActivity(intent);
			}
		});
		// dh2 发短信
		Button msgButton5 = (Button) view
				.findViewById(R.id.management_function_msg_5);
		msgButton5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh2));
				ctx.startActivity(intent);
			}
		});
		// dh2 复制
		Button copyButton5 = (Button) view
				.findViewById(R.id.management_function_copy_5);
		copyButton5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cmb.setText(dh2);
				Toast.makeText(context, dh2 + " " + "号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();

			}
		});

		// 姓名及各个号码的显示
		TextView tv_userName = (TextView) view.findViewById(R.id.p_userName);
		// The name is shown as given. Only the numbers get a placeholder when empty.
		tv_userName.setText(userName);
		TextView tv_telPhone = (TextView) view.findViewById(R.id.p_telPhone);
		// Only the label shows the placeholder. The buttons still use the raw value, so an empty
		// telephone dials "tel:" with no digits and copies an empty string.
		if (telephone.equals("")) {
			tv_telPhone.setText("(号码为空)");
		} else {
			tv_telPhone.setText(telephone);
		}
		TextView tv_mobilePhone = (TextView) view
				.findViewById(R.id.p_mobilePhone);
		if (mobilePhone.equals("")) {
			tv_mobilePhone.setText("(号码为空)");
		} else {
			tv_mobilePhone.setText(mobilePhone);
		}
		TextView tv_mobile2 = (TextView) view.findViewById(R.id.p_mobile2);
		if (mobile2.equals("")) {
			tv_mobile2.setText("(号码为空)");
		} else {
			tv_mobile2.setText(mobile2);
		}
		TextView tv_dh1 = (TextView) view.findViewById(R.id.p_dh1);
		if (dh1.equals("")) {
			tv_dh1.setText("(号码为空)");
		} else {
			tv_dh1.setText(dh1);
		}
		TextView tv_dh2 = (TextView) view.findViewById(R.id.p_dh2);
		if (dh2.equals("")) {
			tv_dh2.setText("(号码为空)");
		} else {
			tv_dh2.setText(dh2);
		}

	}

}
