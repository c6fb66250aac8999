/*
 * Lets the user pick people from a department tree and returns the chosen people to the caller. An
 * ExpandableListView shows the starting department's departments as groups and their
 * subdepartments as children, and clicking either reloads the checkable person list below it from
 * the database. The names chosen so far are kept in record across department switches. Before each
 * reload the adapter's check map is folded into record, and after it, rows whose names are in
 * record are checked again. Submitting folds and dedups once more, resolves each name to its
 * department and person IDs, and returns both as comma-joined extras before finishing.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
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

public class PersonDeptsListActivity extends Activity implements
		OnChildClickListener, OnGroupClickListener, OnClickListener, AdapterView.OnItemClickListener { // 子目录结构导航

	private List<BmksDao> bmksList;
	private List<BmksDao> bmksdepList;
	private List<PersonDao> personList;
	private List<PersonDao> pIDList;
	private ExpandableListView expandableListView;
	private MyexpandableListAdapter adapter;
	private ArrayList<String> groupList;
	private ArrayList<String> nameList;
	private ArrayList<List<String>> childList;
	/**
	 * Subdepartment codes per group, parallel to childList by group and child position, so a child
	 * click can find the department to load.
	 */
	private ArrayList<List<String>> depIDList;
	private ArrayList<String> deptList;
	private ListView mListView = null;
	
	/**
	 * Starts as the "deptID" extra and is replaced by the department code of each group or child
	 * the user clicks.
	 */
	private String deptID = "";
	private String name = "";
	/**
	 * Also read from the "deptID" extra, but never reassigned, so getList and the title click
	 * always go back to the starting department.
	 */
	private String firstinfo = "";
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private TextView textview;
	private ChosePersonAdapter adpAdapter = null;
	
	List<String> infolist = new ArrayList<String>();
	List<String> pIDlist = new ArrayList<String>();
	/**
	 * Rows shown in mListView; it is cleared and refilled in place rather than replaced, and the
	 * adapter is then notified.
	 */
	List<ChoseItem> demoDatas = new ArrayList<ChoseItem>();
	/**
	 * User names selected across every department visited; it may hold duplicates between dedup
	 * passes.
	 */
	List<String> record = new ArrayList<String>();
	List<String> pID = new ArrayList<String>();
	
	/**
	 * Check state keyed by row position in demoDatas, taken from the adapter each time it is read.
	 */
	private Map<Integer,Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private List<String> UID ;
	private List<String> test = new ArrayList();
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE); //无title
		ExitApplication.getInstance().addActivity(this);//登记Activity

		setContentView(R.layout.personlist);
		record = new ArrayList<String>();
		pID = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.lvListView1);
		mListView.setOnItemClickListener(this);
		deptID =  getIntent().getStringExtra("deptID");  
		 firstinfo =  getIntent().getStringExtra("deptID"); 
		name =  getIntent().getStringExtra("name");
		// StaticParam.UID holds the display name of the department last shown; submit passes it to
		// queryBmksKsbm.
		StaticParam.UID = name;
		//根据部门编号查询用户
		getList();
		
		//第一种：全选方法
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The loop below sets each key of the check map to true and appends each title, so
				// names already in record appear twice until a dedup pass removes them.
				adpAdapter.configCheckMap(true);
				adpAdapter.notifyDataSetChanged();
				for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
					adpAdapter.getCheckMap().put(i, true);					
					record.add(demoDatas.get(i).getTitle());
				}
			}
		});
		
		//第三种：清空方法
		btnCancleAll = (Button) findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(new OnClickListener(){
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
		
		//三种：提交方法
		btnsubmit = (Button) findViewById(R.id.btnsubmit);

		btnsubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String name = null;
				String UIDS = null;
				isCheckMap = adpAdapter.getCheckMap();
				// Folds the current department into record: checked rows add their title and
				// unchecked rows remove every copy, so names picked in other departments stay.
				for (int i = 0; i < isCheckMap.size(); i++) { 
					if(isCheckMap.get(i) == true ){
						record.add(demoDatas.get(i).getTitle()); 
					}else{					
						record.removeAll(Collections.singleton(demoDatas.get(i).getTitle()));
					}
				}
				//去重
				for (int i =0 ; i<record.size()-1;i++){
					// Keeps the first occurrence of each name and preserves order; for example,
					// [A,B,A,C,B] becomes [A,B,C,B] for i=0 and then [A,B,C] for i=1.
					for (int j= record.size() - 1;j>i;j--){
					if (record.get(j).equals(record.get(i))){
						record.remove(j);
						  
					 }
				 	}
				}
				// Joins names with commas; name stays null when record is empty.
				for(int i = 0;i<record.size();i++){
					if(name!=null){
						name = name+","+record.get(i);
					}
					else{
						name=record.get(i);
					}
				}
				
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				UID = new ArrayList();
				String parentid = dbHelper.queryBmksKsbm(db, StaticParam.UID);
				if(parentid == null||parentid.equals("")){
					parentid = firstinfo;					
				}
				List<List<PersonDao>> pList = new ArrayList();
 
				// One lookup per name, in record order, so UIDS and NAMES line up entry by entry.
				for(int j = 0;j<record.size();j++){
					pList.add(dbHelper.querypersonByName(db, record.get(j)));  
				}
				for (int i = 0;i<pList.size();i++){
					// Only the first row returned for a name is read, so each name must match at
					// least one person; a name shared by two people resolves to the first.
					UID.add(pList.get(i).get(0).getDepID()+"_"+pList.get(i).get(0).getpID());
					
				}
				for(int i = 0;i<UID.size();i++){
					if(UIDS!=null){
						UIDS = UIDS+","+UID.get(i);
					}
					else{
						UIDS=UID.get(i);
					}
				}
				
				Intent data = new Intent();
				data.putExtra("UIDS",UIDS);
				data.putExtra("NAMES",name);
				// The caller gets result code -2 with UIDS as depID_pID pairs and NAMES, both
				// comma-separated.
				setResult(-2,data);
				finish();
			
			}
		});			
			//显示部门名称的TextView，点击后重新加载初始部门的人员
		textview = (TextView) findViewById(R.id.depname);
		textview.setText(name);
		textview.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {										
				// Goes back to the department named in the intent and reloads its people through
				// getList.
				StaticParam.UID = name;
				
				for(int i = 0;i<record.size()-1;i++){
					for(int j = record.size()-1;j>i;j--){
						if(record.get(j).equals(record.get(i))){
							record.remove(j);
								 }

							}
						}
				
				// After the dedup above, checked titles may be appended again; the next dedup at
				// navigation or submit removes those copies.
				if(adpAdapter.getCount()>0){
				for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
					isCheckMap = adpAdapter.getCheckMap();
					if(isCheckMap.size()>0){
					if(isCheckMap.get(i) == true ){
						record.add(demoDatas.get(i).getTitle()); 
					}else{					
						record.remove(demoDatas.get(i).getTitle());
					}		
					}}
				}
				// getList appends rather than replaces, so these lists and the check map must be
				// emptied first.
				infolist.clear();
				pIDlist.clear();
				demoDatas.clear();
				adpAdapter.getCheckMap().clear();
				getList(); 
				adpAdapter.notifyDataSetChanged();
			}
		});
		
		
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		personList = dbHelper.queryPerson(db, deptID); // 人员信息
		
		

		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);

		InitData(); // 初始化菜单数据结构
 
		adapter = new MyexpandableListAdapter(this);
		expandableListView.setAdapter(adapter); // 设置adapter实现菜单展开
		expandableListView.setOnChildClickListener(new OnChildClickListener() {  //子目录展示
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child's display name, not its code, is stored for the later queryBmksKsbm
				// lookup.
				StaticParam.UID = adapter.getChild(groupPosition, childPosition)
						.toString();
				
				//去重
				for(int i = 0;i<record.size()-1;i++){
					for(int j = record.size()-1;j>i;j--){
						if(record.get(j).equals(record.get(i))){
							record.remove(j);
								 }

							}
						}
				
				// The fold runs only while the adapter has rows, which keeps getCheckMap positions
				// within demoDatas.
				if(adpAdapter.getCount()>0){
					for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
						isCheckMap = adpAdapter.getCheckMap();
						if(isCheckMap.size()>0){
							if(isCheckMap.get(i) == true ){
								record.add(demoDatas.get(i).getTitle());
								
								}
							else if(isCheckMap.get(i) == false ){
								record.remove(demoDatas.get(i).getTitle()); 
								
								}
								
							}
						}
					}


				demoDatas.clear();
				infolist.clear();
				pIDlist.clear();
				adpAdapter.getCheckMap().clear();
			
				// The child's department code comes from depIDList at the same group and child
				// position as its name.
				deptID = depIDList.get(groupPosition).get(childPosition);
				DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				
				personList = dbHelper.queryPerson(db, deptID);
				
				for (int i=0; i < personList.size(); i++) {                         	
					// Names already in record get a true check-map entry at i, which is also their
					// new row index because demoDatas was just cleared.
					if(record.contains(personList.get(i).getUserName())){
						
						demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
						adpAdapter.getCheckMap().put(i, true);
						
					}
					else{
						
						demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
					}
					infolist.add(personList.get(i).getUserName());  //userName
					pIDlist.add(personList.get(i).getpID());  //pid userpid
				
				}
			
				adpAdapter.notifyDataSetChanged();
				return false;
			}
		});
		expandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {          //点击组目录进行展示

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						StaticParam.UID = adapter.getGroup(groupPosition).toString();

						//去重
						if(adpAdapter.getCount()>0){

							for(int i = 0;i<record.size()-1;i++){
								for(int j = record.size()-1;j>i;j--){
									if(record.get(j).equals(record.get(i))){
										record.remove(j);
											 }

										}
									}
							
							for (int i = 0; i < adpAdapter.getCheckMap().size(); i++) {
								isCheckMap = adpAdapter.getCheckMap();
								if(isCheckMap.size()>0){
									if(isCheckMap.get(i) == true ){
										record.add(demoDatas.get(i).getTitle());	
										}
									else if(isCheckMap.get(i) == false ){
										record.remove(demoDatas.get(i).getTitle()); 
										}										
									}
								}
							}
						infolist.clear();
						pIDlist.clear();
						demoDatas.clear();
						adpAdapter.getCheckMap().clear();

						// A group's department code is read from nameList, which InitData keeps in
						// the same order as groupList.
						deptID=nameList.get(groupPosition).toString();
						DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						
						personList = dbHelper.queryPerson(db, deptID);
						
						for (int i=0; i < personList.size(); i++) {
							if(record.contains(personList.get(i).getUserName())){
								
								demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
								adpAdapter.getCheckMap().put(i, true);
								
							}
							else{
								
								demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
				
							}
							infolist.add(personList.get(i).getUserName());
							pIDlist.add(personList.get(i).getpID());
						
						}
					adpAdapter.notifyDataSetChanged();
					// Returning false leaves the list to expand or collapse the group as usual.
					return false;
					}

				});
		
		// The adapter is created only after the initial getList call has filled demoDatas; that
		// call could run first because record was still empty, so it never reached adpAdapter.
		adpAdapter = new ChosePersonAdapter(PersonDeptsListActivity.this, demoDatas);
		mListView.setAdapter(adpAdapter);
		
		TextView title = (TextView) findViewById(R.id.top_title); 
		title.setText("选择");
		
		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {		 
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	 

	
	class GroupHolder {
		TextView textView;
		ImageView imageView;
	}

	/**
	 * Groups come from queryBmks(deptID), and children are built for each group, from its code in
	 * nameList. The adapter reads childList and depIDList by group position, so their order must
	 * match groupList.
	 */
	void InitData() {
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		bmksList = dbHelper.queryBmks(db, deptID); // 部门信息
		// 初始化组分类

		groupList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		deptList = new ArrayList<String>();
		
		// nameList holds codes and groupList holds display names, both in queryBmks order, so one
		// index identifies a group in each.
		for (int j = 0; j < bmksList.size(); j++) {
			nameList.add(bmksList.get(j).getKsbm()); 
			groupList.add(bmksList.get(j).getKsname());
		}
		
		bmksdepList = dbHelper.queryBmksDep(db); //父目录信息
		
		
		for (int l = 0; l < bmksdepList.size(); l++) {
			deptList.add(bmksdepList.get(l).getKsbm());
		}
		
		// 初始化子分类信息
		childList = new ArrayList<List<String>>();
		depIDList = new ArrayList<List<String>>();

		
		for (int k = 0; k < nameList.size(); k++) {
			List<String> temp = new ArrayList<String>();

			List<String> depIDListTemp = new ArrayList<String>();

			// Subdepartments are fetched by the group's code, one query per group.
			List<BmksDao> kList = dbHelper.queryBmksiD(db, nameList.get(k));    //子部门信息
			if(!kList.isEmpty()){
				for (int s = 0; s < kList.size(); s++) {
					temp.add(kList.get(s).getKsname());
					depIDListTemp.add(kList.get(s).getKsbm());
				}
			}
			
			// An empty list is added even when there are no subdepartments, so positions stay
			// aligned with groupList.
			childList.add(temp);
			depIDList.add(depIDListTemp);
		}
		
	}

	
	/**
	 * Serves groups and children straight from the activity's groupList and childList, so InitData
	 * must run before this adapter is set.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyexpandableListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		} 

		public int getGroupCount() {
			return groupList.size();
		}

		public int getChildrenCount(int groupPosition) {
			// Each group has a list in childList, possibly empty, so this never indexes past its
			// end.
			return childList.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			// Inflating and styling happen only for new views; the holder stored as the tag lets
			// recycled views skip findViewById.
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
			// The icon shows the group's expansion state and is reset on every bind, since
			// recycled views keep the old image.
			if (isExpanded) // ture is Expanded or false is not isExpanded
				groupHolder.imageView.setImageResource(R.drawable.p_btn_browser2);
			else
				groupHolder.imageView.setImageResource(R.drawable.p_btn_browser);

			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			

				// Child rows use no holder, so the TextView is looked up and styled on every bind.
				if (convertView == null) {
					convertView = inflater
							.inflate(R.layout.person_dept_item, null);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.item);
				textView.setTextSize(13);
				textView.setTextColor(Color.BLACK);
				textView.setText(getChild(groupPosition, childPosition).toString());

			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	// 点击列表项时切换该项的勾选状态
	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id) {
		// Only rows whose tag is a ChosePersonAdapter.ViewHolder are toggled; other views are
		// ignored.
		if (itemLayout.getTag() instanceof ChosePersonAdapter.ViewHolder) {
			ChosePersonAdapter.ViewHolder holder = (ChosePersonAdapter.ViewHolder) itemLayout.getTag();
			holder.cbCheck.toggle();
		}
	}

	@Override
	public void onClick(View v) {
		
		
	}

/**
 * Reloads the starting department's people into demoDatas, infolist and pIDlist, appending to
 * whatever they hold, and checks names already in record. If record is not empty, adpAdapter must
 * already exist.
 */
void getList(){
	DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
	SQLiteDatabase db = dbHelper.getReadableDatabase();


	bmksList = dbHelper.queryBmks(db, firstinfo);
	personList = dbHelper.queryPerson(db, firstinfo);

	// The two branches build the same item and differ only in the check-map entry put at position
	// i.
	for (int i=0; i < personList.size(); i++) {                         	
		if(record.contains(personList.get(i).getUserName())){
			
			demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
			adpAdapter.getCheckMap().put(i, true);
			
		}else{
			demoDatas.add(new ChoseItem(personList.get(i).getUserName(), true));
		}
		infolist.add(personList.get(i).getUserName());  //userName
		pIDlist.add(personList.get(i).getpID());  //pid userpid
	
	}
	
	
}

}
