/*
 * Searches people in the local database as the user types and acts on a tapped result. Each text
 * change runs queryPerson with the trimmed text and the isGw filter, puts the rows in a new
 * SearchListAdapter, and posts message 1 or 2 to mHandler, which shows or hides the list. A row's
 * button opens a chat, returns the person to the caller with code 4, or opens a popup where each
 * of five phone numbers can be dialed, texted or copied. The preActivityName extra decides both
 * the filter and which of these a tap does.
 */
package com.garbeno.jdzjj.activity.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.DensityUtil;

import java.util.List;

public class SearchSelectPernonnel extends Activity {
	private EditText searchEdit;
	private ListView personnelList;
	private TextView resultText;
	private List<PersonDao> pern;
	private String _name;

	private String preActivityName;

	/**
	 * Bound to the main thread that creates the activity. Message 1 refreshes the current adapter
	 * and shows the list, message 2 hides the list, and both leave resultText visible.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					listAdapter.notifyDataSetChanged();
					personnelList.setVisibility(View.VISIBLE);
					resultText.setVisibility(View.VISIBLE);
					break;
				case 2:
					personnelList.setVisibility(View.GONE);
					resultText.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * Replaced by a new adapter on every non-empty text change; message 1 notifies whichever
	 * adapter is current when it runs.
	 */
	SearchListAdapter listAdapter;
	String isGw = "1";

