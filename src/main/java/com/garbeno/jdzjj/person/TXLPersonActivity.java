/*
 * Shows a directory screen: an expandable list of groups, each with its departments read from the
 * local SQLite database, a search box, and a header naming the current department. Which records
 * are queried depends on the hosting activity. The query flag is "0" when the parent activity's
 * simple class name is "MsgActivity", and "1" otherwise. onCreate wires the views, runs initData
 * to fill groupList and childUser, and hands both lists to PersonAdapter. The department button
 * looks up the org type of StaticParam.DEPT_ID and opens one of two department screens, forwarding
 * the host name.
 */
package com.garbeno.jdzjj.person;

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
import com.garbeno.jdzjj.activity.person.SearchSelectPernonnel;
import com.garbeno.jdzjj.adapter.PersonAdapter;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.view.ManagementListView;

import java.util.ArrayList;
import java.util.List;

public class TXLPersonActivity extends Activity implements OnClickListener {

    private ManagementListView exList;
    private List<GroupDao> groupList;
    private List<List<DeptDao>> childUser;
    private List<String> bmksList;
    private EditText searchEdit;
    String deptID;
    String isGw = "1";
    private String _deptName;
    /**
     * Stays empty unless the activity runs inside a parent; it is forwarded to every screen opened
     * from here.
     */
    private String preActivityName = "";
    private ImageButton back_btn;
    private RelativeLayout rl_top;
    /**
     * Set in onCreate to the newest instance, so it keeps referring to that activity until another
     * one is created.
     */
    public static TXLPersonActivity instance = null;

    /**
     * Must run after preActivityName is set, because the flag comes from it; it fills childUser in
     * loop order so entry i holds the departments of groupList entry i.
     */
    private void initData() {
        // E.g. no parent leaves preActivityName as "", so isGw becomes "1"; a parent named
        // MsgActivity gives "0".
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
            List<DeptDao> depts = dbHelper.queryDept(db,
                    groupList.get(i).getGroupID(), isGw);
            childUser.add(depts);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.listview_searchedit:
                Intent intent = new Intent(this, SearchSelectPernonnel.class);
                // The search screen receives the same host name this screen received.
                intent.putExtra("preActivityName", preActivityName);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        instance = this;
        // getParent is non-null only when this activity is embedded as a child of another
        // activity.
        if (getParent() != null) {
            preActivityName = getParent().getClass().getSimpleName();
        }
        setContentView(R.layout.activity_person);

        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        // When CHAT_STATE is 1 the whole top bar, including the back button, is hidden.
        if (StaticParam.CHAT_STATE == 1) {
            rl_top.setVisibility(View.GONE);
        } else {
            rl_top.setVisibility(View.VISIBLE);
        }
        searchEdit = (EditText) findViewById(R.id.listview_searchedit);
        searchEdit.setOnClickListener(this);

        exList = (ManagementListView) findViewById(R.id.personnelmanagement_expandableListView);
        // Inflating with the list as parent but attachToRoot false gives the header the list's
        // layout params without adding it as a child.
        exList.setHeaderView(getLayoutInflater().inflate(
                R.layout.p_group_header, exList, false));
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Has to precede the adapter, which receives groupList and childUser directly.
        initData();
        PersonAdapter adapter = new PersonAdapter(TXLPersonActivity.this,
                exList, groupList, childUser, preActivityName);
        exList.setAdapter(adapter);
        exList.setVisibility(View.VISIBLE);

        // 获取选择部门的名字
        _deptName = StaticParam.DEPT_NAME;
        TextView tv_selfDept = (TextView) findViewById(R.id.childto);
        tv_selfDept.setText(_deptName);
        Button childBtn = (Button) findViewById(R.id.child_btn);
        childBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 跳转方法
                DatabaseHelper dbHelper = new DatabaseHelper(
                        getApplicationContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // Type 2 opens PersonDeptsActivity and also passes the name; type 3 opens
                // PersonDeptActivity without it; any other type does nothing.
                int type = dbHelper.queryOrg_type(db, StaticParam.DEPT_ID);
                System.out.println("org_type------" + type);

                if (type == 2) {
                    Intent intent = new Intent(v.getContext(),
                            PersonDeptsActivity.class);
                    // 向下级传值
                    intent.putExtra("deptID", StaticParam.DEPT_ID);
                    intent.putExtra("name", _deptName);
                    intent.putExtra("preActivityName", preActivityName);
                    v.getContext().startActivity(intent);
                } else if (type == 3) {
                    Intent intent = new Intent(v.getContext(),
                            PersonDeptActivity.class);
                    intent.putExtra("deptID", StaticParam.DEPT_ID);
                    intent.putExtra("preActivityName", preActivityName);
                    v.getContext().startActivity(intent);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        item.getItemId();
        return super.onMenuItemSelected(featureId, item);
    }

}
