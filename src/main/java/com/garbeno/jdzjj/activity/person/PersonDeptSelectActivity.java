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
		DatabaseHelper dbHelper1 = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase db1 = dbHelper1.getReadableDatabase();
		personList = dbHelper1.queryPerson(db1, deptID);
		String _deptName = dbHelper1.queryDeptNameByID(db1, deptID);

		TextView _mTV = (TextView) findViewById(R.id.top_title);
		_mTV.setText(_deptName);

		personListView = (ListView) findViewById(R.id.lv_person);
		PersonDeptSelectAdapter _pida = new PersonDeptSelectAdapter(_context, personList, preActivityName, _deptName);
		personListView.setAdapter(_pida);

		ImageButton _mIB = (ImageButton) findViewById(R.id.back_btn);
		_mIB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	public void test(String pid, String name) {
		Intent intent = new Intent();
		intent.putExtra("Pid", pid);
		intent.putExtra("name", name);
		this.setResult(4, intent);
		this.finish();
	}
}
