/*
 * Lets the user pick entries from a database list for one group and hands the choice back to the
 * caller. onCreate reads groupID from the intent, and initData loads that group's rows into two
 * parallel lists: display items for the adapter and IDs. The select-all and clear-all buttons
 * reset the adapter's check map. Tapping a row toggles its checkbox. Submit walks the adapter's
 * check map and joins the checked titles and IDs into comma-separated strings, which are returned
 * as the extras NAMES and UIDS before the activity finishes.
 */
package com.garbeno.jdzjj.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.ChosePersonAdapter;
import com.garbeno.jdzjj.bean.ChoseItem;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择界面：按 groupID 列出条目，返回所选的 UIDS 和 NAMES
 */
public class PersonGroupListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ViewGroup btnCancle = null;
	private ViewGroup btnAdd = null;
	
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private ListView lvListView = null;
	private ChosePersonAdapter adpAdapter = null;
	/**
	 * demoDatas and UID are parallel lists. Index i in both refers to the same row of deptList and
	 * to adapter position i, and the submit loop depends on that alignment.
	 */
	private List<ChoseItem> demoDatas;
	
	private List<DeptDao> deptList;
	private List<String> UID;
	private String groupID;
	
	/**
	 * Keyed by list position. On submit it is replaced with the adapter's own map, so only the
	 * adapter's state decides what is returned.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.personlist_normal);
		
		Intent intent = getIntent();
		// The launching intent must carry extras with a groupID, since getExtras() returns null
		// when no extras were added. This value decides which rows initData loads.
		groupID = intent.getExtras().getString("groupID");
		// initView has to run before initData, because initData attaches the adapter to
		// lvListView, which initView looks up.
		initView();
		initData();
		
		TextView tv = (TextView)findViewById(R.id.top_title);
		tv.setText("选择");
		
		ImageButton btn = (ImageButton)findViewById(R.id.back_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initView() {
		
		btnSelectAll = (Button)findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(this);
		
		btnCancleAll = (Button)findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(this);
		
		btnsubmit = (Button)this.findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(this);
		
		lvListView = (ListView)findViewById(R.id.lvListView);
		lvListView.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The group's rows are read once here. Later changes to the database are not reflected
		// while the screen is open.
		deptList = dbHelper.queryDepList(db, groupID);
		demoDatas = new ArrayList<ChoseItem>();
		UID = new ArrayList<String>();
		
		for (int i = 0; i < deptList.size(); i++) {
    		// The item title is the dept name, and the matching dept ID goes to the same index in
    		// UID.
    		demoDatas.add(new ChoseItem(deptList.get(i).getDeptName(), true));
    		UID.add(deptList.get(i).getDeptID());
		}

		adpAdapter = new ChosePersonAdapter(this,demoDatas);
		lvListView.setAdapter(adpAdapter);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnSelectAll) {
			// notifyDataSetChanged is needed so rows already on screen redraw their checkboxes
			// from the updated map.
			adpAdapter.configCheckMap(true);
			adpAdapter.notifyDataSetChanged();
		}
		
		if(v == btnCancleAll) {
			adpAdapter.configCheckMap(false);
			adpAdapter.notifyDataSetChanged();
		}
		if (v == btnsubmit) {
			// Both start as null so the first checked row is added without a leading comma. If
			// nothing is checked, both extras are returned as null.
			String NAMES = null;
			String UIDS = null;
			for (int i = 0; i < adpAdapter.getCount(); i++) {
				isCheckMap = adpAdapter.getCheckMap();
				// For example, with titles A, B, C and IDs 1, 2, 3 where rows 0 and 2 are checked,
				// NAMES becomes "A,C" and UIDS becomes "1,3".
				if (isCheckMap.get(i)) {
					if (NAMES != null) {
						NAMES = NAMES + "," + demoDatas.get(i).getTitle();
						UIDS = UIDS + "," + UID.get(i);
					} else {
						NAMES = demoDatas.get(i).getTitle();
						UIDS = UID.get(i);
					}
				}
			}

			Intent intent = new Intent();
			intent.putExtra("UIDS", UIDS);
			intent.putExtra("NAMES", NAMES);
			// The caller's onActivityResult must compare against this same result code, -2, to
			// read UIDS and NAMES.
			setResult(-2, intent);
			finish();
		}
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose tag is the adapter's ViewHolder react. The tap toggles that row's
		// checkbox rather than changing any list here directly.
		if(view.getTag() instanceof ChosePersonAdapter.ViewHolder){
			ChosePersonAdapter.ViewHolder holder = (ChosePersonAdapter.ViewHolder)view.getTag();  
			
			holder.cbCheck.toggle();
		}
	}
	
	
}
