/*
 * Lets the user check people from one department and sends the checked ones back to the caller.
 * onCreate reads deptID, then initView wires the buttons and list, and initData loads the people
 * and fills two lists kept aligned by position: display rows and department-prefixed IDs.
 * Select-all and clear-all reset every check flag through the adapter. Submit joins the checked
 * positions into comma-separated names and IDs and returns them with result code -2.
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

public class PersonDeptListActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
	private String deptID;
	private ViewGroup btnCancle = null;
	private ViewGroup btnAdd = null;
	private Button btnSelectAll = null;
	private Button btnsubmit = null;
	private Button btnCancleAll = null;

	private ListView lvListView = null;

	private List<ChoseItem> demoDatas = null;
	private ChosePersonAdapter adpAdapter = null;

	/**
	 * Refreshed from the adapter on each submit pass, keyed by list position.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	private List<PersonDao> personList; // 人员列表
	/**
	 * Parallel to demoDatas: entry i is the ID for row i, so both lists must be filled together
	 * and in the same order.
	 */
	private List<String> UID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		ExitApplication.getInstance().addActivity(this); // 添加到推出栈

		setContentView(R.layout.personlist_normal);

		// getExtras() is used directly, so the launching intent must carry extras including
		// deptID.
		deptID = this.getIntent().getExtras().getString("deptID");
		// initView must run first because initData sets the adapter on lvListView, which initView
		// looks up.
		this.initView();
		this.initData();

		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText("选择");

		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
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
		DatabaseHelper _databaseHelper = new DatabaseHelper(
				getApplicationContext());
		SQLiteDatabase _database = _databaseHelper.getReadableDatabase();
		personList = _databaseHelper.queryPersonName(_database, deptID);

		demoDatas = new ArrayList<ChoseItem>();
		UID = new ArrayList<String>();
		for (int i = 0; i < personList.size(); i++) {
			// Each row shows the user name and is built with true as its second argument.
			ChoseItem dto = new ChoseItem(personList.get(i).getUserName(), true);
			demoDatas.add(dto);
			// IDs take the form deptID_pID; for example, department 5 and person 11 give "5_11".
			UID.add(deptID + "_" + personList.get(i).getpID());
		}
		adpAdapter = new ChosePersonAdapter(this, demoDatas);
		lvListView.setAdapter(adpAdapter);
	}

	@Override
	public void onClick(View view) {
		if (view == this.btnSelectAll) {
			// The check flags are reset inside the adapter; notifyDataSetChanged redraws the rows
			// so the checkboxes match.
			adpAdapter.configCheckMap(true);
			adpAdapter.notifyDataSetChanged();
		}
		if (view == this.btnCancleAll) {
			adpAdapter.configCheckMap(false);
			adpAdapter.notifyDataSetChanged();
		}

		if (view == this.btnsubmit) {
			String nowName = null;
			String choseUID = null;
			// Walks every adapter position, appending the checked ones. For example, with
			// positions 0 and 2 checked, names A and C, deptID 5 and pIDs 11 and 13, the result is
			// "A,C" and "5_11,5_13".
			for (int j = 0; j < adpAdapter.getCount(); j++) {
				isCheckMap = adpAdapter.getCheckMap();
				// The Boolean is unboxed, so the map needs an entry for every position up to
				// getCount().
				if (isCheckMap.get(j)) {
					// A null nowName marks the first match, so no leading comma is written. If
					// nothing is checked, both extras stay null.
					if (nowName != null) {
						nowName = nowName + "," + demoDatas.get(j).getTitle();
						choseUID = choseUID + "," + UID.get(j);
					} else {
						nowName = demoDatas.get(j).getTitle();
						choseUID = UID.get(j);
					}
				}
			}

			Intent intent = new Intent();
			intent.putExtra("UIDS", choseUID);
			intent.putExtra("NAMES", nowName);
			// -2 is the result code the caller receives in onActivityResult with the UIDS and
			// NAMES extras.
			this.setResult(-2, intent);
			finish();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only rows whose tag is the adapter's ViewHolder respond; a tap anywhere on the row
		// toggles its checkbox.
		if (view.getTag() instanceof ChosePersonAdapter.ViewHolder) {
			ChosePersonAdapter.ViewHolder vh = (ChosePersonAdapter.ViewHolder) view.getTag();
			vh.cbCheck.toggle();
		}
	}
}
