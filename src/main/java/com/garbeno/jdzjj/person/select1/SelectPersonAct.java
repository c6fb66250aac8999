/*
 * Lets the user pick contacts department by department from the local database and returns the
 * selection to the calling screen. onCreate loads the groups with flag "1". setDeptData then fills
 * a two-level expandable list: each group holds its departments. Tapping a department queries that
 * department's persons. For two hard-coded group IDs, matching persons are appended to the
 * accumulated id and name strings; departments of other groups add nothing. The strings build up
 * across taps until the clear button empties them. Confirm returns both strings only when both are
 * non-empty.
 */
package com.garbeno.jdzjj.person.select1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.select.adapter.ThreeAdapter;
import com.garbeno.jdzjj.person.select.bean.OneBean;
import com.garbeno.jdzjj.person.select.bean.SelectPerson;
import com.garbeno.jdzjj.person.select.bean.ThreeBean;
import com.garbeno.jdzjj.person.select.bean.TwoBean;
import com.garbeno.jdzjj.person.select1.adapter.OneTwoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人的界面
 */
public class SelectPersonAct extends Activity {

    private ExpandableListView elv_main;
    private TextView tv_cancle;
    private TextView tv_confirm;
    private TextView tv_title;
    private OneTwoAdapter expandCheckAdapter;//ExpandableListView
    private ThreeAdapter threeListAdapter;//ListView
    private List<ThreeBean> threeBeans = new ArrayList<ThreeBean>();//三级节点
    private List<SelectPerson> list = new ArrayList<>();
    private RelativeLayout rl_name;
    private TextView tv_name;
    private Button btn_clear;
    private Context mContext;
    private List<GroupDao> groupList = new ArrayList<>();
    private List<DeptDao> deptList = new ArrayList<>();
    private List<PersonDao> personList = new ArrayList<>();
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private String groupId;//集团ID
    private String deptId;//部门ID
    /**
     * Accumulates one "depID_pID," entry per picked person; name gets the matching "userName,"
     * entries. For a department D1 whose picked person has pID P7, id grows by "D1_P7,". Both
     * start empty, so "" means nothing was picked.
     */
    private String id = "";
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_select_person);
        mContext = this;

        databaseHelper = new DatabaseHelper(getApplicationContext());
        // The readable database stays open in this field and is reused by setDeptData and by every
        // department click, so no query opens its own connection.
        database = databaseHelper.getReadableDatabase();
        groupList = databaseHelper.queryGroup(database,"1");

        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets both accumulators together, so the next department click starts
                // a fresh selection rather than appending to the old one.
                rl_name.setVisibility(View.GONE);
                name = "";
                id = "";
                tv_name.setText("");
            }
        });
        //确定
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both strings must be non-empty; each branch shows the same prompt and leaves the
                // screen open.
                if ("".equals(name))
                    Toast.makeText(mContext, "请选择部门", Toast.LENGTH_SHORT).show();
                else if ("".equals(id))
                    Toast.makeText(mContext, "请选择部门", Toast.LENGTH_SHORT).show();
                else {
                    Intent i = new Intent();
                    i.putExtra("UIDS", id);
                    i.putExtra("NAMES", name);
                    // The caller receives result code -2 with the strings as extras "UIDS" and
                    // "NAMES", each still ending in a comma, e.g. "D1_P7,D2_P9,".
                    SelectPersonAct.this.setResult(-2, i);
                    finish();
                }
            }
        });
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Requires at least one group from the query on the line above; on an empty list, get(0)
        // throws IndexOutOfBoundsException.
        groupId = groupList.get(0).getGroupID();

        // tv_name is assigned after the listeners above that use it, but they run only on click,
        // after onCreate has finished.
        tv_name = (TextView) findViewById(R.id.tv_name);

        ListView lv_main = (ListView) findViewById(R.id.lv_main);
        lv_main.setVisibility(View.GONE);
        //expandableListView
        elv_main = (ExpandableListView) findViewById(R.id.elv_main);
        // Passing the listener here is what routes department taps to onTwoItemClickListener.
        expandCheckAdapter = new OneTwoAdapter(this, onTwoItemClickListener);
        elv_main.setAdapter(expandCheckAdapter);
        // Must come after setAdapter, because setDeptData reads the group count back through
        // elv_main's adapter.
        setDeptData();
    }

    //加载部门数据
    private void setDeptData() {
        // Builds one OneBean per group, in the order the groups were queried. Each holds a TwoBean
        // for every department of that group with flag "1"; a null or empty department result
        // gives a group with no children. For example, two groups where only the first has three
        // departments yield two OneBeans, holding three TwoBeans and zero TwoBeans.
        List<OneBean> oneBeans = new ArrayList<OneBean>();
        for (int i = 0; i < groupList.size(); i++) {
            List<TwoBean> twoBeans = new ArrayList<TwoBean>();
            // deptList is overwritten on every pass, so after the loop it holds only the last
            // group's departments.
            deptList = databaseHelper.queryDept(database, groupList.get(i).getGroupID(),"1");
            if (deptList != null && deptList.size() != 0) {
                for (int j = 0; j < deptList.size(); j++) {
                    // Each department starts unchecked; the id stored here is what the click
                    // listener reads back through getChild(...).getId().
                    twoBeans.add(new TwoBean(false, deptList.get(j).getDeptName(), deptList.get(j).getDeptID()));
                }
            }
            oneBeans.add(new OneBean(twoBeans, groupList.get(i).getGroupName()));
        }
        expandCheckAdapter.notifyDataSetChanged(oneBeans);
        // Collapsing every group after the data change makes the list open with only group rows
        // showing.
        int count = elv_main.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            elv_main.collapseGroup(i);
        }
    }

    /**
     * 二级点击事件
     */
    private OneTwoAdapter.OnTwoItemClickListener onTwoItemClickListener = new OneTwoAdapter.OnTwoItemClickListener() {
        @Override
        public void onClick(int groupPosition, int childPosition) {
            if (threeBeans == null)
                threeBeans = new ArrayList<ThreeBean>();
            threeBeans.clear();
            // The persons come from the department id of the tapped child, not from the group.
            personList = databaseHelper.queryPerson(database, expandCheckAdapter.getChild(groupPosition, childPosition).getId());

            //该集团只取部门的第一个人员
            if (groupList.get(groupPosition).getGroupID().equals("402881356ece7ede016ecfb9bc4b000e") && personList.size() > 0) {
                // This appends without checking for duplicates, so clicking the same department
                // twice adds it twice. A department without persons adds nothing.
                id += personList.get(0).getDepID() +"_"+personList.get(0).getpID() + ",";
                // The name entry is appended in the same step as the id entry, so entry k of id
                // and entry k of name refer to the same person.
                name += personList.get(0).getUserName() + ",";
            }
            //该集团只取部门的公文收发员
            if (groupList.get(groupPosition).getGroupID().equals("4028814270be15e501721cff1a1a0383")) {
                // Each person whose user name contains the marker text is appended, whatever its
                // position. For persons [A, B(marker), C(marker)], two entries are added, in list
                // order.
                for (int i = 0; i < personList.size(); i++) {
                    if (i == 0) {
                        if (personList.get(i).getUserName().contains("公文收发员")) {//特殊处理,找到 (公文收发员)
                            id += personList.get(i).getDepID() +"_"+personList.get(i).getpID() + ",";
                            name += personList.get(i).getUserName() + ",";
                        }
                    }else {
                        if (personList.get(i).getUserName().contains("公文收发员")) {//特殊处理,找到 (公文收发员)
                            id += personList.get(i).getDepID() +"_"+personList.get(i).getpID() + ",";
                            name += personList.get(i).getUserName() + ",";
                        }
                    }
                }
            }
            // The summary bar shows all names picked so far and stays hidden while nothing has
            // been picked.
            tv_name.setText(name);
            if ("".equals(name)) {
                rl_name.setVisibility(View.GONE);
            } else {
                rl_name.setVisibility(View.VISIBLE);
            }
        }
    };

   
}
