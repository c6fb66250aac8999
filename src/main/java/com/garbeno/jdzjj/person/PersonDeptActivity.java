/*
 * Shows the people of one department as a list. The department ID comes from the launching intent.
 * The people and the department's name are read from the local SQLite database and passed, with
 * the caller's activity name, to the adapter that builds the rows. The back button closes the
 * screen.
 */
package com.garbeno.jdzjj.person;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.PersonDeptAdapter;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.List;

public class PersonDeptActivity extends Activity{
    private ListView personListView;
    private Context _context;
    private List<PersonDao> personList; //人员列表
    private String deptID = "";
    /**
     * Name of the launching activity, read from the intent and handed unchanged to the adapter.
     */
    private String preActivityName = "";
    private String _deptName = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        ExitApplication.getInstance().addActivity(this);    //添加到推出栈
        _context = this;
        setContentView(R.layout.person_indept_list);

        // deptID is the key for both queries below; if the extra is absent, getStringExtra returns
        // null and that null is what gets queried.
        deptID = getIntent().getStringExtra("deptID");
        _deptName = getIntent().getStringExtra("_deptName");
        preActivityName = getIntent().getStringExtra("preActivityName");
        DatabaseHelper _databaseHelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase _database = _databaseHelper.getReadableDatabase();

        personList = _databaseHelper.queryPerson(_database, deptID);

        // The title shown is this database lookup by ID, not the _deptName extra read above.
        String deptName = _databaseHelper.queryDeptNameByID(_database, deptID);
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText(deptName);

        personListView = (ListView)findViewById(R.id.lv_person);

        // The adapter receives the same database-derived department name that is shown in the
        // title.
        PersonDeptAdapter adapter = new PersonDeptAdapter(_context, personList, preActivityName, deptName);
        personListView.setAdapter(adapter);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
