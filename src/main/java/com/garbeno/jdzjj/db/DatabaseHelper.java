/*
 * Keeps a local SQLite copy of an organisation directory in four tables: groups (dGroup),
 * departments (dept), sections (bmks) and people (person). SQLiteOpenHelper creates the tables on
 * first open, and every upgrade drops and recreates them, so stored rows last only until the next
 * schema change. WriteSynData fills the tables from a SynDataObj inside one transaction. The query
 * methods take an already open SQLiteDatabase from the caller and map rows back into the bean
 * classes or plain strings. A person row points either straight at a dept row through deptID or at
 * a section, where person.deptID equals bmks.ksbm and bmks.parent_depid names the dept.
 */
package com.garbeno.jdzjj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garbeno.jdzjj.bean.BmksDao;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.bean.SynDataObj;
import com.garbeno.jdzjj.common.ChineseSpelling;
import com.garbeno.jdzjj.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库--操作类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Tag used for the Log calls in WriteSynData, onCreate and onUpgrade.
     */
    private static final String TAG = "DatabaseHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes all
     * four tables until a new sync writes them again.
     */
    private static final int VERSION = 2;// 数据库版本号
    /**
     * File name handed to SQLiteOpenHelper, so every instance of this helper opens the same
     * database.
     */
    private static final String DB_NAME = "jdzjj";
    Context mContext;

    public DatabaseHelper(Context context) {
        // A null cursor factory makes rawQuery return the platform's default cursors.
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * All four lists go into one transaction, so a complete sync commits together. Any exception
     * is logged and rolls the whole sync back, and the result is false, so the caller knows that
     * nothing was stored. Existing rows are not removed first.
     */
    public boolean WriteSynData(SQLiteDatabase database, SynDataObj synDataObj) {
        // The same instance serves every person row below: each name is passed to setResource
        // right before getSpelling is read, so the two calls must stay paired and in this order.
        ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();
        // All inserts below join this transaction; the endTransaction in finally commits them only
        // if setTransactionSuccessful has been reached first.
        database.beginTransaction();
        int i = 0;
        try {
            for (i = 0; i < synDataObj.getListGroup().size(); i++) {
                GroupDao groupDao = synDataObj.getListGroup().get(i);
                ContentValues values = new ContentValues();
                values.put("groupID", groupDao.getGroupID());
                values.put("groupName", groupDao.getGroupName());
                // groupOrder arrives as text and is parsed here, e.g. "3" is stored as 3; an empty
                // or non-numeric value throws NumberFormatException, which the catch turns into a
                // rollback of the whole sync and a false result.
                values.put("groupOrder", Integer.parseInt(groupDao.getGroupOrder()));
                // SQLiteDatabase.insert reports a constraint failure by returning -1 instead of
                // throwing, so a repeated groupID (the primary key) is skipped quietly and the
                // transaction goes on.
                database.insert("dGroup", null, values);
            }
            for (i = 0; i < synDataObj.getListDept().size(); i++) {
                DeptDao deptDao = synDataObj.getListDept().get(i);
                // A dept with an empty groupID is left out of the table; a null groupID would
                // throw here and roll back the whole sync.
                if (!deptDao.getGroupID().equals("")) {// groupID不为空才插入数据库
                    ContentValues values = new ContentValues();
                    values.put("deptID", deptDao.getDeptID());
                    values.put("deptName", deptDao.getDeptName());
                    values.put("groupID", deptDao.getGroupID());
                    values.put("orderid", deptDao.getOrderid());
                    values.put("org_type", deptDao.getOrg_type());
                    values.put("isgw", deptDao.getIsgw());
                    // deptID is the primary key, so a second row with the same deptID gets -1 from
                    // insert and is dropped while the rest of the sync continues.
                    database.insert("dept", null, values);
                    System.out.println("部门表：" + values);
                }
            }

            for (i = 0; i < synDataObj.getListBmks().size(); i++) {
                BmksDao bmksDao = synDataObj.getListBmks().get(i);
                ContentValues values = new ContentValues();
                values.put("ksid", bmksDao.getKsid());
                values.put("ksbm", bmksDao.getKsbm());
                values.put("ksname", bmksDao.getKsname());
                values.put("parent_depid", bmksDao.getParent_depid());
                // px is parsed like groupOrder: a non-numeric value aborts and rolls back the
                // sync.
                values.put("px", Integer.parseInt(bmksDao.getPx()));
                // bmks is keyed by an autoincrement _id, so repeated ksbm or ksid values are all
                // stored, and the single-value lookups on bmks then see several rows.
                database.insert("bmks", null, values);
            }

            for (i = 0; i < synDataObj.getListPerson().size(); i++) {
                PersonDao personDao = synDataObj.getListPerson().get(i);
                ContentValues values = new ContentValues();
                String userNamePy = "";
                // The pinyin of the display name is computed at sync time and stored in
                // userNamePy, so queryPersonKey can match spelled searches with plain LIKE.
                chineseSpelling.setResource(personDao.getUserName());
                userNamePy = chineseSpelling.getSpelling();
                values.put("pID", personDao.getpID());
                System.out.println(personDao.getpID());
                values.put("deptID", personDao.getDepID());
                values.put("userName", personDao.getUserName());
                values.put("position", personDao.getPosition());
                values.put("mobilePhone", personDao.getMobilePhone());
                values.put("telPhone", personDao.getTelPhone());
                // isLeader is turned into an Integer for the INTEGER column; a non-numeric string
                // throws and rolls everything back.
                values.put("isLeader", Integer.valueOf(personDao.getIsLeader()));
                values.put("mobile2", personDao.getMobile2());
                values.put("dh1", personDao.getDh1());
                values.put("dh2", personDao.getDh2());
                values.put("telHome", personDao.getTelHome());
                values.put("orderid", personDao.getOrderid());
                values.put("txl", personDao.getTxl());
                values.put("userNamePy", userNamePy);
                // The login name is stored under the column account, which queryPersonPid and
                // querypersonAccount search.
                values.put("account", personDao.getLoginName());
                database.insert("person", null, values);
            }
            // Reached only when all four loops finished without an exception, so a partial sync is
            // never committed.
            database.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            // Only the message is logged; the caller learns of the failure only through the false
            // result.
            Log.e(TAG, "--WriteSynData--" + e.getLocalizedMessage());
            return false;
        } finally {
            // Runs on both paths; without the successful flag it undoes every insert made since
            // beginTransaction.
            database.endTransaction();
        }
    }

    // 创建新表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // groupID is a TEXT primary key, and groupOrder is the column queryGroup sorts on.
        String CREATE_TB_dGroup =
                "CREATE TABLE dGroup (groupID TEXT PRIMARY KEY," + "groupName TEXT,"
                        + "groupOrder INTEGER" + ");";
        // deptID and groupID are TEXT keys here.
        String CREATE_TB_dept =
                "CREATE TABLE dept (deptID TEXT PRIMARY KEY," + "deptName TEXT,"
                        + "groupID TEXT," + "orderid INTEGER," + "isgw INTEGER,"
                        + "org_type INTEGER" + ");";
        // The surrogate _id means ksbm is not unique, so lookups by ksbm or ksname may match
        // several rows.
        String CREATE_TB_bmks =
                "CREATE TABLE bmks ( _id INTEGER PRIMARY KEY AUTOINCREMENT," + "ksbm TEXT,"
                        + "ksid TEXT," + "ksname TEXT," + "parent_depid TEXT,"
                        + "px INTEGER" + ");";
        // pID has no uniqueness constraint here; txl is the flag most person lookups filter on
        // with txl = 0, and userNamePy holds the pinyin built in WriteSynData.
        String CREATE_TB_person =
                "CREATE TABLE person (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "pID TEXT,"
                        + "deptID TEXT," + "userName TEXT," + "position TEXT,"
                        + "mobilePhone TEXT," + "telPhone TEXT," + "isLeader INTEGER,"
                        + "mobile2 TEXT," + "dh1 TEXT," + "dh2 TEXT," + "telHome TEXT,"
                        + "orderid INTEGER," + "txl INTEGER," + "userNamePy TEXT,"
                        + "account TEXT" + ");";

        // No table declares REFERENCES, so the creation order has no effect on whether these
        // statements succeed.
        db.execSQL(CREATE_TB_dGroup);
        db.execSQL(CREATE_TB_dept);
        db.execSQL(CREATE_TB_bmks);
        db.execSQL(CREATE_TB_person);
        Log.w(TAG, "dGroup,dept,bmks and person Table Create Successed.");
    }

    // 更新表
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called for every upgrade whatever oldVersion is; there is no step-by-step migration,
        // only drop and recreate.
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when a table is already missing.
        db.execSQL("DROP TABLE IF EXISTS dGroup");
        db.execSQL("DROP TABLE IF EXISTS dept");
        db.execSQL("DROP TABLE IF EXISTS bmks");
        db.execSQL("DROP TABLE IF EXISTS person");

        // Recreates the four tables empty; the directory stays empty until WriteSynData runs
        // again.
        onCreate(db);
    }

    /**
     * 查找需要显示在组织机构下的分组名
     */
    public List<GroupDao> queryGroup(SQLiteDatabase db, String isgw) {
        // The role is read only when a DEPT_ID is set; otherwise it stays "" and the first branch
        // can still be taken through the dept name.
        String user_roles = "";
        if (!StaticParam.DEPT_ID.equals("")) {
            user_roles = StaticParam.USER_ROLE;
        }
        String deptName = StaticParam.DEPT_NAME;
        String sqlGroup = "";
        // Every branch below builds the same SELECT, differing only in spacing, so the result is
        // all groups in groupOrder whatever the role, dept name or isgw value.
        if (user_roles.equals("部门领导") || deptName.equals("县委办") || deptName.equals("政府办")) {
            if (isgw.equals("1")) {
                sqlGroup = "SELECT groupID,groupName FROM dGroup ORDER BY groupOrder";
            } else {
                sqlGroup = "SELECT groupID,groupName FROM dGroup  ORDER BY groupOrder";
            }
        } else {
            sqlGroup = "SELECT groupID,groupName FROM dGroup  ORDER BY groupOrder";
        }

        // The query has no placeholders, so the argument array is null.
        Cursor cursor = db.rawQuery(sqlGroup, null);
        List<GroupDao> Groups = new ArrayList<GroupDao>();
        // Only groupID and groupName are read; other GroupDao fields stay unset.
        while (cursor.moveToNext()) {
            GroupDao p = new GroupDao();
            p.setGroupID(cursor.getString(0));
            p.setGroupName(cursor.getString(1));
            Groups.add(p);
        }
        cursor.close();
        return Groups;
    }

    /**
     * 查找isgw为0的所有部门
     */
    public List<DeptDao> queryDept(SQLiteDatabase db) {
        // Only depts flagged isgw = 0 are listed, sorted by orderid; an empty table gives an empty
        // list.
        String sqlDept = "SELECT deptID,deptName FROM dept WHERE isgw=0 ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlDept, null);
        List<DeptDao> Depts = new ArrayList<DeptDao>();
        while (cursor.moveToNext()) {
            DeptDao p = new DeptDao();
            p.setDeptID(cursor.getString(0));
            p.setDeptName(cursor.getString(1));
            Depts.add(p);
        }
        cursor.close();
        return Depts;
    }

    /**
     * 查找groupID分组下的部门
     */
    public List<DeptDao> queryDept(SQLiteDatabase db, String groupID, String isgw) {
        String sqlDept = "";
        // Only "0" adds the isgw = 0 filter; any other value, such as "1" or "2", returns every
        // dept of the group.
        if (isgw.equals("0")) {
            sqlDept =
                    "SELECT deptID,deptName FROM dept WHERE isgw = 0 AND groupID = ?"
                            + "  ORDER BY orderid";
        } else {
            sqlDept =
                    "SELECT deptID,deptName FROM dept WHERE groupID = ?"
                            + " ORDER BY orderid";
        }
        // String.valueOf turns a null groupID into the text "null", which is then bound as an
        // ordinary value instead of throwing.
        Cursor cursor = db.rawQuery(sqlDept, new String[]{String.valueOf(groupID)});
        List<DeptDao> Depts = new ArrayList<DeptDao>();
        while (cursor.moveToNext()) {
            DeptDao p = new DeptDao();
            p.setDeptID(cursor.getString(0));
            p.setDeptName(cursor.getString(1));
            Depts.add(p);
        }
        cursor.close();
        return Depts;
    }

    /**
     * 查找parent_depid部门下的科室
     */
    public List<BmksDao> queryBmks(SQLiteDatabase db, String parent_depid) {
        // Sections of one dept, sorted by px; ksid, ksbm, ksname and parent_depid are all copied
        // into each bean.
        String sqlBmks =
                "SELECT ksid,ksbm,ksname,parent_depid FROM bmks where parent_depid = ?"
                        + " ORDER BY px";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(parent_depid)});
        List<BmksDao> bmks = new ArrayList<BmksDao>();
        while (cursor.moveToNext()) {
            BmksDao p = new BmksDao();
            p.setKsid(cursor.getString(0));
            p.setKsbm(cursor.getString(1));
            p.setKsname(cursor.getString(2));
            p.setParent_depid(cursor.getString(3));
            bmks.add(p);
        }
        return bmks;
    }


    public List<BmksDao> queryBmksDep(SQLiteDatabase db) {
        // Reads every section with no filter or order; ksid is not selected, so it stays unset on
        // these beans.
        String sqlBmks =
                "SELECT ksbm,ksname,parent_depid FROM bmks";
        Cursor cursor = db.rawQuery(sqlBmks, null);
        List<BmksDao> bmks = new ArrayList<BmksDao>();
        while (cursor.moveToNext()) {
            BmksDao p = new BmksDao();
            p.setKsbm(cursor.getString(0));
            p.setKsname(cursor.getString(1));
            p.setParent_depid(cursor.getString(2));
            bmks.add(p);
        }
        return bmks;
    }

    /**
     * 按ksbm查找bmks中该科室的parent_depid
     */
    public String queryBmksdepID(SQLiteDatabase db, String ksbm) {
        // Sorted by px, and the loop keeps the last row, so with several matches the parent of the
        // highest px wins, e.g. rows (px 1, "D1") and (px 2, "D2") give "D2".
        String sqlBmks =
                "SELECT parent_depid FROM bmks where ksbm = ?"
                        + " ORDER BY px";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(ksbm)});
        String parentDepid = "";
        while (cursor.moveToNext()) {
            // String.valueOf turns a null parent_depid into "null" rather than returning null; no
            // match leaves "".
            parentDepid = String.valueOf(cursor.getString(0));
        }
        return parentDepid;
    }


    /**
     * 按部门名称查找dept中该部门的groupID
     */
    public String queryGroupID(SQLiteDatabase db, String deptName) {
        // deptName is not unique and the query is unordered, so with duplicate names the returned
        // groupID is whichever row the cursor gives last; no match gives "".
        String sqldept = "SELECT groupID FROM dept where deptName = ?";
        Cursor cursor = db.rawQuery(sqldept, new String[]{String.valueOf(deptName)});
        String groupID = "";
        while (cursor.moveToNext()) {
            groupID = cursor.getString(0);
        }
        return groupID;
    }
    /**
     * 按部门ID查找dept中该部门的groupID
     */
    public String queryGroupIDByDepID(SQLiteDatabase db, String deptID) {
        // deptID is the primary key, so at most one row matches.
        String sqldept = "SELECT groupID FROM dept where deptID = ?";
        Cursor cursor = db.rawQuery(sqldept, new String[]{String.valueOf(deptID)});
        String groupID = "";
        while (cursor.moveToNext()) {
            groupID = cursor.getString(0);
        }
        return groupID;
    }

    /**
     * 按部门名称查找该部门的groupName
     */
    public String queryGroupName(SQLiteDatabase db, String deptName) {
        // The inner JOIN drops depts whose groupID has no dGroup row, so such a dept yields ""
        // just like an unknown name.
        String sqldept = "SELECT groupName FROM dept a JOIN dGroup b ON a.groupID = b.groupID where deptName = ?";
        Cursor cursor = db.rawQuery(sqldept, new String[]{String.valueOf(deptName)});
        String groupName = "";
        while (cursor.moveToNext()) {
            groupName = cursor.getString(0);
        }
        return groupName;
    }

    /**
     * 按部门ID查找该部门的groupName
     */
    public String queryGroupNameByID(SQLiteDatabase db, String deptID) {
        // Same join as queryGroupName by name, keyed on the unique deptID instead.
        String sqldept = "SELECT groupName FROM dept a JOIN dGroup b ON a.groupID = b.groupID where deptID = ?";
        Cursor cursor = db.rawQuery(sqldept, new String[]{String.valueOf(deptID)});
        String groupName = "";
        while (cursor.moveToNext()) {
            groupName = cursor.getString(0);
        }
        return groupName;
    }

    /**
     * 按部门ID查找dept中该部门的groupID
     */
    public int queryGroupIDByDeptID(SQLiteDatabase db, String deptID) {
        // groupID is stored as TEXT; getInt converts it, and a non-numeric value reads as 0, the
        // same as no match.
        String sqlBmks = "SELECT groupID FROM dept where deptID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(deptID)});
        int groupID = 0;
        while (cursor.moveToNext()) {
            groupID = cursor.getInt(0);
        }
        return groupID;
    }

    /**
     * 按groupID查找dGroup中的groupName
     */

    public String queryGroupName(SQLiteDatabase db, int groupID) {
        // The int is concatenated as a numeric literal; SQLite applies the column's TEXT affinity
        // to it, so 5 compares equal to the stored "5". No match returns null rather than "".
        String sqlBmks = "SELECT groupName FROM dGroup where groupID =" + groupID;
        String groupName = null;
        Cursor cursor = db.rawQuery(sqlBmks, null);
        while (cursor.moveToNext()) {
            groupName = cursor.getString(0);
        }
        return groupName;
    }

    /**
     * 按groupID查找dGroup中的groupName
     */
    public String queryGroupNameByGroupID(SQLiteDatabase db, int groupID) {
        // Same query and result as queryGroupName(db, int), null included on no match.
        String sqlBmks = "SELECT groupName FROM dGroup where groupID =" + groupID;
        String groupName = null;
        Cursor cursor = db.rawQuery(sqlBmks, null);
        while (cursor.moveToNext()) {
            groupName = cursor.getString(0);
        }
        return groupName;
    }


    /**
     * 查找该分组下所有部门的ID
     */
    public List<String> queryDepIdByGroupId(SQLiteDatabase db, int groupID) {
        // The int is bound as text, so it compares straight against the TEXT groupID; results
        // follow orderid.
        String sqlBmks = "SELECT deptID FROM dept where groupID = ? ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(groupID)});
        List<String> bmks = new ArrayList<String>();
        while (cursor.moveToNext()) {
            bmks.add(cursor.getString(0));
        }
        return bmks;
    }
    /**
     * 按groupID查找dept中的部门
     */
    public List<DeptDao> queryDepdepID(SQLiteDatabase db, String groupID) {
        // Unlike queryDeptNameByGroupId, this list has no ORDER BY, so the row order is whatever
        // SQLite returns.
        String sqlBmks = "SELECT deptID,deptName FROM dept where groupID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(groupID)});
        List<DeptDao> bmks = new ArrayList<DeptDao>();
        while (cursor.moveToNext()) {
            DeptDao p = new DeptDao();
            p.setDeptID(cursor.getString(0));
            p.setDeptName(cursor.getString(1));
            bmks.add(p);
        }
        return bmks;
    }
    /**
     * 按groupID查找dept中的部门
     */
    public List<DeptDao> queryDepList(SQLiteDatabase db, String groupID) {
        // Identical query and mapping to queryDepdepID.
        String sqlBmks = "SELECT deptID,deptName FROM dept where groupID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(groupID)});
        List<DeptDao> bmks = new ArrayList<DeptDao>();
        while (cursor.moveToNext()) {
            DeptDao p = new DeptDao();
            p.setDeptID(cursor.getString(0));
            p.setDeptName(cursor.getString(1));
            bmks.add(p);
        }
        return bmks;
    }

	/**
	 * 查找org_type为4的部门
	 */
	public List<DeptDao> queryDeptDao(SQLiteDatabase db, String depID) {
		// The list covers only depts whose org_type is 4.
		String sqlBmks = "SELECT deptID,deptName FROM dept where org_type = 4";
		// No argument is bound; the result depends only on org_type.
		Cursor cursor = db.rawQuery(sqlBmks, null);
		List<DeptDao> bmks = new ArrayList<DeptDao>();
		while (cursor.moveToNext()) {
			DeptDao p = new DeptDao();
			p.setDeptID(cursor.getString(0));
			p.setDeptName(cursor.getString(1));
			bmks.add(p);
		}
		return bmks;
	}

    /**
     * 查找bmks中所有parent_depid
     */
    public List<String> queryBmksDepId(SQLiteDatabase db) {
        // One entry per bmks row, sorted by px, so a dept with several sections appears several
        // times.
        String sqlBmks = "SELECT parent_depid FROM bmks ORDER BY px";
        Cursor cursor = db.rawQuery(sqlBmks, null);
        List<String> bmks = new ArrayList<String>();
        while (cursor.moveToNext()) {
            bmks.add(cursor.getString(0));
        }
        return bmks;
    }

    /**
     * 查找deptID对应的在dept中的org_type属性
     */
    public int queryOrg_type(SQLiteDatabase db, String deptid) {
        // Returns 0 both for an unknown deptID and for a dept whose stored org_type is 0.
        String sqlBmks = "SELECT org_type FROM dept where deptID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(deptid)});
        int org_type = 0;
        while (cursor.moveToNext()) {
            org_type = cursor.getInt(0);
        }
        return org_type;
    }

    /**
     * 查找部门名称下的部门ID
     */
    public String queryBmksDepName(SQLiteDatabase db, String deptname) {
        // With duplicate dept names the last row returned wins; no match gives "".
        String sqlBmks = "SELECT deptID FROM dept where deptName = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(deptname)});
        String deptID = "";
        while (cursor.moveToNext()) {
            deptID = cursor.getString(0);
        }
        return deptID;
    }

    /**
     * 查找deptID关键字的人员
     * 注意：业务获取的"部门ID"是bmks中的ksbm字段
     */
    public List<PersonDao> queryPerson(SQLiteDatabase db, String deptId) {
        // Eleven columns are read in SELECT order, so the getString indexes below must change with
        // this list.
        String sqlPerson =
                "SELECT pID,userName,position,mobilePhone,telPhone,isLeader,mobile2,dh1,dh2,telHome,deptID FROM person WHERE  deptID = ?"
                        + " ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(deptId)});
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setpID(cursor.getString(0));
            p.setUserName(cursor.getString(1));
            p.setPosition(cursor.getString(2));
            p.setMobilePhone(cursor.getString(3));
            p.setTelPhone(cursor.getString(4));
            p.setIsLeader(cursor.getString(5));
            p.setMobile2(cursor.getString(6));
            p.setDh1(cursor.getString(7));
            p.setDh2(cursor.getString(8));
            p.setTelHome(cursor.getString(9));
            p.setDepID(cursor.getString(10));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }

    /**
     * 查找deptID关键字的人员的姓名和PID
     * 注意：业务获取的"部门ID"是bmks中的ksbm字段
     */
    public List<PersonDao> queryPersonName(SQLiteDatabase db, String deptId) {
        // Only name and pID are filled, in orderid order.
        String sqlPerson =
                "SELECT userName,pID FROM person WHERE deptID = ?"
                        + " ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(deptId)});
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setUserName(cursor.getString(0));
            p.setpID(cursor.getString(1));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }

    /**
     * 查找所有人员的姓名和PID
     */
    public List<PersonDao> queryAllPersonName(SQLiteDatabase db) {
        // Every person row, txl included, sorted by orderid.
        String sqlPerson =
                "SELECT userName,pID FROM person ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlPerson, null);
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setUserName(cursor.getString(0));
            p.setpID(cursor.getString(1));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }

    /**
     * 通过groupID查询该分组下面的所有部门
     * 注意：业务获取的"groupId" 是dept中的groupID字段
     */
    public List<DeptDao> queryDeptNameByGroupId(SQLiteDatabase db, String groupId) {
        String sqlDept =
                "SELECT deptID,deptName FROM dept WHERE groupID = ?"
                        + " ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlDept, new String[]{String.valueOf(groupId)});
        List<DeptDao> deptday = new ArrayList<DeptDao>();
        while (cursor.moveToNext()) {
            DeptDao p = new DeptDao();
            p.setDeptID(cursor.getString(0));
            p.setDeptName(cursor.getString(1));
            deptday.add(p);
        }
        cursor.close();
        return deptday;
    }

    /**
     * 注意：业务获取的"account"是person表中的account字段
     */
    public List<PersonDao> queryPersonPid(SQLiteDatabase db, String account) {
        // account is not unique in the schema, so the list can hold several people for one login.
        String sqlPerson =
                "SELECT userName,pID FROM person WHERE account = ?"
                        + " ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(account)});
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setUserName(cursor.getString(0));
            p.setpID(cursor.getString(1));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }

    /**
     * 按姓名和部门ID查找人员的pID
     * 注意：业务获取的"部门ID"是bmks中的ksbm字段
     */
    public List<PersonDao> queryPersonpID(SQLiteDatabase db, String userName, String deptId) {
        // People whose txl is not 0 are never returned; both values must match for a row to count.
        String sqlPerson =
                "SELECT pID FROM person WHERE txl = 0 AND userName = ?"
                        + " AND deptID = ? ORDER BY orderid";
        Cursor cursor = db.rawQuery(sqlPerson,
                new String[]{String.valueOf(userName), String.valueOf(deptId)});
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setpID(cursor.getString(0));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }

    /**
     * 按姓名查找人员的pID
     */
    public List<PersonDao> querypersonpID(SQLiteDatabase db, String userName, String deptId) {
        // Only userName filters here, so namesakes in different depts are all returned.
        String sqlPerson =
                "SELECT pID FROM person WHERE txl = 0 AND userName = ?";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(userName)});
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setpID(cursor.getString(0));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }
    /**
     * 查找username关键字的人员的pid
     *
     */
    public String querypersonPID(SQLiteDatabase db, String userName) {
        // With namesakes the pID of the last row returned wins; no match gives "".
        String sqlPerson =
                "SELECT pID FROM person WHERE txl = 0 AND userName = ?";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(userName)});
        String pID = "";
        while (cursor.moveToNext()) {
            pID = cursor.getString(0);
        }
        cursor.close();
        return pID;
    }
    /**
     * 查找username关键字的人员的pid和部门ID
     *
     */
    public List<PersonDao> querypersonByName(SQLiteDatabase db, String userName) {
        // Returns every namesake with their deptID, letting the caller tell them apart.
        String sqlPerson =
                "SELECT pID,deptID FROM person WHERE txl = 0 AND userName = ?";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(userName)});
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p=new PersonDao();
            p.setpID(cursor.getString(0));
            p.setDepID(cursor.getString(1));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }
    /**
     * 查找pid关键字的人员的account
     *
     */
    public String querypersonAccount(SQLiteDatabase db, String pID) {
        // Only rows with txl = 0 are searched; a null account column comes back as the text
        // "null".
        String sqlPerson =
                "SELECT account FROM person WHERE txl = 0 AND pID = ?";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(pID)});
        String account = "";
        while (cursor.moveToNext()) {
            account = String.valueOf(cursor.getString(0));
        }
        cursor.close();
        return account;
    }
    /**
     * 按PID查询用户所在部门下所有人
     * 注意：person.deptID = bmks.ksbm
     */
    public List<PersonDao> queryPersonByUID(SQLiteDatabase db, String uid) {
        // Two steps: the first matching person row supplies the deptID, then queryPerson lists
        // everyone with that deptID; an unknown uid leaves the list empty.
        List<PersonDao> persons = new ArrayList<PersonDao>();
        String sqlPerson = "SELECT deptID FROM person WHERE pID = ?";
        Cursor cursor = db.rawQuery(sqlPerson, new String[]{String.valueOf(uid)});
        if (cursor.moveToNext()) {
            persons = queryPerson(db, cursor.getString(0));
        }
        return persons;
    }

    /**
     * 查找指定关键字的人员
     */
    public List<PersonDao> queryPersonKey(SQLiteDatabase db, String key, String isGw) {
        String sqlPerson = "";
        ChineseSpelling chineseSpelling=ChineseSpelling.getInstance();
        // The pinyin pattern is built from key with "%" passed as the joiner, and is matched
        // against the userNamePy column written during sync.
        String pyKey=chineseSpelling.getPYSearchRegExp(key, "%");
        // Wrapping in % gives a substring match, e.g. key "138" becomes "%138%" and finds any
        // listed phone containing 138; a % or _ typed in key also acts as a wildcard.
        String likeKey = "%" + key + "%";
        String sqlPersonCondition =
                "AND (userName LIKE ?" + " OR telPhone LIKE ?"
                        + " OR mobilePhone LIKE ?" + " OR mobile2 LIKE ?"
                        + " OR dh1 LIKE ?" + " OR dh2 LIKE ?"
                        + " OR userNamePy like ?)";
        // The seven values must stay in the order of the seven ? in sqlPersonCondition: six plain
        // LIKE values, then the pinyin one.
        String[] args = {likeKey, likeKey, likeKey, likeKey, likeKey, likeKey, "%" + pyKey + "%"};
        // For "0" the person is linked to a dept either directly or through its section's
        // parent_depid; isgw = 0 then also drops people for whom no dept row joined, since isgw is
        // NULL for them.
        if (isGw.equals("0")) {
            sqlPerson =
                    "SELECT pID,a.deptID,userName,position,mobilePhone,telPhone,isLeader,deptName,mobile2,dh1,dh2,telHome FROM person a LEFT JOIN bmks c ON a.deptID = c.ksbm LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID WHERE txl = 0 AND isgw = 0 "
                            + sqlPersonCondition + " ORDER BY b.orderid,a.orderid";
        } else {
            // Any other isGw value searches every dept and adds c.ksname as a thirteenth column
            // for the label below; "1=1" just lets the shared condition begin with AND.
            sqlPerson =
                    "SELECT pID,a.deptID,userName,position,mobilePhone,telPhone,isLeader,deptName,mobile2,dh1,dh2,telHome,c.ksname FROM person a LEFT JOIN bmks c ON a.deptID = c.ksbm or c.ksbm = c.parent_depid LEFT JOIN dept b ON a.deptID = b.deptID or c.parent_depid = b.deptID WHERE txl = 0 AND 1=1 "
                            + sqlPersonCondition + " ORDER BY b.orderid,a.orderid";
        }
        Cursor cursor = db.rawQuery(sqlPerson, args);
        List<PersonDao> persons = new ArrayList<PersonDao>();
        while (cursor.moveToNext()) {
            PersonDao p = new PersonDao();
            p.setpID(cursor.getString(0));
            p.setDepID(cursor.getString(1));
            // 只有isGw不为"0"时才查询了ksname列
            String ksname = cursor.getColumnCount() > 12 ? cursor.getString(12) : null;
            // The label carries dept and section, e.g. userName "A", deptName "D", ksname "K"
            // gives "A(D,K)"; without ksname it is "A(D)", and a missing dept shows as "A(null)".
            if(ksname!=null&&ksname.length()>0){
                p.setUserName(cursor.getString(2) + "(" + cursor.getString(7) + "," + cursor.getString(12) + ")");
            }else{
                p.setUserName(cursor.getString(2) + "(" + cursor.getString(7) + ")");
            }
            // These indexes follow the SELECT list, where deptName (7) sits between isLeader and
            // mobile2.
            p.setPosition(cursor.getString(3));
            p.setMobilePhone(cursor.getString(4));
            p.setTelPhone(cursor.getString(5));
            p.setIsLeader(cursor.getString(6));
            p.setMobile2(cursor.getString(8));
            p.setDh1(cursor.getString(9));
            p.setDh2(cursor.getString(10));
            p.setTelHome(cursor.getString(11));
            persons.add(p);
        }
        cursor.close();
        return persons;
    }

    /**
     * 按pID查询userName
     */
    public String queryUserName(SQLiteDatabase db, String pID) {
        String userName = "";
        // With several rows for a pID the last one wins; no match gives "".
        String sqlBmks = "SELECT userName FROM person WHERE pID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(pID)});
        while (cursor.moveToNext()) {
            userName = cursor.getString(0);
        }
        cursor.close();
        return userName;
    }

    /**
     * 按pID查询所在部门的deptName
     */
    public String queryDeptName(SQLiteDatabase db, String pID) {
        String deptName = "";
        // The LEFT JOIN keeps the person even when deptID is a section code with no dept row; then
        // deptName comes back null, not "".
        String sqlBmks =
                "SELECT deptName FROM person a LEFT JOIN dept b ON a.deptID = b.deptID WHERE pID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(pID)});
        while (cursor.moveToNext()) {
            deptName = cursor.getString(0);
        }
        cursor.close();
        return deptName;
    }

	/**
	 * 按部门ID查询部门名
	 */
	public String queryDeptNameByID(SQLiteDatabase db, String deptID) {
		String deptName = "";
		// Unknown deptID gives "".
		String sqlBmks = "SELECT deptName FROM dept WHERE deptID = ?";
		Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(deptID)});
		while (cursor.moveToNext()) {
			deptName = cursor.getString(0);
		}
		cursor.close();
		return deptName;
	}
    /**
     * 按pID查询用户部门ID
     */
    public String queryDeptID(SQLiteDatabase db, String pID) {
        String deptID = "";
        // The returned value may be a dept deptID or a bmks ksbm, since person.deptID can hold
        // either.
        String sqlBmks = "SELECT deptID FROM person WHERE pID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(pID)});
        while (cursor.moveToNext()) {
            deptID = cursor.getString(0);
        }
        cursor.close();
        return deptID;
    }
    /**
     * 按部门ID查询dept中的部门ID
     */
    public String querydeptID(SQLiteDatabase db, String deptID) {
        String result = "";
        // Serves as an existence check against the dept table.
        String sqlBmks = "SELECT deptID FROM dept WHERE deptID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(deptID)});
        while (cursor.moveToNext()) {
            // The query returns the same id the caller passed in; an unknown id gives "".
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }
    /**
     * 按pID查询用户部门ID
     */
    public String queryBmksID(SQLiteDatabase db, String pID) {
        // Same query and result as queryDeptID.
        String deptID = "";
        String sqlBmks = "SELECT deptID FROM person WHERE pID = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(pID)});
        while (cursor.moveToNext()) {
            deptID = cursor.getString(0);
        }
        cursor.close();
        return deptID;
    }


    /**
     * 按关键字查询parent_depid
     */
    public String queryBmksParentid(SQLiteDatabase db, String ksname) {
        String parentDepid = "";
        // ksname is not unique; the last matching row's parent wins and no match gives "".
        String sqlBmks = "SELECT parent_depid FROM bmks WHERE ksname = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(ksname)});
        while (cursor.moveToNext()) {
            parentDepid = cursor.getString(0);
        }
        cursor.close();
        return parentDepid;
    }


    /**
     * 按关键字查询ksbm
     */
    public String queryBmksKsbm(SQLiteDatabase db, String ksname) {
        String ksbm = "";
        // Same last-row rule as queryBmksParentid, returning the section code instead.
        String sqlBmks = "SELECT ksbm FROM bmks WHERE ksname = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(ksname)});
        while (cursor.moveToNext()) {
            ksbm = cursor.getString(0);
        }
        cursor.close();
        return ksbm;
    }


    /**
     * 按关键字查询ksname
     */
    public String queryBmksKsname(SQLiteDatabase db, String ksbm) {
        String ksname = "";
        // ksbm is not unique in bmks, so with duplicates the last row's name is returned.
        String sqlBmks = "SELECT ksname FROM bmks WHERE ksbm = ?";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(ksbm)});
        while (cursor.moveToNext()) {
            ksname = cursor.getString(0);
        }
        cursor.close();
        return ksname;
    }

    /**
     * 按parent_depid查询科室的ksname和ksbm
     */
    public List<BmksDao> queryBmksiD(SQLiteDatabase db, String parent_depid) {
        // No ORDER BY, unlike queryBmks, so sections come back in the order SQLite returns them.
        String sqlBmks = "SELECT ksname,ksbm FROM bmks WHERE parent_depid = ? ";
        Cursor cursor = db.rawQuery(sqlBmks, new String[]{String.valueOf(parent_depid)});
        List<BmksDao> bmks = new ArrayList<BmksDao>();
        while (cursor.moveToNext()) {
            BmksDao p = new BmksDao();
            p.setKsname(cursor.getString(0));
            p.setKsbm(cursor.getString(1));
            bmks.add(p);
        }
        cursor.close();
        return bmks;
    }
    /**
     * 查询办公电话描述信息
     */
    public String queryPersonDesc(SQLiteDatabase db, String phoneNum) {
        String description = "";
        String phoneNumExt = "";
        // 同时按带或不带"0514"区号的号码查询
        if (phoneNum.length() > 4) {
            phoneNumExt = phoneNum.substring(0, 4);
            if (phoneNumExt.equals("0514")) {
                phoneNumExt = phoneNum.substring(4);
            } else {
                phoneNumExt = "0514" + phoneNum;
            }
        } else
            phoneNumExt = phoneNum;

        // The two bracketed groups are joined by OR inside one AND, so a row matches if any of the
        // five columns equals either form; telHome is not checked.
        String sqlCondition =
                "AND ((telPhone = ? OR mobilePhone = ?"
                        + " OR mobile2 = ?" + " OR dh1 = ?"
                        + " OR dh2 = ? )";
        sqlCondition +=
                " OR (telPhone = ? OR mobilePhone = ?"
                        + " OR mobile2 = ?" + " OR dh1 = ?"
                        + " OR dh2 = ? ))";
        // Five raw values first, then five alternate ones, matching the order of the ? in
        // sqlCondition.
        String[] args = {phoneNum, phoneNum, phoneNum, phoneNum, phoneNum,
                phoneNumExt, phoneNumExt, phoneNumExt, phoneNumExt, phoneNumExt};

        // The LEFT JOIN keeps people without a matching dept row; their deptName reads null.
        String sqlBmks =
                "SELECT userName,deptName,position FROM person a LEFT JOIN dept b ON a.deptID = b.deptID WHERE 1=1 "
                        + sqlCondition;
        Cursor cursor = db.rawQuery(sqlBmks, args);
        while (cursor.moveToNext()) {
            // Built as "userName,deptName,position", with null columns printed as "null"; with
            // several matches the last row wins, and no match returns "".
            description = cursor.getString(0) + "," + cursor.getString(1) + "," + cursor.getString(2);
        }
        cursor.close();
        return description;
    }

}
