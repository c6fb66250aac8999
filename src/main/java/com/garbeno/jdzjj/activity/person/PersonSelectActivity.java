/*
 * Shows groups and their departments from the local SQLite database in an expandable list so the
 * user can pick a person, then passes that pick back to its own caller. onCreate builds the views,
 * and initData loads the two parallel lists that the adapter receives. The search field and the
 * own-department button both start child screens for a result with request code 2. The parent
 * activity's class name, read once in onCreate, sets the isGw filter and is passed to the adapter
 * and to each child screen.
 */
package com.garbeno.jdzjj.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.PersonSelectAdapter;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.view.ManagementListView;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectActivity extends Activity implements OnClickListener {
    /**
     * Points at the most recently created instance; onCreate sets it and nothing here clears it.
     */
    public static PersonSelectActivity instance = null;

    String deptID;

    private ManagementListView exList;
    private ImageButton back_btn;

    private EditText searchEdit;

    private List<GroupDao> groupList;
    private List<List<DeptDao>> childUser;
    private List<String> bmksList;
    private String _deptName;
    /**
     * Simple class name of the parent activity when this screen is embedded in one, otherwise
     * empty; "MsgActivity" switches isGw to "0" and any other value gives "1".
     */
    private String preActivityName = "";
    String isGw = "1";
    private RelativeLayout rl_top;
    /**
     * Person ID and name from the latest code-4 result, held only until they are copied into the
     * reply intent.
     */
    private String Pid, name;

    /**
     * Loads the groups for the isGw filter, then queries each group's departments in turn, so
     * childUser.get(i) holds the departments of groupList.get(i), an index match the adapter
     * depends on. With three groups this runs four queries: one for the groups and one per group.
     * It must run after preActivityName is set and before the adapter is built.
     */
    private void initData() {
        if (preActivityName.equals("MsgActivity")) {
            isGw = "0";
        } else {
            isGw = "1";
        }
        DatabaseHelper dbHelper = new DatabaseHelper(
                getApplicationContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        groupList = dbHelper.queryGroup(db, isGw);

        childUser = new ArrayList<List<DeptDao>>();
        for (int i = 0; i < groupList.size(); i++) {
            List<DeptDao> depts = dbHelper.queryDept(db, groupList.get(i)
                    .getGroupID(), isGw);
            childUser.add(depts);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the search field opens the search screen instead of editing here; request 2
            // lets its code-4 pick pass through onActivityResult like a department pick.
            case R.id.listview_searchedit:
                Intent intent = new Intent(PersonSelectActivity.this,
                        SearchSelectPernonnel.class);
                intent.putExtra("preActivityName", preActivityName);
                startActivityForResult(intent, 2);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        instance = this;
        // getParent is non-null only when this activity is embedded as a child of another
        // activity; standalone, preActivityName stays empty.
        if (getParent() != null) {
            preActivityName = this.getParent().getClass().getSimpleName();
        }
        setContentView(R.layout.activity_personselect);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        if (StaticParam.CHAT_STATE == 1) {
            rl_top.setVisibility(View.GONE);
        } else {
            rl_top.setVisibility(View.VISIBLE);
        }

        searchEdit = (EditText) findViewById(R.id.listview_searchedit);
        searchEdit.setOnClickListener(this);
        exList = (ManagementListView) findViewById(R.id.personnelmanagement_expandableListView);
        // Inflated against the list so it gets the list's layout params, but not attached, because
        // setHeaderView takes it instead.
        View header = getLayoutInflater().inflate(R.layout.p_group_header, exList,
                false);
        exList.setHeaderView(header);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonSelectActivity.this.finish();
            }
        });
        initData();
        final PersonSelectAdapter adapter = new PersonSelectAdapter(
                PersonSelectActivity.this, exList, groupList, childUser, preActivityName);

        exList.setAdapter(adapter);
        exList.setVisibility(View.VISIBLE);

        _deptName = StaticParam.DEPT_NAME;
        TextView tv_selfDept = (TextView) findViewById(R.id.childto);
        tv_selfDept.setText(_deptName);
        Button childBtn = (Button) findViewById(R.id.child_btn);
        childBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dbHelper = new DatabaseHelper(
                        getApplicationContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The org type of the user's own department chooses the next screen: 2 opens
                // PersonDeptsSelectActivity and also passes the department name, 3 opens
                // PersonDeptSelectActivity, and any other type does nothing.
                int type = dbHelper.queryOrg_type(db, StaticParam.DEPT_ID);
                System.out.println("org_type------" + type);
                if (type == 2) {
                    Intent childDepts = new Intent(v.getContext(),
                            PersonDeptsSelectActivity.class);
                    childDepts.putExtra("deptID", StaticParam.DEPT_ID);
                    childDepts.putExtra("name", _deptName);
                    childDepts.putExtra("preActivityName", preActivityName);
                    startActivityForResult(childDepts, 2);

                } else if (type == 3) {
                    Intent childDepts = new Intent(v.getContext(),
                            PersonDeptSelectActivity.class);
                    childDepts.putExtra("deptID", StaticParam.DEPT_ID);
                    childDepts.putExtra("preActivityName", preActivityName);
                    startActivityForResult(childDepts, 2);
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        item.getItemId();
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * A child's selection (request 2, code 4) is forwarded with code 4 and closes this screen. Any
     * other result, such as a cancel, leaves this screen open for another choice.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check, so a code-4 reply must carry an intent.
        if ((requestCode == 2) && (resultCode == 4)) {
            Pid = data.getStringExtra("Pid");
            name = data.getStringExtra("name");

            Intent mIntent = new Intent();
            mIntent.putExtra("Pid", Pid);
            mIntent.putExtra("name", name);
            setResult(4, mIntent);
            finish();
        }

    }
}
