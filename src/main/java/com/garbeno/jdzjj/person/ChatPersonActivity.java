/*
 * Shows an expandable list of groups and their departments, read from the local database, with a
 * search field and a button that opens the user's own department. onCreate records which parent
 * activity hosts this screen, and the class name stored in preActivityName decides which group set
 * initData loads through the isGw flag. initData fills groupList and childUser as parallel lists,
 * which PersonAdapter then displays. The parent name is also passed on to the search screen and
 * the department screens.
 */
package com.garbeno.jdzjj.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.person.SearchSelectPernonnel;
import com.garbeno.jdzjj.adapter.PersonAdapter;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.view.ManagementListView;

import java.util.ArrayList;
import java.util.List;

public class ChatPersonActivity extends Activity implements View.OnClickListener {
	private ManagementListView exList;
	private List<GroupDao> groupList;
	private List<List<DeptDao>> childUser;
	private ImageButton back_btn;
	private EditText searchEdit;
	/**
	 * Set to the newest instance in onCreate, so other code can reach the current screen
	 * statically.
	 */
	public static ChatPersonActivity instance = null;
	/**
	 * Stays empty when the activity has no parent, which makes initData choose isGw "1".
	 */
	private String preActivityName = "";
	private RelativeLayout rl_top;
	private List<String> bmksList;
	/**
	 * "0" or "1", passed to both group and department queries so the whole list comes from the
	 * same set.
	 */
	String isGw="1";
	private String _deptName;
	String deptID;

	/**
	 * Must run after preActivityName is set in onCreate, otherwise the MsgActivity check never
	 * matches.
	 */
	private void initData() {
		if (preActivityName.equals("MsgActivity")) {
			isGw = "0";
		} else {
			isGw = "1";
		}
		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		groupList = dbh.queryGroup(db, isGw);
		childUser = new ArrayList<List<DeptDao>>();
		// childUser.get(i) holds the departments of groupList.get(i), so both lists keep the same
		// length and order for the adapter.
		for (int i = 0; i < groupList.size(); i++) {
			List<DeptDao> depts = dbh.queryDept(db, groupList.get(i).getGroupID(), isGw);
			childUser.add(depts);
		}

	}

	
	/**
	 * Only the search field is handled here; clicks on any other view fall through and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listview_searchedit:
			Intent intent = new Intent(this, SearchSelectPernonnel.class);
			intent.putExtra("preActivityName", preActivityName);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		default:

			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		ExitApplication.getInstance().addActivity(this);
		instance = this;
		// For example, a parent of class MsgActivity gives the name "MsgActivity", which makes
		// initData load the isGw "0" lists.
		if (getParent() != null) {
			preActivityName = getParent().getClass().getSimpleName();
		}
		setContentView(R.layout.activity_person);
		rl_top=(RelativeLayout) findViewById(R.id.rl_top);
		// A chat state of 1 hides the top bar with the back button, and any other value shows it.
		if(StaticParam.CHAT_STATE==1){
			rl_top.setVisibility(View.GONE);
		}else{
			rl_top.setVisibility(View.VISIBLE);
		}
		/**
		 * 搜索
		 */
		searchEdit = (EditText) findViewById(R.id.listview_searchedit);
		searchEdit.setOnClickListener(this);

		exList = (ManagementListView) findViewById(R.id.personnelmanagement_expandableListView);
		exList.setHeaderView(getLayoutInflater().inflate(
				R.layout.p_group_header, exList, false));

		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});
		// The data is loaded before the adapter is built, because the adapter takes the two lists
		// at construction.
		initData();
		PersonAdapter mAdapter = new PersonAdapter(this, exList, groupList, childUser,
				preActivityName);
		exList.setAdapter(mAdapter);
		exList.setVisibility(View.VISIBLE);
		
		_deptName = StaticParam.DEPT_NAME;

		TextView tv_selfDept = (TextView) findViewById(R.id.childto);

		tv_selfDept.setText(_deptName);

		Button btnchild = (Button) findViewById(R.id.child_btn);
		
		btnchild.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatabaseHelper dbh = new DatabaseHelper(
						getApplicationContext());
				SQLiteDatabase db = dbh.getReadableDatabase();

				// The organisation type of the user's own department picks the screen: type 2
				// opens PersonDeptsActivity with the department name, type 3 opens
				// PersonDeptActivity, and any other type leaves the click without effect.
				int orgType = dbh.queryOrg_type(db, StaticParam.DEPT_ID);
				System.out.println("org_type------" + orgType);
				if (orgType == 2) {

					Intent i = new Intent(v.getContext(),
							PersonDeptsActivity.class);
					i.putExtra("deptID", StaticParam.DEPT_ID);
					i.putExtra("name", _deptName);
					i.putExtra("preActivityName", preActivityName);
					v.getContext().startActivity(i);
				} else if (orgType == 3) {

					Intent i = new Intent(v.getContext(),
							PersonDeptActivity.class);
					i.putExtra("deptID", StaticParam.DEPT_ID);
					i.putExtra("preActivityName", preActivityName);
					v.getContext().startActivity(i);
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
