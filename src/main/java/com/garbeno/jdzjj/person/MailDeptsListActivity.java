/*
 * Lets the user pick people department by department and returns their names and person IDs to the
 * calling activity. An expandable list shows the departments under the starting department, with
 * their sub-departments as children. Clicking a group, a child or the title label loads that
 * department's people from the local SQLite database into a checkbox ListView. Before each reload
 * the current checks are merged into record, the running list of chosen names, and afterwards
 * names already in record are checked again by their new position. Submit merges the final checks,
 * removes duplicate names, looks up one pID per name and finishes with both as comma-joined
 * extras.
 */
package com.garbeno.jdzjj.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.ChosePersonAdapter;
import com.garbeno.jdzjj.bean.BmksDao;
import com.garbeno.jdzjj.bean.ChoseItem;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailDeptsListActivity extends Activity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView = null;
	/**
	 * Department whose people are currently listed; it starts as the intent's deptID and changes
	 * with each group or child click.
	 */
	private String deptID = "";
	private String name = "";
	/**
	 * Holds the intent's deptID unchanged, so getList and the submit fallback always refer to the
	 * starting department.
	 */
	private String firstinfo = "";
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private ChosePersonAdapter adpAdapter = null;
	/**
	 * infolist and pIDlist hold user names and pIDs in the same order as demoDatas, and are
	 * cleared together with it.
	 */
	List<String> infolist = new ArrayList<String>();
	List<String> pIDlist = new ArrayList<String>();
	/**
	 * Backing list of the ChosePersonAdapter; position i here matches key i in the adapter's check
	 * map.
	 */
	List<ChoseItem> demoDatas = new ArrayList<ChoseItem>();
	/**
	 * Names chosen so far across every department visited; it can hold duplicates, which submit
	 * and each reload strip.
	 */
	List<String> record = new ArrayList<String>();
	List<String> pID = new ArrayList<String>();
	/**
	 * Points at the adapter's own check map once a handler has run; keys are row positions.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private ArrayList<String> groupList;
	private ArrayList<String> deptList;
	/**
	 * childList and depIDList are indexed by group position, then child position; the first holds
	 * sub-department names for display, the second their codes for queryPerson.
	 */
	private ArrayList<List<String>> childList;
	private ArrayList<List<String>> depIDList;
	/**
	 * Department codes in the same order as groupList; a group click queries people with the code
	 * at its position.
	 */
	private ArrayList<String> nameList;
	private ExpandableListView expandableListView;
	private List<BmksDao> bmksList;
	private List<BmksDao> bmksdepList;
	private List<PersonDao> personList;
	private MyexpandableListAdapter adapter;

	/**
	 * pIDs looked up on submit, one per deduplicated name, in record order.
	 */
	private List<String> UID;
	private List<PersonDao> pIDList;
    private List<String> test = new ArrayList<String>();
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
 private TextView textview;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.personlist);
		record = new ArrayList<String>();
		pID = new ArrayList<String>();
		mListView = (ListView) this.findViewById(R.id.lvListView1);
		mListView.setOnItemClickListener(this);
		deptID = getIntent().getStringExtra("deptID");
		firstinfo =getIntent().getStringExtra("deptID");
		name = getIntent().getStringExtra("name");
		// StaticParam.UID is shared state holding the name of the department last chosen; submit
		// passes it to queryBmksKsbm.
		StaticParam.UID = name;
		// record is empty here, so getList does not reach its branch that uses adpAdapter, which
		// is only created further down.
		getList();

		btnSelectAll = (Button) this.findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's checks are set first; the loop then adds every title to record
				// without looking at what it already holds, so names picked earlier appear twice
				// until the next dedup.
				adpAdapter.configCheckMap(true);
				adpAdapter.notifyDataSetChanged();
				for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
					adpAdapter.getCheckMap().put(i, true);
					record.add(demoDatas.get(i).getTitle());
				}

			}
		});
		btnCancleAll = (Button) this.findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adpAdapter.configCheckMap(false);
				adpAdapter.notifyDataSetChanged();
				for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
					adpAdapter.getCheckMap().put(i, false);
					// Every copy of the title goes, with the duplicates that select all added.
					record.removeAll(Collections.singleton(demoDatas.get(i).getTitle()));
				}

			}
		});
		btnsubmit = (Button) this.findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String names=null;
				String uid = null;
				
				isCheckMap = adpAdapter.getCheckMap();
				// Merges the final checks into record: a checked row adds its name, and an
				// unchecked row removes every copy, so a name unticked here cannot survive from an
				// earlier pass.
				for (int i = 0; i < isCheckMap.size(); i++) {
					if (isCheckMap.get(i)) {
						record.add(demoDatas.get(i).getTitle());

					} else {
						record.removeAll(Collections.singleton(demoDatas.get(i).getTitle()));
					}
				}
				// Removes later duplicates in place, scanning j from the end so removals don't
				// shift indexes still to be visited; for [A,B,A,A], i=0 removes index 3 then 2,
				// leaving [A,B].
				for (int i = 0; i < record.size() - 1; i++) {
					for (int j = record.size() - 1; j > i; j--) {
						if (record.get(j).equals(record.get(i))) {
							record.remove(j);
						}
					}
				}
				// Joins names with commas, so [A,B] gives "A,B"; if record is empty, names stays
				// null.
				for (int k = 0; k < record.size(); k++) {
					if(names!=null){
						names += "," + record.get(k);
					}else{
						names = record.get(k);
					}
				}
				DatabaseHelper databaseHelper = new DatabaseHelper(
						getApplicationContext());
				SQLiteDatabase db = databaseHelper.getReadableDatabase();
				String fatherid = null;
				       UID = new ArrayList<String>();
				// Looks up a code for the department name in StaticParam.UID; a null or empty
				// result falls back to firstinfo.
				fatherid = databaseHelper.queryBmksKsbm(db, 
						StaticParam.UID);
				if (fatherid == null || fatherid.equals("")){
					fatherid = firstinfo;
				}
				List<List<PersonDao>> list = new ArrayList<List<PersonDao>>();
				// Each name must match at least one person row, as only get(0), the first match's
				// pID, is taken; a name with no row makes get(0) throw.
				for (int j = 0; j < record.size(); j++) {
					list.add(databaseHelper.querypersonByName(db, record.get(j)));
				}
				for (int s = 0; s < list.size(); s++) {
					UID.add(list.get(s).get(0).getpID());
				}

				// pIDs are joined the same way as names, so the two extras line up entry for
				// entry.
				for (int l = 0; l < UID.size(); l++) {
					if(uid!=null){
						uid +="," + UID.get(l);
					}else{
						uid=UID.get(l);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("UIDS", uid);
				intent.putExtra("NAMES", names);
				// The caller receives result code -2 with UIDS and NAMES; both are null when
				// nothing was chosen.
				setResult(-2, intent);
				finish();
			}

		});

		textview = (TextView) this.findViewById(R.id.depname);
		textview.setText(name);
		textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the title label goes back to the starting department.
				StaticParam.UID = name;
				// Duplicates are stripped first because the merge below removes only one copy of
				// an unchecked name.
				for (int i = 0; i < record.size() - 1; i++) {
					for (int j = record.size() - 1; j > i; j--) {
						if (record.get(j).equals(record.get(i))) {
							record.remove(j);
						}
					}
				}
				// The merge must run before the lists are cleared, since check-map key i refers to
				// row i of the department being left.
				if (adpAdapter.getCount() > 0){
					for (int i = 0; i <adpAdapter.getCheckMap().size(); i++) {
						isCheckMap = adpAdapter.getCheckMap();
						if (isCheckMap.size() > 0) {
							if (isCheckMap.get(i)) {
								record.add(demoDatas.get(i).getTitle());
							} else {
								record.remove(demoDatas.get(i).getTitle());
							}
						}
					}
				}
				
				infolist.clear();
				pIDlist.clear();
				demoDatas.clear();
				 // The check map is cleared before getList so that getList can re-check, by new
				 // position, the names already in record.
				 adpAdapter.getCheckMap().clear();
				 getList();
					adpAdapter.notifyDataSetChanged();

			
				
			}

		});

		/* 取得SQLiteOperator */
		DatabaseHelper databaseHelper = new DatabaseHelper(
				getApplicationContext());
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		personList = databaseHelper.queryPerson(db, deptID);

		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		/* 初始化探组与子项目资料 */
		InitData();
		/* 取得ExpandableListAdapter */
		adapter = new MyexpandableListAdapter(this);
		/* 设定ExpandableListView使用的Adapter */
		expandableListView.setAdapter(adapter);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View convertView, int groupPosition,
							int childPosition, long id) {
						// The chosen child's sub-department name becomes the shared
						// StaticParam.UID used by submit.
						StaticParam.UID = adapter
								.getChild(groupPosition, childPosition)
								.toString();
						for (int i = 0; i < record.size() - 1; i++) {
							for (int j = record.size() - 1; j > i; j--) {
								if (record.get(j).equals(record.get(i))) {
									record.remove(j);
								}
							}
						}
						// Same merge as for the title label, run before the clearing below because
						// keys refer to the rows being left.
						if (adpAdapter.getCount() > 0) {
							for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
								isCheckMap = adpAdapter.getCheckMap();
								if (isCheckMap.size() > 0) {
									if (isCheckMap.get(i)) {
										record.add(demoDatas.get(i).getTitle());
									} else {
										record.remove(demoDatas.get(i).getTitle());
									}
								}
							}
						}
						demoDatas.clear();
						infolist.clear();
						pIDlist.clear();
						adpAdapter.getCheckMap().clear();
						// The child's code comes from depIDList at the same group and child
						// position as the name shown.
						deptID = depIDList.get(groupPosition).get(
								childPosition);
								DatabaseHelper databaseHelper = new DatabaseHelper(
								getApplicationContext());
								SQLiteDatabase db = databaseHelper.getReadableDatabase();
								
								personList = databaseHelper.queryPerson(db, deptID);
								// Rows are rebuilt in personList order, and any name already in
								// record gets its new position checked; a name chosen in another
								// department that shows up third here sets key 2 to true.
								for (int i = 0; i <personList.size(); i++) {
									if(record.contains(personList.get(i).getUserName())){
										demoDatas.add(new ChoseItem(personList.get(i).getUserName(),true));
										adpAdapter.getCheckMap().put(i, true);
									}else{
										demoDatas.add(new ChoseItem(personList.get(i).getUserName(),true));
									}
								        infolist.add(personList.get(i).getUserName());
								        pIDlist.add(personList.get(i).getpID());
								}
								adpAdapter.notifyDataSetChanged();
						// Returning false leaves the click to the list's default handling.
						return false;
					}
				});
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						StaticParam.UID = adapter
								.getGroup(groupPosition).toString();
						// Unlike the child handler, the dedup and merge here run only when the
						// person list has rows.
						if (adpAdapter.getCount() > 0){
							for (int i = 0; i < record.size() - 1; i++) {
								for (int j = record.size() - 1; j > i; j--) {
									if (record.get(j).equals(record.get(i))) {
										record.remove(j);
									}
								}
							}
							for (int i = 0; i <adpAdapter.getCheckMap().size(); i++) {
								isCheckMap = adpAdapter.getCheckMap();
								if (isCheckMap.size() > 0) {
									if (isCheckMap.get(i)) {
										record.add(demoDatas.get(i).getTitle());
									} else {
										record.remove(demoDatas.get(i).getTitle());
									}
								}
							}
						}
						infolist.clear();
						pIDlist.clear();
						demoDatas.clear();
						 adpAdapter.getCheckMap().clear();
						 // The group's code from nameList picks the department whose people are
						 // listed.
						 deptID = nameList.get(groupPosition)
						.toString();
							DatabaseHelper databaseHelper = new DatabaseHelper(
									getApplicationContext());
							SQLiteDatabase db = databaseHelper.getReadableDatabase();
							
							
							
							personList = databaseHelper.queryPerson(db, deptID);
							for (int i = 0; i <personList.size(); i++) {
								if(record.contains(personList.get(i).getUserName())){
									demoDatas.add(new ChoseItem(
											personList.get(i).getUserName(), true));
									adpAdapter.getCheckMap().put(i, true);
								}else{
									demoDatas.add(new ChoseItem(
											personList.get(i).getUserName(), true));
								}
							       
							        infolist.add(personList.get(i).getUserName());
							        pIDlist.add(personList.get(i).getpID());
							}
							adpAdapter.notifyDataSetChanged();
                             
						// Returning false lets the group still expand or collapse as usual.
						return false;
					}
				});

		
		// The adapter wraps demoDatas itself, so the handlers change that list in place and only
		// call notifyDataSetChanged.
		adpAdapter = new ChosePersonAdapter(MailDeptsListActivity.this,
				demoDatas);
		mListView.setAdapter(adpAdapter);
		
			/* 设置标题文字 */
			((TextView) findViewById(R.id.top_title))
			.setText("选择");

	

	/*
	 * 返回按钮事件监听
	 * */
	ImageButton backButton=(ImageButton)findViewById(R.id.back_btn); 
	backButton.setOnClickListener(new View.OnClickListener() {		
	@Override
	public void onClick(View v) {
		finish();
	}
	});
	}


	/**
	 * Reloads the people of the starting department firstinfo into demoDatas, infolist and
	 * pIDlist, appending to what they hold, so callers clear them first. Rows whose name is in
	 * record get their position checked in the adapter's map, which needs adpAdapter to exist
	 * whenever record is non-empty.
	 */
	void getList(){
		DatabaseHelper databaseHelper = new DatabaseHelper(
				getApplicationContext());
		/* 取得SQLiteOperator */
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		bmksList = databaseHelper.queryBmks(db, firstinfo);
		personList = databaseHelper.queryPerson(db, firstinfo);
		for (int i = 0; i <personList.size(); i++) {
			if(record.contains(personList.get(i).getUserName())){
				demoDatas.add(new ChoseItem(
						personList.get(i).getUserName(), true));
				adpAdapter.getCheckMap().put(i, true);
			}else{
				demoDatas.add(new ChoseItem(
						personList.get(i).getUserName(), true));
			}
		    
		        infolist.add(personList.get(i).getUserName());
		        pIDlist.add(personList.get(i).getpID());
		}
	}

	/**
	 * Groups come from the departments under deptID. childList and depIDList are built per group,
	 * from its code in nameList, and the adapter reads child lists by group position, so entry i
	 * holds the children of group i.
	 */
	void InitData() {
		/* 取得SQLiteOperator */
		DatabaseHelper databaseHelper = new DatabaseHelper(
				getApplicationContext());
		/* 取得SQLiteOperator */
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		bmksList = databaseHelper.queryBmks(db, deptID);
		/* 初始化groupList */
		
			groupList = new ArrayList<String>();
			nameList = new ArrayList<String>();
			deptList = new ArrayList<String>();
			// Group names and their codes are added in the same order, keeping groupList and
			// nameList aligned.
			for (int i = 0; i < bmksList.size(); i++) {
				nameList.add(bmksList.get(i).getKsbm());
				groupList.add(bmksList.get(i).getKsname());
			}
		bmksdepList = databaseHelper.queryBmksDep(db);
		for (int i = 0; i < bmksdepList.size(); i++) {
			deptList.add(bmksdepList.get(i).getKsbm());
		}
		/* 初始化childList */
		childList = new ArrayList<List<String>>();
		depIDList = new ArrayList<List<String>>();
		ArrayList<String> childTemp;
		ArrayList<String> depIDListTemp;
		List<BmksDao> temp;
		for (int k = 0; k < nameList.size(); k++) {
			childTemp = new ArrayList<String>();
			depIDListTemp = new ArrayList<String>();
			// queryBmksiD is given the group's code, and its rows become that group's children.
			temp = databaseHelper.queryBmksiD(db, nameList.get(k));
			// An empty list is still added for a department with no children, so positions stay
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

	/**
	 * Returning false leaves the default expand and collapse in place.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	/**
	 * Returning false leaves the default child click handling in place.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	/**
	 * 当ListView一个项目被点击时，做出响应
	 */
	public void onItemClick(AdapterView<?> listView, View itemLayout,
			int position, long id) {
		// Tapping anywhere on a row flips its checkbox, provided the row's tag is a
		// ChosePersonAdapter.ViewHolder; rows with other tags are ignored.
		if (itemLayout.getTag() instanceof ChosePersonAdapter.ViewHolder) {
			ChosePersonAdapter.ViewHolder holder = (ChosePersonAdapter.ViewHolder) itemLayout
					.getTag();
			holder.cbCheck.toggle();
		}
	}

	@Override
	public void onClick(View v) {

	}


	/*
	 * 寄存控件
	 */
	class GroupHolder {
		/**
		 * Views of one group header, stored as its tag so a recycled header skips the lookups.
		 */
		ImageView imageView;
		TextView textView;
	}
	
	/**
	 * Serves groupList as groups and childList as children, reading both directly, so the two must
	 * stay aligned by group position.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;

		public MyexpandableListAdapter(Context context) {
			/* 设定LayoutInflater */
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		private Context context;

		/* 重写ExpandableListAdapter中的各个方法 */
		/* 取得group个数 */
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		/* 取得指定group的child个数 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		/* 取得group */
		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		/* 取得child */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		/* 取得group id */
		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are group positions, and child ids are child positions within their group.
			return groupPosition;
		}

		/* 取得group下的child id */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/* group与child的id是否固定，如果id在刷新后仍然不变，则为ture */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/* 将顶层资料指定至指定的group */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;

			// A new header is inflated and its views cached in the tag; a recycled one reuses the
			// cached holder.
			if (convertView == null) {
				groupHolder = new GroupHolder();

				convertView = inflater.inflate(R.layout.person_group_header,
						null);

				groupHolder.textView = (TextView) convertView
						.findViewById(R.id.groupto);
				groupHolder.imageView = (ImageView) convertView
						.findViewById(R.id.groupIcon);

				groupHolder.textView.setTextSize(15);
				groupHolder.textView.setTextColor(Color.BLACK);


				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			
			groupHolder.textView.setText(getGroup(groupPosition).toString());

			// The icon shows whether the group is expanded.
			if (isExpanded) {
				groupHolder.imageView.setImageResource(R.drawable.p_btn_browser2);
			} else {
				groupHolder.imageView.setImageResource(R.drawable.p_btn_browser);
			}

			return convertView;

		}

		/* 将group底下的child资料指定至group底下 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Child rows reuse convertView but look up the text view on each call, as no holder is
			// kept.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.person_dept_item, null);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.item);
			textView.setTextSize(13);
			textView.setTextColor(Color.BLACK);
           
			textView.setText(getChild(groupPosition, childPosition).toString());
			return convertView;

		}

		/* 代表child是否可以被点击及被选取 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
