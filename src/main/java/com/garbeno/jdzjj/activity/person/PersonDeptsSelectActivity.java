/*
 * Lets the user pick a person from a department tree. It reads a starting department code and
 * title from the launching intent and loads that department's people from the local SQLite
 * database. Its sections and sub-sections are shown in an expandable list. Tapping a section or
 * sub-section queries people for that code and refills a set of parallel per-person lists that
 * back the flat person list below; tapping the title reloads the starting department. The shown
 * department's name is kept in StaticParam.DEPT_NAME, and picking a person either opens a chat or
 * returns the person's ID and name to the caller with result code 4.
 */
package com.garbeno.jdzjj.activity.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.bean.BmksDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PersonDeptsSelectActivity extends Activity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	/**
	 * Section display names, one per expandable group; index i pairs with the section code at
	 * index i of nameList.
	 */
	private ArrayList<String> groupList;
	/**
	 * Section codes in group order, the value queried for people when a group is tapped.
	 */
	private ArrayList<String> nameList;
	private ArrayList<String> deptList;
	/**
	 * Sub-section names per group, in the same group order as groupList; depIDList holds the
	 * matching codes at the same two indices.
	 */
	private ArrayList<List<String>> childList;
	private ArrayList<List<String>> depIDList;
	private List<BmksDao> bmksList;
	private List<BmksDao> bmksdepList;
	private ExpandableListView expandableListView;
	private MyexpandableListAdapter adapter;
	private List<PersonDao> personList;
	/**
	 * Department code currently queried; starts as the intent's deptID and is replaced on each
	 * group or child tap.
	 */
	private String deptID = "";
	private String name = "";
	private String preActivityName;
	private ListAdapter listadapter;
	private TextView textview;
	/**
	 * Starting department code, left unchanged so that tapping the title can reload the original
	 * people.
	 */
	private String firstinfo = "";
	/**
	 * Per-person lists filled in one loop, so index i in each refers to the same person; infolist
	 * is also the list the ArrayAdapter displays.
	 */
	List<String> infolist = new ArrayList<String>();
	List<String> TelPhonelist = new ArrayList<String>();
	List<String> MobilePhonelist = new ArrayList<String>();
	List<String> pIDlist = new ArrayList<String>();
	List<String> Mobile2list = new ArrayList<String>();
	List<String> Dh1list = new ArrayList<String>();
	List<String> Dh2list = new ArrayList<String>();
	List<String> TelHomelist = new ArrayList<String>();
	List<String> Positionlist = new ArrayList<String>();
	List<String> depIDlist = new ArrayList<String>();

	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persondepts);
		deptID = getIntent().getStringExtra("deptID");// 接收上部社区资料传过来的参数
		firstinfo = getIntent().getStringExtra("deptID");
		name = getIntent().getStringExtra("name");// 接收上部社区资料传过来的参（名字）
		preActivityName = getIntent().getStringExtra("preActivityName"); // 得到上一个页面的名称
		// Runs before the ArrayAdapter is built, so the person list starts out holding the
		// starting department's people.
		getList(); // 得到居民列表
		textview = (TextView) findViewById(R.id.depname);
		StaticParam.DEPT_NAME = name;
		textview.setText(name);
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing comes first because getList only appends; without it the starting
				// people would be added after the ones already shown.
				infolist.clear();
				TelPhonelist.clear();
				MobilePhonelist.clear();
				pIDlist.clear();
				Mobile2list.clear();
				Dh1list.clear();
				Dh2list.clear();
				TelHomelist.clear();
				Positionlist.clear();
				depIDlist.clear();// 清空列表数据
				getList();// 重新得到列表的数据
				StaticParam.DEPT_NAME = name;
				((BaseAdapter) listadapter).notifyDataSetChanged();
			}
		});
		DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		personList = dh.queryPerson(db, deptID);// 根据部门编码，查出一个部门的所有人
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		// Must run before the adapter is created, since the adapter reads groupList and childList
		// for every count and view.
		InitData();
		adapter = new MyexpandableListAdapter(this);
		expandableListView.setAdapter(adapter);

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Records the tapped sub-section's display name as the current department name.
				StaticParam.DEPT_NAME = adapter.getChild(groupPosition,
						childPosition).toString();
				deptID = depIDList.get(groupPosition).get(childPosition); // 子项对应的部门编码
				DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dh.getReadableDatabase();
				personList = dh.queryPerson(db, deptID);
				infolist.clear();
				TelPhonelist.clear();
				MobilePhonelist.clear();
				pIDlist.clear();
				Mobile2list.clear();
				Dh1list.clear();
				Dh2list.clear();
				TelHomelist.clear();
				Positionlist.clear();
				depIDlist.clear();// 清空列表数据
				// Rebuilds every per-person list from the new query so positions stay aligned
				// across all of them.
				for (int i = 0; i < personList.size(); i++) {
					infolist.add(personList.get(i).getUserName());
					TelPhonelist.add(personList.get(i).getTelPhone());
					MobilePhonelist.add(personList.get(i).getMobilePhone());
					pIDlist.add(personList.get(i).getpID());
					Mobile2list.add(personList.get(i).getMobile2());
					Dh1list.add(personList.get(i).getDh1());
					Dh2list.add(personList.get(i).getDh2());
					TelHomelist.add(personList.get(i).getTelHome());
					Positionlist.add(personList.get(i).getPosition());
					depIDlist.add(personList.get(i).getDepID());
				}
				((BaseAdapter) listadapter).notifyDataSetChanged();
				// Returning false leaves the click unconsumed, so the list view keeps its default
				// handling.
				return false;
			}
		});
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// The group position maps to the section code in nameList, not to the display name
				// in groupList.
				deptID = nameList.get(groupPosition).toString(); // 分组对应的部门编码
				StaticParam.DEPT_NAME = adapter.getGroup(groupPosition)
						.toString();
				DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dh.getReadableDatabase();
				personList = dh.queryPerson(db, deptID);
				infolist.clear();
				TelPhonelist.clear();
				MobilePhonelist.clear();
				pIDlist.clear();
				Mobile2list.clear();
				Dh1list.clear();
				Dh2list.clear();
				TelHomelist.clear();
				Positionlist.clear();
				depIDlist.clear();// 清空列表数据
				for (int i = 0; i < personList.size(); i++) {
					infolist.add(personList.get(i).getUserName());
					TelPhonelist.add(personList.get(i).getTelPhone());
					MobilePhonelist.add(personList.get(i).getMobilePhone());
					pIDlist.add(personList.get(i).getpID());
					Mobile2list.add(personList.get(i).getMobile2());
					Dh1list.add(personList.get(i).getDh1());
					Dh2list.add(personList.get(i).getDh2());
					TelHomelist.add(personList.get(i).getTelHome());
					Positionlist.add(personList.get(i).getPosition());
					depIDlist.add(personList.get(i).getDepID());
				}
				((BaseAdapter) listadapter).notifyDataSetChanged();
				// Returning false lets the group still expand or collapse after the people list is
				// refreshed.
				return false;
			}
		});
		ListView mListView = (ListView) findViewById(R.id.testlistview);
		// The adapter wraps infolist itself, so each listener's clear-and-refill followed by
		// notifyDataSetChanged redraws the list with the new people.
		listadapter = new ArrayAdapter<String>(this,
				R.layout.person_textview, infolist);
		mListView.setAdapter(listadapter);
		// 绑定监听器
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// Opened from MsgActivity, a tap starts a chat with the person; from any
						// other caller it hands the person back to that caller.
						if (preActivityName.equals("MsgActivity")) {
							DatabaseHelper dh = new DatabaseHelper(
									getApplicationContext());
							SQLiteDatabase db = dh.getReadableDatabase();
							// Uses the person ID at the tapped position, which matches the name in
							// infolist because both lists are filled in the same loop.
							String account = dh.querypersonAccount(db,
									pIDlist.get(position).toString()); // 查询出用户的账号
							Intent intent = new Intent(
									PersonDeptsSelectActivity.this,
									ChatActivity.class);
							intent.putExtra("pID", pIDlist.get(position)
									.toString()); // 传进用户的Pid
							intent.putExtra("name", infolist.get(position)
									.toString()); // 名字
							intent.putExtra("account", account); // 传进account
							startActivity(intent);

						} else {
							Intent i = new Intent();
							i.putExtra("Pid", pIDlist.get(position).toString());
							i.putExtra("name", infolist.get(position)
									.toString());
							// The caller receives result code 4 with the extras Pid and name, and
							// this screen then closes.
							setResult(4, i);
							finish();
						}
					}
				});
		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(name);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Appends the people of the starting department, firstinfo, to the per-person lists without
	 * clearing them, so a reload must clear the lists first.
	 */
	void getList() {
		DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		bmksList = dh.queryBmks(db, firstinfo);
		personList = dh.queryPerson(db, firstinfo);
		for (int i = 0; i < personList.size(); i++) {
			infolist.add(personList.get(i).getUserName());
			TelPhonelist.add(personList.get(i).getTelPhone());
			MobilePhonelist.add(personList.get(i).getMobilePhone());
			pIDlist.add(personList.get(i).getpID());
			Mobile2list.add(personList.get(i).getMobile2());
			Dh1list.add(personList.get(i).getDh1());
			Dh2list.add(personList.get(i).getDh2());
			TelHomelist.add(personList.get(i).getTelHome());
			Positionlist.add(personList.get(i).getPosition());
		}
	}

	/** 数据初始化 **/
	void InitData() {
		DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dh.getReadableDatabase();
		// Sections under the current department code become the top-level groups.
		bmksList = dh.queryBmks(db, deptID);
		// 添加group的List
		groupList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		deptList = new ArrayList<String>();
		for (int i = 0; i < bmksList.size(); i++) {
			nameList.add(bmksList.get(i).getKsbm());
			groupList.add(bmksList.get(i).getKsname());
		}
		// deptList holds the code of every section. The child lists below are built per group,
		// from the group's code in nameList, as the adapter indexes childList by group position.
		bmksdepList = dh.queryBmksDep(db);
		for (int i = 0; i < bmksdepList.size(); i++) {
			deptList.add(bmksdepList.get(i).getKsbm());
		}
		// 添加Child的List
		childList = new ArrayList<List<String>>();
		depIDList = new ArrayList<List<String>>();
		List<BmksDao> temp;
		for (int k = 0; k < nameList.size(); k++) {
			ArrayList<String> childTemp = new ArrayList<String>();
			ArrayList<String> depIDListTemp = new ArrayList<String>();
			// Sub-sections are fetched by each group's code, so the children of group k land at
			// index k of childList and depIDList.
			temp = dh.queryBmksiD(db, String.valueOf(nameList.get(k)));
			// A department without sub-departments still adds an empty list, so positions stay
			// aligned with groupList.
			if (!temp.isEmpty()) {
				for (int s = 0; s < temp.size(); s++) {
					childTemp.add(temp.get(s).getKsname());
					depIDListTemp.add(temp.get(s).getKsbm());
				}
			}
			childList.add(childTemp);
			depIDList.add(depIDListTemp);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Shows the tapped sub-section's name in a long toast; returning false leaves the click
		// unconsumed.
		Toast.makeText(this, childList.get(groupPosition).get(childPosition),
				Toast.LENGTH_LONG).show();

		return false;
	}

	/** 自定义的ExpandableListAdapter类 **/
	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;

		/** 构造函数，传递过来Context **/
		public MyexpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/** 返回的是二级列表数据 **/
		public Object getChild(int groupPosition, int childPosition) {
			// Indexes by group, then by child; positions come from the list view and stay within
			// the sizes reported by getGroupCount and getChildrenCount.
			return childList.get(groupPosition).get(childPosition);
		}
		/** 返回值为二级列表数的id **/
		public long getChildId(int groupPosition, int childPosition) {
			// The child position serves as its ID, which hasStableIds reports as stable.
			return childPosition;
		}
		/** 返回值为二级列表数目 **/
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}
		/** 返回子列表 **/
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is passed and only inflates a new row otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.person_dept_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.item);
			textView.setTextSize(13f);
			textView.setTextColor(Color.BLACK);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return convertView;
		}
		/** 返回的是列表数据 **/
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}
		/** 返回值为列表数目 **/
		public int getGroupCount() {
			return groupList.size();
		}
		/** 返回值为列表id **/
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		/** 返回值为列表组布局 **/
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The holder caches the header's views in its tag, so a recycled header skips the
			// lookups and keeps its text size and colour.
			GroupHolder holder;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.person_group_header,
						null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.groupto);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.groupIcon);
				holder.textView.setTextSize(15f);
				holder.textView.setTextColor(Color.BLACK);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			holder.textView.setText(getGroup(groupPosition).toString());
			// The icon is set on every call because a recycled header may still show the other
			// expanded or collapsed state.
			if (isExpanded) {
				holder.imageView.setImageResource(R.drawable.p_btn_browser2);
			} else {
				holder.imageView.setImageResource(R.drawable.p_btn_browser);
			}
			return convertView;
		}
		/** 返回值为子列表是否可以点击 **/
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must report as selectable for the child click listener to be called.
			return true;
		}
		/** 返回值列表id是否稳定 **/
		public boolean hasStableIds() {
			return true;
		}

	}

	/** 自定义的类，用ImageView和TextView做成一个Group **/
	class GroupHolder {
		TextView textView;
		ImageView imageView;
	}
}
