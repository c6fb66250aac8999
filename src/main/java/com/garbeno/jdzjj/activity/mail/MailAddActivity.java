package com.garbeno.jdzjj.activity.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.MailDeptListActivity;
import com.garbeno.jdzjj.person.MailDeptsListActivity;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a mail: recipients from the department pickers, title, content; sends it (sendMail) or
 * keeps it as a draft (saveMail). The reply, forward and draft screens extend it.
 */
public class MailAddActivity extends Activity implements View.OnClickListener {
	protected TextView top_title, tv_receiver;
	protected EditText et_title, et_content;
	protected Button btn_receiver;
	/** The draft this screen edits; sent along so the server replaces it. */
	protected String mailid = null;
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private JSONObject jsonResult, mailResult;
	private String method;
	private boolean withReceivers;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_mailadd);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_receiver = (TextView) findViewById(R.id.tv_receiver);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_receiver = (Button) findViewById(R.id.btn_receiver);
		btn_receiver.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_draft).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_receiver:
			selectGroup();
			break;
		case R.id.btn_send:
			if (ids.isEmpty()) {
				Toast.makeText(this, "请选择收件人", Toast.LENGTH_SHORT).show();
			} else {
				submit("sendMail");
			}
			break;
		case R.id.btn_draft:
			submit("saveMail");
			break;
		}
	}

	/** Adds the comma-separated ids and names a picker returned, skipping ids already chosen. */
	protected void addReceivers(String uids, String unames) {
		if (uids == null || uids.length() == 0) {
			return;
		}
		String[] newIds = uids.split(",");
		String[] newNames = unames == null ? new String[0] : unames.split(",");
		for (int k = 0; k < newIds.length; k++) {
			if (!ids.contains(newIds[k])) {
				ids.add(newIds[k]);
				names.add(k < newNames.length ? newNames[k] : newIds[k]);
			}
		}
		tv_receiver.setText(join(names));
	}

	/** The entries joined with commas. */
	private String join(List<String> list) {
		String s = "";
		for (int k = 0; k < list.size(); k++) {
			if (k == 0) {
				s = list.get(k);
			} else {
				s = s + "," + list.get(k);
			}
		}
		return s;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == -2 && data != null) {
			addReceivers(data.getStringExtra("UIDS"), data.getStringExtra("NAMES"));
		}
	}

	private void selectGroup() {
		final DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		final SQLiteDatabase db = dh.getReadableDatabase();
		final List<GroupDao> groups = dh.queryGroup(db, "1");
		String[] items = new String[groups.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = groups.get(i).getGroupName();
		}
		new AlertDialog.Builder(this).setTitle("选择分口").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectDept(dh, db, dh.queryDept(db, groups.get(which).getGroupID(), "1"));
			}
		}).show();
	}

	/** A department with sections (org_type 2) opens the section picker, any other the person list. */
	private void selectDept(final DatabaseHelper dh, final SQLiteDatabase db, final List<DeptDao> depts) {
		String[] items = new String[depts.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = depts.get(i).getDeptName();
		}
		new AlertDialog.Builder(this).setTitle("选择部门").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DeptDao d = depts.get(which);
				Intent intent = new Intent();
				if (dh.queryOrg_type(db, d.getDeptID()) == 2) {
					intent.setClass(MailAddActivity.this, MailDeptsListActivity.class);
					intent.putExtra("name", d.getDeptName());
				} else {
					intent.setClass(MailAddActivity.this, MailDeptListActivity.class);
				}
				intent.putExtra("deptID", d.getDeptID());
				startActivityForResult(intent, 0);
			}
		}).show();
	}

	private void submit(String m) {
		method = m;
		final JSONObject param = new JSONObject();
		try {
			param.put("userid", StaticParam.USER_ID);
			param.put("title", et_title.getText().toString().trim());
			param.put("content", et_content.getText().toString());
			param.put("receiverids", join(ids));
			if (mailid != null) {
				param.put("mailid", mailid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		buildProgressDialog();
		new Thread() {
			public void run() {
				jsonResult = HttpComm.getData(method, param);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}.start();
	}

	/** Loads a mail with mailContent into the title and content (and, for a draft, its recipients). */
	protected void loadMail(String id, boolean receivers) {
		withReceivers = receivers;
		final JSONObject param = new JSONObject();
		try {
			param.put("mailid", id);
			param.put("rec_flag", getIntent().getStringExtra("rec_flag"));
			param.put("lzid", getIntent().getStringExtra("lzid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread() {
			public void run() {
				mailResult = HttpComm.getData("mailContent", param);
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
			}
		}.start();
	}

	public void buildProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("正在提交...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cancelProgressDialog();
				String desc = null;
				try {
					if (jsonResult != null && jsonResult.has("errorDesc")) {
						desc = jsonResult.getString("errorDesc");
					}
					if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
						Toast.makeText(MailAddActivity.this, method.equals("sendMail") ? "发送成功" : "已存草稿", Toast.LENGTH_SHORT).show();
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new AlertDialog.Builder(MailAddActivity.this).setTitle("提示")
						.setMessage(desc != null ? desc : "提交失败，请确保网络、服务正常！").setPositiveButton("确定", null).show();
				break;
			case 2:
				try {
					if (mailResult != null && mailResult.getInt("errorCode") == 0) {
						JSONObject r = mailResult.getJSONObject("result");
						et_title.setText(r.getString("title"));
						et_content.setText(r.getString("content"));
						if (withReceivers) {
							addReceivers(r.has("receiverids") ? r.getString("receiverids") : null,
									r.has("receivernames") ? r.getString("receivernames") : null);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new AlertDialog.Builder(MailAddActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
				break;
			}
		}
	};
}