	/**
	 * Builds a new popup for each tap, anchored to the tapped button v. It sets up one chat button
	 * and, for each of five numbers in order (telephone, mobile, mobile2, dh1, dh2), a call, an
	 * SMS and a copy button. Below the buttons it shows the name and the five number labels.
	 */
	private void initPopupWindow(final Context context, View v, int pos,
			final String telephone, final String mobile,
			final String userName, final String pID, final String mobile2, final String dh1,
			final String dh2, final String telHome) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.p_management_function, null);

		PopupWindow mPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.p_background));
		// A background drawable together with outside-touchable and focusable lets a touch outside
		// the popup or the back key dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		if (!mPopupWindow.isShowing()) {
			int[] location = new int[2];
			v.getLocationOnScreen(location);

			// The anchor's screen y is converted to dip; for rows more than 250 dip down the
			// screen the popup is placed with showAtLocation from the anchor's screen position,
			// otherwise it drops down directly below the button.
			int dipY = DensityUtil.px2dip(v.getContext(), location[1]);
			if (dipY > 250) {
				mPopupWindow.showAtLocation(v, Gravity.TOP, location[0],
						location[1] - mPopupWindow.getHeight());
			} else {
				mPopupWindow.showAsDropDown(v, 0, 0);
			}
		}

		final ClipboardManager cmb = (ClipboardManager) SearchSelectPernonnel.this
				.getSystemService(CLIPBOARD_SERVICE);

		Button btn_chat = (Button) view.findViewById(R.id.management_function_chat);
		btn_chat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The chat screen gets the same extra keys, pID and name, as the MsgActivity path
				// in the list adapter.
				Intent intentChat = new Intent(v.getContext(), ChatActivity.class);
				intentChat.putExtra("pID", pID);
				intentChat.putExtra("name", userName);
				v.getContext().startActivity(intentChat);
			}
		});

		Button btn_call1 = (Button) view.findViewById(R.id.management_function_call_1);
		btn_call1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				Intent Tel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + telephone));
				context.startActivity(Tel);
			}
		});
		Button btn_msg1 = (Button) view.findViewById(R.id.management_function_msg_1);
		btn_msg1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// smsto: addresses a new text message to the number in whichever messaging app
				// handles it.
				Intent Message = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + telephone));
				context.startActivity(Message);
			}
		});
		Button btn_copy1 = (Button) view.findViewById(R.id.management_function_copy_1);
		btn_copy1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Copies the raw number even when it is empty; only the labels below replace an
				// empty number with a placeholder.
				cmb.setText(telephone.toString());
				Toast.makeText(SearchSelectPernonnel.this, telephone + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});

		Button btn_call2 = (Button) view.findViewById(R.id.management_function_call_2);
		btn_call2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Tel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile));
				context.startActivity(Tel);
			}
		});
		Button btn_msg2 = (Button) view.findViewById(R.id.management_function_msg_2);
		btn_msg2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Message = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + mobile));
				context.startActivity(Message);
			}
		});
		Button btn_copy2 = (Button) view.findViewById(R.id.management_function_copy_2);
		btn_copy2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(mobile.toString());
				Toast.makeText(SearchSelectPernonnel.this, mobile + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});

		// The same call, SMS and copy trio repeats for mobile2, dh1 and dh2 on button ids numbered
		// 3 to 5.
		Button btn_call3 = (Button) view.findViewById(R.id.management_function_call_3);
		btn_call3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Tel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile2));
				context.startActivity(Tel);
			}
		});
		Button btn_msg3 = (Button) view.findViewById(R.id.management_function_msg_3);
		btn_msg3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Message = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + mobile2));
				context.startActivity(Message);
			}
		});
		Button btn_copy3 = (Button) view.findViewById(R.id.management_function_copy_3);
		btn_copy3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(mobile2.toString());
				Toast.makeText(SearchSelectPernonnel.this,
						mobile2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT)
						.show();
			}
		});

		Button btn_call4 = (Button) view.findViewById(R.id.management_function_call_4);
		btn_call4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Tel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh1));
				context.startActivity(Tel);
			}
		});
		Button btn_msg4 = (Button) view.findViewById(R.id.management_function_msg_4);
		btn_msg4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Message = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh1));
				context.startActivity(Message);
			}
		});
		Button btn_copy4 = (Button) view.findViewById(R.id.management_function_copy_4);
		btn_copy4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(dh1.toString());
				Toast.makeText(SearchSelectPernonnel.this, dh1 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});

		Button btn_call5 = (Button) view.findViewById(R.id.management_function_call_5);
		btn_call5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Tel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh2));
				context.startActivity(Tel);
			}
		});
		Button btn_msg5 = (Button) view.findViewById(R.id.management_function_msg_5);
		btn_msg5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent Message = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh2));
				context.startActivity(Message);
			}
		});
		Button btn_copy5 = (Button) view.findViewById(R.id.management_function_copy_5);
		btn_copy5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cmb.setText(dh2.toString());
				Toast.makeText(SearchSelectPernonnel.this, dh2 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});

		TextView pop_userName = (TextView) view.findViewById(R.id.p_userName);
		pop_userName.setText(userName);

		TextView pop_telPhone = (TextView) view.findViewById(R.id.p_telPhone);
		// Each number must be non-null because equals is called on it; an empty one gets a fixed
		// placeholder label while its buttons still use the empty string.
		if (telephone.equals("")) {

			pop_telPhone.setText("(号码为空)");
		} else {

			pop_telPhone.setText(telephone);
		}
		TextView pop_mobilePhone = (TextView) view
				.findViewById(R.id.p_mobilePhone);
		if (mobile.equals("")) {

			pop_mobilePhone.setText("(号码为空)");
		} else {
			pop_mobilePhone.setText(mobile);

		}

		TextView pop_mobile2 = (TextView) view
				.findViewById(R.id.p_mobile2);
		if (mobile2.equals("")) {

			pop_mobile2.setText("(号码为空)");
		} else {
			pop_mobile2.setText(mobile2);

		}

		TextView pop_dh1 = (TextView) view.findViewById(R.id.p_dh1);
		if (dh1.equals("")) {

			pop_dh1.setText("(号码为空)");
		} else {
			pop_dh1.setText(dh1);
		}

		TextView pop_dh2 = (TextView) view.findViewById(R.id.p_dh2);
		if (dh2.equals("")) {

			pop_dh2.setText("(号码为空)");
		} else {
			pop_dh2.setText(dh2);
		}

	}

	/**
	 * Opens a readable database on each call and returns the rows DatabaseHelper.queryPersonKey
	 * finds for the key and filter.
	 */
	private List<PersonDao> queryPerson(String key, String isGw) {
		DatabaseHelper dbHelper = new DatabaseHelper(
				getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<PersonDao> pern = dbHelper.queryPersonKey(db, key, isGw);
		return pern;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.p_search);
		// The starting intent must carry preActivityName, because getStringExtra returns null
		// without it and the equals call then throws. PersonSelectActivity always sets it,
		// possibly to an empty string, which gives isGw "1".
		preActivityName = getIntent().getStringExtra("preActivityName");
		if (preActivityName.equals("MsgActivity")) {
			isGw = "0";
		} else {
			isGw = "1";
		}

		searchEdit = (EditText) findViewById(R.id.searchpersonnel_searchedit);
		personnelList = (ListView) findViewById(R.id.searchpersonnel_list);
		resultText = (TextView) findViewById(R.id.searchpersonnel_nulltext);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field skips the query and hides the list through message 2; the old
				// adapter stays attached but hidden.
				if (TextUtils.isEmpty(searchEdit.getText())) {
					mHandler.sendEmptyMessage(2);
					return;
				}
				// Every non-empty change queries again, so typing "abc" runs three queries and
				// builds three adapters; trimming makes " ab " search for "ab".
				pern = queryPerson(searchEdit.getText().toString().trim(), isGw);
				listAdapter = new SearchListAdapter(SearchSelectPernonnel.this,
						pern);
				personnelList.setAdapter(listAdapter);
				// The adapter is attached before the message is posted, so the handler's refresh
				// and visibility change apply to this result set.
				if (pern.size() > 0) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}

			}
		});
		ImageButton searchButton = (ImageButton) findViewById(R.id.listview_search_ib);
		// Hidden because the search already runs on every text change.
		searchButton.setVisibility(View.GONE);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes without setResult, so a caller waiting for a result receives
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Renders the rows of one search; the list position also serves as the item id.
	 */
	class SearchListAdapter extends BaseAdapter {
		private Context context;
		private List<PersonDao> pern;

		public SearchListAdapter(Context context, List<PersonDao> pern) {
			super();
			this.context = context;
			this.pern = pern;
		}

		@Override
		public int getCount() {
			return pern.size();
		}

		@Override
		public Object getItem(int position) {
			return pern.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call rather than reusing convertView, so the
			// button listener below always captures this row's position.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.p_search_list_context, null);
			_name = pern.get(position).getUserName();
			// A userName containing "null" is cleaned before display. Example: "Li,Dept,null" has
			// length 12. Dropping the last character gives "Li,Dept,nul", and the last comma of
			// the full name sits at index 7, so ksname is "nul". That is not ",", so the shown
			// name becomes "Li,Dept,".
			if (_name.contains("null")) {
				String ksname = _name.substring(0, _name.length() - 1)
						.substring(_name.lastIndexOf(",") + 1);
				if (ksname.equals(",")) {
					DatabaseHelper dbHelper = new DatabaseHelper(
							getApplicationContext());
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					String id = dbHelper.queryBmksParentid(db, ksname);
					String name = dbHelper.queryBmksKsname(db, id);
					String did = dbHelper.queryBmksdepID(db, id);
					String name2 = dbHelper.queryDeptNameByID(db, did);
					_name = _name.replace("null", name2 + "," + name);

				} else {
					_name = _name.replace("null", "");
				}
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.searchpersonnel_list_context_name);
			name.setText(_name);

			ImageView photo = (ImageView) convertView
					.findViewById(R.id.searchpersonnel_list_context_photo);
			Button btn = (Button) convertView.findViewById(R.id.searchpersonnel_list_context_btn);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PersonDao person = pern.get(position);
					// Under MsgActivity a tap opens a chat and this screen stays open. Opened from
					// the contact book, it shows the person's card. Started for a result, it
					// returns code 4 with Pid and name and closes.
					if (preActivityName.equals("MsgActivity")) {
						Intent chaIntent = new Intent(context,
								ChatActivity.class);
						chaIntent.putExtra("pID", person.getpID());
						chaIntent.putExtra("name", person.getUserName());
						context.startActivity(chaIntent);

					} else if (getCallingActivity() == null) {
						initPopupWindow(context, v, position, person.getTelPhone(),
								person.getMobilePhone(), person.getUserName(), person.getpID(),
								person.getMobile2(), person.getDh1(), person.getDh2(),
								person.getTelHome());
					} else {
						// Returns the same code and keys, Pid and name, that
						// PersonSelectActivity.onActivityResult reads and forwards.
						Intent mIntent = new Intent();
						mIntent.putExtra("Pid", person.getpID());
						mIntent.putExtra("name", person.getUserName());
						setResult(4, mIntent);
						finish();
					}

				}
			});
			return convertView;
		}
	}
}
