/*
 * Lists the people of one department, read from a local SQLite database by the department ID
 * passed in the intent. The department name for the title is looked up by that same ID. The
 * adapter receives this activity, the preActivityName extra and that name. returnPerson hands a
 * chosen person's id and name back to the caller with result code 4 and closes the screen.
 */
package com.garbeno.jdzjj.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.PersonDeptSelectAdapter;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.List;

/**
 * 
 * 通讯录列表
 * 
 */
public class PersonDeptSelectActivity extends Activity {
	/**
	 * Replaced in onCreate by the intent extra; getStringExtra returns null when the extra is
	 * absent.
	 */
	private String deptID = "";

	private String preActivityName = "";

	private String _deptName = "";

	private List<PersonDao> personList;

	private ListView personListView;

	private PersonDeptSelectActivity _context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(PersonDeptSelectActivity.this);
		_context = PersonDeptSelectActivity.this;
		setContentView(R.layout.person_indept_list);
		Intent intent = getIntent();
		deptID = intent.getStringExtra("deptID");
		_deptName = intent.getStringExtra("_deptName");
		preActivityName = intent.getStringExtra("preActivityName");
		// 初始化数据
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		// Only queries run here, so a readable database is enough.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		personList = dbHelper.queryPerson(db, deptID);
		// The title comes from this database lookup, not from the _deptName extra.
		String deptName = dbHelper.queryDeptNameByID(db, deptID);

		TextView topTitle = (TextView) findViewById(R.id.top_title);
		topTitle.setText(deptName);

		personListView = (ListView) findViewById(R.id.lv_person);
		PersonDeptSelectAdapter adapter = new PersonDeptSelectAdapter(_context, personList, preActivityName, deptName);
		personListView.setAdapter(adapter);

		ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	/**
	 * The caller must check for result code 4, not RESULT_OK, and read the extras "Pid" and
	 * "name".
	 */
	public void returnPerson(String pid, String name) {
		Intent intent = new Intent();
		intent.putExtra("Pid", pid);
		intent.putExtra("name", name);
		this.setResult(4, intent);
		this.finish();
	}
}
