/*
 * Lets the user pick people from groups, their departments, and the people in a tapped department,
 * shown in an expandable list beside a plain list. Groups and departments come from the local
 * database with flag "1". The picks live in `list` and persist across department taps. Each tap
 * rebuilds threeBeans and marks people already picked as checked. Each check or uncheck rebuilds
 * the name and id strings shown in the strip. Confirm returns those strings to the caller under
 * UIDS and NAMES with result code -2.
 */
package com.garbeno.jdzjj.person.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.select.adapter.OneTwoAdapter;
import com.garbeno.jdzjj.person.select.adapter.OneTwoAdapter.OnTwoItemClickListener;
import com.garbeno.jdzjj.person.select.adapter.ThreeAdapter;
import com.garbeno.jdzjj.person.select.bean.OneBean;
import com.garbeno.jdzjj.person.select.bean.SelectPerson;
import com.garbeno.jdzjj.person.select.bean.ThreeBean;
import com.garbeno.jdzjj.person.select.bean.TwoBean;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonsAct extends Activity {

	private Context mContext;
	private ExpandableListView expandableListView;
	private ListView listView;
	private ThreeAdapter threeListAdapter;
	private OneTwoAdapter expandCheckAdapter;
	private List<ThreeBean> threeBeans = new ArrayList<ThreeBean>();
	/**
	 * Holds the current picks; a person's id appears at most once because checking removes any
	 * existing entry first.
	 */
	private List<SelectPerson> list = new ArrayList<SelectPerson>();
	private List<GroupDao> groupList = new ArrayList<GroupDao>();
	private List<DeptDao> deptList = new ArrayList<DeptDao>();
	private List<PersonDao> personList = new ArrayList<PersonDao>();
	private TextView tv_cancle, tv_confirm, tv_title, tv_name;
	private RelativeLayout rl_name;
	private Button btn_clear;
	private DatabaseHelper databaseHelper;
	private SQLiteDatabase database;
	private String groupId;
	private String deptId;
	/**
	 * Comma-joined deptId_personId pairs in pick order, kept in step with name.
	 */
	private String id = "";
	private String name = "";

	/**
	 * Rebuilds the right-hand list for the tapped department, reusing the same threeBeans list the
	 * adapter receives.
	 */
	private OnTwoItemClickListener onTwoItemClickListener = new OnTwoItemClickListener() {
		@Override
		public void onClick(int groupPosition, int childPosition) {
			if (threeBeans == null) {
				threeBeans = new ArrayList<ThreeBean>();
			}
			threeBeans.clear();
			personList = databaseHelper.queryPerson(database,
					expandCheckAdapter.getChild(groupPosition, childPosition)
							.getId());

			for (int i = 0; i < personList.size(); i++) {

				boolean checked = false;

				// 判断选择框的选中状态
				for (int j = 0; j < list.size(); j++) {
					// A person counts as checked if their id matches any current pick, so checks
					// survive switching departments.
					if (list.get(j).getId()
							.equals(personList.get(i).getpID())) {
						checked = true;
					}
				}
				// The row stores its index i and the department id, which is later joined into the
				// returned id string.
				threeBeans.add(new ThreeBean(checked, personList.get(i)
						.getUserName(), i, personList.get(i).getpID(),
						expandCheckAdapter
								.getChild(groupPosition, childPosition).getId()));
			}
			threeListAdapter.notifyDataSetChanged(threeBeans, groupPosition,
					childPosition);
		}
	};

	private ThreeAdapter.OnItemClickListener onItemClickListener = new ThreeAdapter.OnItemClickListener() {
		@Override
		public void onClick(int position, boolean isChecked) {
			// Checking removes any existing entry first, so re-checking moves the person to the
			// end instead of duplicating them.
			if (isChecked) {
				for (int i = 0; i < list.size(); i++) {
					if (threeBeans.get(position).getId()
							.equals(list.get(i).getId())) {
						list.remove(i);
						break;
					}
				}
				list.add(new SelectPerson(threeBeans.get(position).getId(),
						threeBeans.get(position).getTitle(), threeBeans.get(
								position).getDeptId()));
			} else {
				for (int i = 0; i < list.size(); i++) {
					if (threeBeans.get(position).getId()
							.equals(list.get(i).getId())) {
						list.remove(i);
						break;
					}
				}
			}
			name = "";
			id = "";

			// E.g. picks A (dept d1, id p1) and B (dept d2, id p2) give name "A,B" and id
			// "d1_p1,d2_p2".
			for (int i = 0; i < list.size(); i++) {

				if (i == 0) {
					name = list.get(i).getName();
					id = list.get(i).getDeptId() + "_" + list.get(i).getId();
				} else {
					name = name + "," + list.get(i).getName();
					id = id + "," + list.get(i).getDeptId() + "_"
							+ list.get(i).getId();
				}
			}

			tv_name.setText(name);
			// The strip is hidden when nothing is picked.
			if ("".equals(name)) {
				rl_name.setVisibility(View.GONE);
			} else {
				rl_name.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_select_person);
		mContext = this;

		databaseHelper = new DatabaseHelper(getApplicationContext());
		database = databaseHelper.getReadableDatabase();
		groupList = databaseHelper.queryGroup(database, "1");

		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_name.setVisibility(View.GONE);
				// The picks are emptied with the shown strings, and the right-hand list with its
				// checks.
				list.clear();
				threeBeans.clear();
				threeListAdapter.notifyDataSetChanged(threeBeans, 0, 0);
				name = "";
				id = "";
				tv_name.setText("");
			}
		});

		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both strings are rebuilt together, so they are empty together; either way the
				// toast asks the user to select people.
				if ("".equals(name)) {
					Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if ("".equals(id)) {
					Toast.makeText(mContext, "请选择人员", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Intent i = new Intent();
				i.putExtra("UIDS", id);
				i.putExtra("NAMES", name);
				// -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller must test
				// for this exact code.
				setResult(-2, i);
				finish();
			}
		});
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);

		// Needs at least one group from the database; an empty result makes get(0) throw.
		groupId = groupList.get(0).getGroupID();

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the strip empties only the right-hand list; the picks and the strings
				// stay.
				threeBeans.clear();
				threeListAdapter.notifyDataSetChanged(threeBeans, 0, 0);
			}
		});
		listView = (ListView) findViewById(R.id.lv_main);
		// Both adapters must exist before setDeptData runs and before any listener can fire.
		threeListAdapter = new ThreeAdapter(this, onItemClickListener);
		listView.setAdapter(threeListAdapter);
		expandableListView = (ExpandableListView) findViewById(R.id.elv_main);
		expandCheckAdapter = new OneTwoAdapter(this, onTwoItemClickListener);
		expandableListView.setAdapter(expandCheckAdapter);
		setDeptData();
	}


	/**
	 * Builds one OneBean per group; a null or empty department result yields a group with no
	 * children.
	 */
	private void setDeptData() {

		List<OneBean> oneBeans = new ArrayList<OneBean>();
		for (int i = 0; i < groupList.size(); i++) {

			List<TwoBean> twoBeans = new ArrayList<TwoBean>();
			deptList = databaseHelper
					.queryDept(database, groupList.get(i).getGroupID(), "1");

			if (null != deptList && deptList.size() != 0) {
				for (int j = 0; j < deptList.size(); j++) {
					twoBeans.add(new TwoBean(false, deptList.get(j)
							.getDeptName(), deptList.get(j).getDeptID()));
				}
			}
			oneBeans.add(new OneBean(twoBeans, groupList.get(i).getGroupName()));
		}
		expandCheckAdapter.notifyDataSetChanged(oneBeans);
		// Every group is collapsed after loading, so the screen starts with only group rows
		// visible.
		int count = expandableListView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			expandableListView.collapseGroup(i);
		}
	}
}
