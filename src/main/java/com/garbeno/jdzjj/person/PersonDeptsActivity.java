/*
 * Shows one department's people and the departments beneath it. onCreate reads the department id
 * and name from the launching Intent. getList fills a set of parallel per-person lists, and
 * InitData builds group and child department data for MyexpandableListAdapter. Clicking a group or
 * child department reloads those person lists for its id, stores its name in StaticParam.DEPT_NAME
 * and refreshes the ArrayAdapter over infolist; tapping the header name reloads the starting
 * department. Tapping a person opens ChatActivity when preActivityName is "MsgActivity", otherwise
 * PersonInfoActivity with that person's fields.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.bean.BmksDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 通讯录 点部门展开子节点
public class PersonDeptsActivity extends Activity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Header showing the starting department name; tapping it restores that department's people in
     * the list.
     */
    private TextView textview;
    private ExpandableListView expandableListView;
    /**
     * The ArrayAdapter built over infolist; typed as ListAdapter, so the click handlers cast it to
     * BaseAdapter to call notifyDataSetChanged.
     */
    private ListAdapter listadapter;
    /**
     * Departments from queryBmks; assigned in getList and again in InitData, where it becomes the
     * group source.
     */
    private List<BmksDao> bmksList;
    private List<BmksDao> bmksdepList;
    private List<PersonDao> personList;

    /**
     * Group display names; nameList holds the matching department codes at the same index, so one
     * group position reads both.
     */
    private ArrayList<String> groupList;
    private ArrayList<String> nameList;
    private ArrayList<String> deptList;
    /**
     * One inner list per group: childList holds child department names and depIDList the matching
     * ids, aligned by group and child position.
     */
    private ArrayList<List<String>> childList;
    private ArrayList<List<String>> depIDList;
    private MyexpandableListAdapter adapter;
    /**
     * Department whose people are shown; starts as the Intent value and is replaced on each group
     * or child click.
     */
    private String deptID = "";
    private String name = "";
    /**
     * Keeps the starting department id for good, because getList always queries by it, which lets
     * the header tap return to the first department.
     */
    private String firstinfo = "";

    /**
     * Parallel per-person lists, all filled in the same loop so index i in each refers to the same
     * person; infolist is also the data behind the ListView.
     */
    List<String> infolist = new ArrayList<>();
    List<String> TelPhonelist = new ArrayList<>();
    List<String> MobilePhonelist = new ArrayList<>();
    List<String> pIDlist = new ArrayList<>();
    List<String> Mobile2list = new ArrayList<>();
    List<String> Dh1list = new ArrayList<>();
    List<String> Dh2list = new ArrayList<>();
    List<String> TelHomelist = new ArrayList<>();
    List<String> Positionlist = new ArrayList<>();
    List<String> depIDlist = new ArrayList<>();

    ArrayList<Map<String, Object>> mData = new ArrayList<>();

    ////////----------上一个页面跳转过来----------
    private String preActivityName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persondepts);
        // Both fields read the same extra; deptID changes with later clicks while firstinfo stays
        // fixed.
        deptID = getIntent().getStringExtra("deptID");
        firstinfo = getIntent().getStringExtra("deptID");
        name = getIntent().getStringExtra("name");
        ////////-------------上一个页面跳转过来的----------------
        preActivityName = getIntent().getStringExtra("preActivityName");

        // Fills infolist and the other person lists before the ArrayAdapter is created further
        // down, so the first display already has names.
        getList();
        textview = (TextView) findViewById(R.id.depname);
        // DEPT_NAME equal to name marks "no sub-department chosen"; the person tap handler then
        // sends an empty groupName.
        StaticParam.DEPT_NAME = name;
        textview.setText(name);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getList only appends, so every list is emptied first; otherwise the reload would
                // add the people a second time.
                infolist.clear();
                TelPhonelist.clear();
                MobilePhonelist.clear();
                pIDlist.clear();
                Mobile2list.clear();
                Dh1list.clear();
                Dh2list.clear();
                TelHomelist.clear();
                Positionlist.clear();
                depIDlist.clear();
                // Reloads the starting department's people in place in the lists the ArrayAdapter
                // reads, so the notify call that follows shows them.
                getList();
                StaticParam.DEPT_NAME = name;
                ((BaseAdapter) listadapter).notifyDataSetChanged();
            }
        });

        // deptID still equals firstinfo here, so this query fetches the same department that
        // getList just used; the display lists are not changed by it.
        DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        personList = dbhelper.queryPerson(db, deptID);
        expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
        // Must run before the adapter is built, since getGroupCount and getChildrenCount read
        // groupList and childList.
        InitData();
        adapter = new MyexpandableListAdapter(this);
        expandableListView.setAdapter(adapter);
        // 侦听每个子View的点击事件
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {

                // The child's name is kept globally; the person tap handler later compares it with
                // name to decide groupName.
                StaticParam.DEPT_NAME = adapter.getChild(groupPosition, childPosition).toString();
                // depIDList mirrors childList, so the same two indexes give the id. For example,
                // group 1 with child ids [x, y], clicking its second child sets deptID to y.
                deptID = depIDList.get(groupPosition).get(childPosition);
                DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
                SQLiteDatabase db = dbhelper.getReadableDatabase();
                personList = dbhelper.queryPerson(db, deptID);

                // Cleared before refilling so the list positions match the new personList and no
                // earlier department's people remain.
                infolist.clear();
                TelPhonelist.clear();
                MobilePhonelist.clear();
                pIDlist.clear();
                Mobile2list.clear();
                Dh1list.clear();
                Dh2list.clear();
                TelHomelist.clear();
                Positionlist.clear();
                depIDlist.clear();

                // Each person adds one entry to every list at the same index, so a ListView
                // position later reads matching fields from all of them.
                for (int i = 0; i < personList.size(); i++) {
                    infolist.add(personList.get(i).getUserName());
                    TelPhonelist.add(personList.get(i).getTelPhone());
                    MobilePhonelist.add(personList.get(i).getMobilePhone());
                    pIDlist.add(personList.get(i).getpID());
                    Mobile2list.add(personList.get(i).getMobile2());
                    Dh1list.add(personList.get(i).getDh1());
                    Dh2list.add(personList.get(i).getDh2());
                    TelHomelist.add(personList.get(i).getTelHome());
                    Positionlist.add(personList.get(i).getPosition());
                    depIDlist.add(personList.get(i).getDepID());
                }
                ((BaseAdapter) listadapter).notifyDataSetChanged();

                // Returning false leaves the event to the ExpandableListView's default handling.
                return false;
            }
        });

        // 侦听每个Group的点击
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // nameList holds the group's department code at the same index as its name in
                // groupList.
                deptID = nameList.get(groupPosition).toString();
                StaticParam.DEPT_NAME = adapter.getGroup(groupPosition).toString();
                DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
                SQLiteDatabase db = dbhelper.getReadableDatabase();
                personList = dbhelper.queryPerson(db, deptID);
                infolist.clear();
                TelPhonelist.clear();
                MobilePhonelist.clear();
                pIDlist.clear();
                Mobile2list.clear();
                Dh1list.clear();
                Dh2list.clear();
                TelHomelist.clear();
                Positionlist.clear();
                depIDlist.clear();

                for (int i = 0; i < personList.size(); i++) {
                    infolist.add(personList.get(i).getUserName());
                    TelPhonelist.add(personList.get(i).getTelPhone());
                    MobilePhonelist.add(personList.get(i).getMobilePhone());
                    pIDlist.add(personList.get(i).getpID());
                    Mobile2list.add(personList.get(i).getMobile2());
                    Dh1list.add(personList.get(i).getDh1());
                    Dh2list.add(personList.get(i).getDh2());
                    TelHomelist.add(personList.get(i).getTelHome());
                    Positionlist.add(personList.get(i).getPosition());
                    depIDlist.add(personList.get(i).getDepID());
                }

                ((BaseAdapter) listadapter).notifyDataSetChanged();
                // Returning false lets the group expand or collapse as usual after the people are
                // reloaded.
                return false;
            }
        });

        ListView mListView = (ListView) findViewById(R.id.testlistview);
        // ArrayAdapter keeps a reference to infolist itself, which is why the handlers change that
        // list in place and then call notifyDataSetChanged, not swap in a new list.
        listadapter = new ArrayAdapter<String>(this, R.layout.person_textview,
                infolist);
        mListView.setAdapter(listadapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long id) {

                // The Intent value picks the flow: chat when opened from the message screen, the
                // person detail screen otherwise.
                if (preActivityName.equals("MsgActivity")) {
                    //////----通过pID反查account----------
                    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // The chat screen needs the account, so it is looked up by the tapped person's
                    // pID; pos indexes pIDlist and infolist alike.
                    String toAccount = dbHelper.querypersonAccount(db, pIDlist.get(pos).toString());
                    Intent msgintent = new Intent(PersonDeptsActivity.this, ChatActivity.class);
                    msgintent.putExtra("pID", pIDlist.get(pos).toString());
                    msgintent.putExtra("name", infolist.get(pos).toString());
                    msgintent.putExtra("account", toAccount);
                    startActivity(msgintent);

                } else {
                    // Every extra is taken at the same pos from the parallel lists, so they all
                    // describe the tapped person.
                    Intent intent = new Intent();
                    intent.setClass(PersonDeptsActivity.this,
                            PersonInfoActivity.class);
                    // 传值
                    intent.putExtra("TelPhone",
                            TelPhonelist.get(pos).toString());
                    intent.putExtra("MobilePhone",
                            MobilePhonelist.get(pos).toString());
                    intent.putExtra("UserName",
                            infolist.get(pos).toString());
                    intent.putExtra("pID",
                            pIDlist.get(pos).toString());
                    intent.putExtra("Mobile2",
                            Mobile2list.get(pos).toString());
                    intent.putExtra("Dh1",
                            Dh1list.get(pos).toString());
                    intent.putExtra("Dh2",
                            Dh2list.get(pos).toString());
                    intent.putExtra("TelHome",
                            TelHomelist.get(pos).toString());
                    intent.putExtra("Position",
                            Positionlist.get(pos).toString());

                    DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
                    SQLiteDatabase db = dbhelper.getReadableDatabase();
                    dbhelper.queryGroupID(db, StaticParam.DEPT_NAME);
                    // DEPT_NAME equals name after start-up or a header tap, so groupName goes out
                    // empty; after a group or child click it carries that department's name.
                    // Example: starting "A", child "B" clicked, then groupName is "B".
                    if (StaticParam.DEPT_NAME.equals(name)) {
                        intent.putExtra("groupName", "");
                    } else {
                        intent.putExtra("groupName", StaticParam.DEPT_NAME);
                    }

                    // deptName is always the starting department name, whatever sub-department is
                    // shown.
                    intent.putExtra("deptName", name);

                    startActivity(intent);
                }

            }
        });

        //-----------标题栏回退按钮-------------
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        // The title bar shows the same starting department name as the header.
        topTitle.setText(name);
        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the one that opened it.
                finish();
            }
        });

    }

    /**
     * Queries the departments and people of firstinfo, never the current deptID, and appends each
     * person's fields to the lists without clearing them, so callers clear first.
     */
    void getList() {
        DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        bmksList = dbhelper.queryBmks(db, firstinfo);
        personList = dbhelper.queryPerson(db, firstinfo);//通过bmks department找到所包含的所有人
        for (int i = 0; i < personList.size(); i++) {
            infolist.add(personList.get(i).getUserName());
            TelPhonelist.add(personList.get(i).getTelPhone());
            MobilePhonelist.add(personList.get(i).getMobilePhone());
            pIDlist.add(personList.get(i).getpID());
            Mobile2list.add(personList.get(i).getMobile2());
            Dh1list.add(personList.get(i).getDh1());
            Dh2list.add(personList.get(i).getDh2());
            TelHomelist.add(personList.get(i).getTelHome());
            Positionlist.add(personList.get(i).getPosition());

        }
    }

    /**
     * Builds the group and child data for the adapter. Groups come from queryBmks(deptID);
     * children are built once for each group, from its code in nameList.
     */
    void InitData() {
        // queryBmks(deptID) supplies the groups; each group's children then come from one
        // queryBmksiD call with that group's code.
        DatabaseHelper dbhelper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        bmksList = dbhelper.queryBmks(db, deptID);//部门名KSBM:deptName

        groupList = new ArrayList<>();// 父列表
        nameList = new ArrayList<>();// 父列表id
        deptList = new ArrayList<>();// 部门id
        for (int i = 0; i < bmksList.size(); i++) {
            // Code and name are added in the same pass, keeping nameList and groupList aligned by
            // index.
            nameList.add(bmksList.get(i).getKsbm());
            groupList.add(bmksList.get(i).getKsname());
        }
        bmksdepList = dbhelper.queryBmksDep(db);
        for (int i = 0; i < bmksdepList.size(); i++) {
            deptList.add(bmksdepList.get(i).getKsbm());
        }

        childList = new ArrayList<>();// 子列表（部门名list）
        depIDList = new ArrayList<>();// 子列表（部门id list）
        // 获取子View的数据

        for (int k = 0; k < nameList.size(); k++) {
            ArrayList<String> childNames = new ArrayList<>();// 储存部门名
            ArrayList<String> childIDs = new ArrayList<>();// 储存部门id
            // Children are the departments found by queryBmksiD for this parent code. childNames
            // holds their names and childIDs their ids, at matching positions.
            List<BmksDao> children = dbhelper.queryBmksiD(db, String.valueOf(nameList.get(k)));
            if (!children.isEmpty()) {
                for (int s = 0; s < children.size(); s++) {
                    childNames.add(children.get(s).getKsname());
                    childIDs.add(children.get(s).getKsbm());
                }

            }
            // The lists are added even when empty, so childList and depIDList keep one entry per
            // group and stay aligned by index.
            childList.add(childNames);
            depIDList.add(childIDs);
        }

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, // The
                                // ExpandableListView
                                // where the click
                                // happened
                                View v, // The view within the
                                // expandable list/ListView
                                // that was clicked
                                int groupPosition, // The group position
                                // that was clicked
                                long id) {
        return false; // 返回false，点击后按默认方式展开
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, // The
                                // ExpandableListView
                                // where the click
                                // happened
                                View v, // The view within the
                                // expandable list/ListView
                                // that was clicked
                                int groupPosition, // The group position of
                                // the child that was clicked
                                int childPosition, // The child position
                                // within the group
                                // that
                                // was clicked
                                long id) {
        // Shows the clicked child department's name in a long toast, looked up by its group and
        // child position in childList, and then returns false.
        Toast.makeText(PersonDeptsActivity.this,
                childList.get(groupPosition).get(childPosition).toString(),
                Toast.LENGTH_LONG).show();
        return false;
    }

    /** 自定义适配器 */
    class MyexpandableListAdapter extends BaseExpandableListAdapter {
        private Context context; // 上下文对象
        private LayoutInflater inflater; // 布局填充器

        public MyexpandableListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        // 获取父组件列表长度
        @Override
        public int getGroupCount() {
            // Group count equals the number of departments queryBmks returned.
            return groupList.size();
        }

        // 获取子组件列表长度
        @Override
        public int getChildrenCount(int groupPosition) { // groupPosition
            // 父组件列表位置
            return childList.get(groupPosition).size();
        }

        // 获取父组件Object对象
        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        // 获取指定子组件的Object对象
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        // 获取父组件的Id
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply the positions; hasStableIds below reports them as stable.
            return groupPosition;
        }

        // 获取子组件的Id
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is the position within its group, so children of different groups share
            // ids such as 0 and 1.
            return childPosition;
        }

        // 是否具有稳定的Id
        @Override
        public boolean hasStableIds() {
            return true;
        }

        // 获取父组件视图（ImageView|TextView）
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // 设置联合视图中的内容并返回
            GroupHolder holder = null; // 联合视图（ImageView|TextView）
            // View-holder pattern: a new row is inflated and its views looked up once, then stored
            // as the tag so a recycled row skips findViewById.
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(
                        R.layout.person_group_header, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.groupto);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.groupIcon);
                holder.textView.setTextSize(15);
                holder.textView.setTextColor(Color.BLACK);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            // Set on every call, because a recycled row may still show another group's text.
            holder.textView.setText(getGroup(groupPosition).toString()); // 设置父组件的文字
            // 判断该父目录是否已经展开
            if (isExpanded) {
                // The icon follows the expansion state passed in, so it switches each time the
                // group opens or closes.
                holder.imageView.setImageResource(R.drawable.p_btn_browser2);
            } else {
                holder.imageView.setImageResource(R.drawable.p_btn_browser);
            }
            return convertView;
        }

        // 获取子组件视图
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // 设置View的内容并返回
            if (convertView == null) {
                // Child rows are inflated only when there is nothing to recycle; the TextView is
                // then found again on every call.
                convertView = inflater.inflate(R.layout.person_dept_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.item);
            textView.setTextSize(13);
            textView.setTextColor(Color.BLACK);
            textView.setText(getChild(groupPosition, childPosition).toString()); // 设置子组件的文字
            return convertView;
        }

        // 是否选中指定位置上的子组件
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true makes child rows clickable, which the OnChildClickListener set in
            // onCreate depends on to reload the people.
            return true;
        }

    }

    /**
     * 自定义组件的Holder容器类
     */
    class GroupHolder {
        /**
         * Icon and title of a group row, kept as the row's tag for reuse.
         */
        ImageView imageView;
        TextView textView;
    }
}
