/*
 * Lets the user pick people from one department and returns their ids and names to the calling
 * screen. The department id comes from the "deptID" extra, so the starting intent must carry
 * extras. initData fills two lists in the same order, the item titles for ChosePersonAdapter and
 * the person ids in UID, so a list position points to the same person in both. Select-all and
 * clear-all set the adapter's check map, and submit reads that map to build the result.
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
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @category 通讯录
 */
public class MailDeptListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ViewGroup btnCancle = null;
	private ViewGroup btnAdd = null;
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;
	private ListView lvListView = null;
	private ChosePersonAdapter adpAdapter = null;
	/** 记录每一项是否被选中 **/
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private List<PersonDao> personList;
	private List<ChoseItem> demoDatas;
	/**
	 * Person ids kept at the same index as their items in demoDatas.
	 */
	private List<String> UID;
	private String deptID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.personlist_normal);
		deptID = this.getIntent().getExtras().getString("deptID");
		this.initView();
		this.initData();

		TextView tvContent = (TextView) findViewById(R.id.top_title);
		tvContent.setText("选择");
		ImageButton back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(this);
		btnCancleAll = (Button) findViewById(R.id.btnCancleAll);
		btnCancleAll.setOnClickListener(this);
		btnsubmit = (Button) findViewById(R.id.btnsubmit);
		btnsubmit.setOnClickListener(this);

		lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setOnItemClickListener(this);

	}

	private void initData() {
		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db = dbh.getReadableDatabase();
		personList = dbh.queryPersonName(db, deptID);
		demoDatas = new ArrayList<ChoseItem>();
		UID = new ArrayList<String>();
		// Each person gives one ChoseItem with the name as its title, and one UID entry, so the
		// two lists never drift apart.
		for (int i = 0; i < personList.size(); i++) {
			ChoseItem item = new ChoseItem(personList.get(i).getUserName(),
					true);
			demoDatas.add(item);
			UID.add(personList.get(i).getpID());
		}
		adpAdapter = new ChosePersonAdapter(this, demoDatas);
		lvListView.setAdapter(adpAdapter);
	}

	/**
	 * 按钮点击事件
	 */
	
	public void onClick(View v) {
		if (v == btnSelectAll) {
			adpAdapter.configCheckMap(true);
			adpAdapter.notifyDataSetChanged();
		}

		if (v == btnCancleAll) {
			adpAdapter.configCheckMap(false);
			adpAdapter.notifyDataSetChanged();
		}

		// Checked positions are joined in list order with commas, and names and uids are built in
		// step. For example, with positions 0 and 2 checked for A (id 5) and C (id 9), the result
		// is NAMES "A,C" and UIDS "5,9". With nothing checked, both extras stay null.
		if (v == btnsubmit) {
			String names = null;
			String uids = null;
			for (int i = 0; i < adpAdapter.getCount(); i++) {
				isCheckMap = adpAdapter.getCheckMap();
				if(isCheckMap.get(i)){
					if (names != null) {
						names = names + "," + demoDatas.get(i).getTitle();
						uids = uids + "," + UID.get(i);
					} else {
						names = demoDatas.get(i).getTitle();
						uids = UID.get(i);
					}
					
				}
			}
			Intent i = new Intent();
			i.putExtra("UIDS", uids);
			i.putExtra("NAMES", names);
			// Result code -2 is what the caller receives along with the UIDS and NAMES extras.
			this.setResult(-2, i);
			this.finish();
		}
	}

	/**
	 * @category listview的每一个项目点击事件
	 */
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose tag is the adapter's ViewHolder are toggled; the checkbox toggle is the
		// only action taken on a row tap.
		if (view.getTag() instanceof ChosePersonAdapter.ViewHolder) {
			ChosePersonAdapter.ViewHolder viewHolder = (ChosePersonAdapter.ViewHolder) view.getTag();
			viewHolder.cbCheck.toggle();
		}
	}
}
