/*
 * Shows one contact's details, all passed in as intent extras: a name, five phone numbers, a
 * position, a department and a group. onCreate copies every extra into fields first. It then wires
 * three buttons for each number that open the dialer, open an SMS composer or copy the number to
 * the clipboard, plus a chat button that opens ChatActivity with the contact's pID and name.
 * Finally it fills the text views. Empty numbers get a placeholder, and empty position, department
 * or group fields show blank text. The anonymous listeners read the fields when clicked, so they
 * always use the values loaded at creation.
 */
package com.garbeno.jdzjj.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.chat.ChatActivity;

/**
 * 
 * 联系人详情：
 *
 */
public class PersonInfoActivity extends Activity {
	private Context context;
	/**
	 * Every field is set from the launching intent's extras before any listener can run. The extra
	 * keys must match these exact names, including case.
	 */
	private String TelPhone, MobilePhone, UserName, pID, Mobile2, Dh1, Dh2, TelHome;
	private String Position, deptName, groupName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏顶部Title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personinfo);
		// 获取传进来的参数值
		Bundle bundle = this.getIntent().getExtras();
		this.TelPhone = bundle.getString("TelPhone");
		this.MobilePhone = bundle.getString("MobilePhone");
		this.UserName = bundle.getString("UserName");
		this.pID = bundle.getString("pID");
		this.Mobile2 = bundle.getString("Mobile2");
		this.Dh1 = bundle.getString("Dh1");
		this.Dh2 = bundle.getString("Dh2");
		this.TelHome = bundle.getString("TelHome");
		this.Position = bundle.getString("Position");
		this.deptName = bundle.getString("deptName");
		this.groupName = bundle.getString("groupName");
		
		initTopNav();
		
		// This is the text-only clipboard interface from android.text. It is final so the
		// anonymous listeners below can capture it.
		final ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
		//个人短聊
		Button chatBtn = (Button)findViewById(R.id.management_function_chat);
		chatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ChatActivity receives the contact under the keys "pID" and "name".
				Intent intent = new Intent(v.getContext(),ChatActivity.class);
				intent.putExtra("pID", pID);
				intent.putExtra("name", UserName);
				v.getContext().startActivity(intent);
			}
		});
		
		// 总机控件
		Button telBtn = (Button) findViewById(R.id.management_function_call_1);
		// 电话拨打总机事件
		telBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 呼叫总机
				Intent intent = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
								+ TelPhone));
				startActivity(intent);
			}
		});
		Button telMsgBtn = (Button) findViewById(R.id.management_function_msg_1);
		// 短信发送总机事件
		telMsgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送短信
				Intent intent = new Intent(
						Intent.ACTION_SENDTO, Uri.parse("smsto:"
								+ TelPhone));
				startActivity(intent);
			}
		});
		
		Button telCopyBtn = (Button) findViewById(R.id.management_function_copy_1);
		telCopyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replaces whatever was on the clipboard. The toast echoes the copied number so
				// the user sees which one was taken.
				cmb.setText(TelPhone);
				Toast.makeText(PersonInfoActivity.this, TelPhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		// 手机控件
		Button mobileBtn = (Button) findViewById(R.id.management_function_call_2);
		// 电话拨打手机事件
		mobileBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// 拨打号码
				Intent intent = new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
								+ MobilePhone));
				startActivity(intent);
			}
		});
		Button mobileMsgBtn = (Button) findViewById(R.id.management_function_msg_2);
		// 短信发送手机事件
		mobileMsgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送短信
				Intent intent = new Intent(
						Intent.ACTION_SENDTO, Uri.parse("smsto:"
								+ MobilePhone));
				startActivity(intent);
			}
		});
		
		Button mobileCopyBtn = (Button) findViewById(R.id.management_function_copy_2);
		mobileCopyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(MobilePhone);
				Toast.makeText(PersonInfoActivity.this, MobilePhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		// 手机控件
		Button mobileBtn2 = (Button) findViewById(R.id.management_function_call_3);
		// 电话拨打手机事件
		mobileBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 拨打号码
				Intent intent = new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:" + Mobile2));
				startActivity(intent);
			}
		});
		Button mobileMsgBtn2 = (Button) findViewById(R.id.management_function_msg_3);
		// 短信发送手机事件
		mobileMsgBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送短信
				Intent intent = new Intent(
						Intent.ACTION_SENDTO, Uri.parse("smsto:"
								+ Mobile2));
				startActivity(intent);
			}
		});
		
		Button mobileCopyBtn2 = (Button) findViewById(R.id.management_function_copy_3);
		mobileCopyBtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(Mobile2);
				Toast.makeText(PersonInfoActivity.this, Mobile2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		// 电话1
		Button dh1Btn = (Button) findViewById(R.id.management_function_call_4);
		dh1Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 拨打号码
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + Dh1));
				startActivity(intent);
			}
		});
		Button dh1MsgBtn = (Button) findViewById(R.id.management_function_msg_4);
		dh1MsgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送短信
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Dh1));
				startActivity(intent);
			}
		});

		Button dh1CopyBtn = (Button) findViewById(R.id.management_function_copy_4);
		dh1CopyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(Dh1);
				Toast.makeText(PersonInfoActivity.this, Dh1 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		// 电话2
		Button dh2Btn = (Button) findViewById(R.id.management_function_call_5);
		dh2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 拨打号码
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + Dh2));
				startActivity(intent);
			}
		});
		Button dh2MsgBtn = (Button) findViewById(R.id.management_function_msg_5);
		dh2MsgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 发送短信
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + Dh2));
				startActivity(intent);
			}
		});
		Button dh2CopyBtn = (Button) findViewById(R.id.management_function_copy_5);
		dh2CopyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmb.setText(Dh2);
				Toast.makeText(PersonInfoActivity.this, Dh2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		// 姓名
		TextView tv_userName = (TextView) findViewById(R.id.contactName);
		tv_userName.setText(UserName);
		
		// 总机
		TextView tv_telPhone = (TextView) findViewById(R.id.p_telPhone);
		// TelPhone, MobilePhone and Mobile2 are only compared with the empty string, so these
		// three extras must be present; equals called on a null field would throw.
		if (TelPhone.equals("")) {
			tv_telPhone.setText("(号码为空)");
		} else {
			tv_telPhone.setText(TelPhone);
		}

		// 手机1
		TextView tv_mobilePhone = (TextView) findViewById(R.id.p_mobilePhone);
		if (MobilePhone.equals("")) {
			tv_mobilePhone.setText("(号码为空)");
		} else {
			tv_mobilePhone.setText(MobilePhone);
		}
		// 手机2
		TextView tv_mobile2 = (TextView) findViewById(R.id.p_mobile2);
		if (Mobile2.equals("")) {
			tv_mobile2.setText("(号码为空)");
		} else {
			tv_mobile2.setText(Mobile2);
		}
		// 电话1
		TextView tv_dh1 = (TextView) findViewById(R.id.p_dh1);
		// For Dh1 and Dh2, three cases count as no number: null, the empty string, and the literal
		// four-letter text "null". All three show the placeholder.
		if (Dh1 == null || Dh1.equals("") || Dh1.equals("null")) {
			tv_dh1.setText("(号码为空)");
		} else {
			tv_dh1.setText(Dh1);
		}
		// 电话2
		TextView tv_dh2 = (TextView) findViewById(R.id.p_dh2);
		if (Dh2 == null || Dh2.equals("") || Dh2.equals("null")) {
			tv_dh2.setText("(号码为空)");
		} else {
			tv_dh2.setText(Dh2);
		}
		
		// 职务
		TextView tv_position = (TextView) findViewById(R.id.jobEt);
		// Position uses the same three empty cases as Dh1 and Dh2 but shows blank text instead of
		// the placeholder.
		if (Position != null && !Position.equals("") && !Position.equals("null")) {
			tv_position.setText(Position);
		} else {
			tv_position.setText("");
		}
		//所在部门
		TextView tv_dept = (TextView) findViewById(R.id.groupEt);
		if (deptName.equals("")) {
			tv_dept.setText("");
		} else {
			tv_dept.setText(deptName);
		}
		//所在科室
		TextView tv_group = (TextView) findViewById(R.id.deptEt);
		if (groupName.equals("")) {
			tv_group.setText("");
		} else {
			tv_group.setText(groupName);
		}
	}
	
	/**
	 * Sets the header title and makes the back button finish this activity, returning to whatever
	 * launched it.
	 */
	private void initTopNav() {
		TextView tv = (TextView)findViewById(R.id.top_title);
		tv.setText("联系人详情");
		
		ImageButton btn = (ImageButton)findViewById(R.id.back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
