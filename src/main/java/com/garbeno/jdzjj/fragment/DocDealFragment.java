/*
 * Shows one document passed in through intent extras, lets the user pick a handling choice and
 * recipients, and submits the result to the server. The title, number, department, time and HTML
 * body come from the extras; the body's CSS is rewritten before the WebView loads it. The
 * handling, receive and favourite requests run on background threads and post their JSON results
 * to mHandler, keyed by message code 4, 5 or 6. Body and handwriting files are fetched by
 * downFile, which needs downName, strURL and downType set first; downRunnable downloads the file
 * and reports to downHandler. A downloaded handwriting file goes to an external editor, and when
 * that editor returns "Submit" the file is uploaded with Retrofit.
 */
package com.garbeno.jdzjj.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.DocAttachAdapter;
import com.garbeno.jdzjj.bean.DeptDao;
import com.garbeno.jdzjj.bean.DocActionDao;
import com.garbeno.jdzjj.bean.DocAttachmentDao;
import com.garbeno.jdzjj.bean.GroupDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.bean.YblcDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.OpenCustom;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.data.Api;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.PersonDeptListActivity;
import com.garbeno.jdzjj.person.PersonGroupListActivity;
import com.garbeno.jdzjj.person.select.SelectPersonsAct;
import com.garbeno.jdzjj.person.select1.SelectPersonAct;
import com.garbeno.jdzjj.utils.FileUtils;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.CustomTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Activity for one document. It reads every value from the launching intent in onCreate, and it
 * shares _uids, s_type and mYblx between the recipient pickers, the radio group and the submit
 * requests.
 */
public class DocDealFragment extends FragmentActivity implements View.OnClickListener {
    /**
     * Sent as "ybid" in the doDocYb request.
     */
    private String ybid;
    private TextView doc_title, doc_no, doc_pubDept, doc_pubTime, doc_bt_ryxz,doc_tv_name;

    private CustomTextView c_tv;
    /**
     * content is the document's HTML body; onCreate puts a newline in front of it before loadData
     * rewrites it.
     */
    private String title, docNO, pubDept, time, content, gwBodyPath, gwBodyPrefix, docuID, blyj;
    private Button doc_ld;
    private TextView listview_nulltext, doc_save, tv_clean, tv_ybyj;

    /**
     * writePath is appended to StaticParam.HANDWRITE_URL to fetch the handwriting file; writeId
     * identifies that file when the edited copy is uploaded.
     */
    private String writePath, writeId;
    private RadioButton doc_radio1, doc_radio2, doc_radio3, doc_radio4;
    private RadioGroup mRg;

    private TextView tv_favourite;

    /**
     * type holds the list label the document was opened from. It chooses which option rows
     * initView shows and which request the save button sends.
     */
    private String type, dbType;
    private KProgressHUD hud;
    private WebView wv_doc;

    private EditText et_ybyj;
    private ListView attachListView;
    private RelativeLayout rl_download;
    private ArrayList<DocAttachmentDao> al;
    // 附件下载
    private NotificationManager downNotificationManager = null;
    private Notification downNotification = null;
    private File downFullDir = null;
    private File downFullFile = null;
    /**
     * Relative to the external storage root, and used only when external storage is mounted.
     */
    private String downDir = "czjoa/document";
    /**
     * Filled in by downRunnable when an exception occurs, and appended to the failure text in the
     * notification.
     */
    private String downErrorMsg = "";
    /**
     * 下载文件名
     */
    private String downName = "";
    private Intent downIntent = null;
    private PendingIntent downPendingIntent = null;
    /**
     * Set while a download thread is running, so that downFile does not start a second thread. The
     * notification is still reset each time.
     */
    private boolean is_downing = false;
    /**
     * 下载通知ID
     */
    private static final int NOTIFY_DOWN_ID = 1;
    /**
     * 办理类型 1-传阅/批示/转办 2-阅办/分发 3-拟办
     */
    int mYblx = 1;
    /**
     * _uids is a comma-terminated list of "depID_pID," entries. The pickers either append to it or
     * replace it with their "UIDS" result. ybyj_str is copied from the input box at save time.
     */
    private String _uids = "", ybyj_str = "";

    private Context mContext;
    /**
     * The label of the selected handling choice. It decides which recipient picker opens and
     * whether recipients are required on save; it stays empty until a role or radio choice sets
     * it.
     */
    private String s_type = "";
    /**
     * "1" means favourited. The click handler flips it before the request, and the icon is redrawn
     * from it only when the server answers with errorCode 0.
     */
    String isFavorite = "";// 是否收藏
    /**
     * 0 means the downloaded file is the document body and is opened with a viewer; 1 means it is
     * the handwriting file and is sent to the handwriting editor.
     */
    private int downType = 0;

    private List<String> bmksList;
    private List<GroupDao> groupList = new ArrayList<>();
    private List<DeptDao> deptList = new ArrayList<>();
    private List<PersonDao> personList = new ArrayList<>();
    /**
     * Display names that match the "depID_pID," entries appended to _uids by the selection
     * dialogs; cleared together with _uids.
     */
    private String doc_ff_name = "", docuCode;

    /**
     * Index into groupList that selectDept uses to decide which filter applies.
     */
    private int selectNum;

    /**
     * URL that downRunnable passes to downloadFile; set just before each downFile call.
     */
    private String strURL;
    private List<DocActionDao> actionList = new ArrayList<>();
    private YblcDao yDao = new YblcDao();
    private List<DocAttachmentDao> attachList = new ArrayList<>();
    private Drawable favourite_checked, favourite_unchecked;


    private RelativeLayout rl_favourite;
    private RelativeLayout rl_write;

    /**
     * Opened once in onCreate and reused by the recipient lookups in onClick and by the selection
     * dialogs.
     */
    private DatabaseHelper localDatabaseHelper;
    private SQLiteDatabase localSQLiteDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initView because initView dereferences type, isFavorite and
        // attachList; a missing extra among these fails there.
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.doctab_write_info);
        Bundle extras = getIntent().getExtras();
        mContext = DocDealFragment.this;
        title = extras.getString("title");
        docNO = extras.getString("docNO");
        pubDept = extras.getString("pubDept");
        time = extras.getString("pubTime");
        docuID = extras.getString("docuID");
        content = "\n" + extras.getString("content");
        dbType = extras.getString("dbType");

        type = extras.getString("type");
        isFavorite = extras.getString("isFavorite");
        gwBodyPath = extras.getString("gwBodyPath");
        gwBodyPrefix = extras.getString("gwBodyPrefix");
        ybid = extras.getString("ybid");

        writeId= extras.getString("writeId");
        writePath = extras.getString("writePath");

        blyj = extras.getString("blyj");// 办理意见
        // Replaces the empty list created at the field with the serialized "ret" extra, which the
        // attachment adapter then shows.
        attachList = (ArrayList<DocAttachmentDao>) getIntent().getSerializableExtra("ret");
        // Created here but shown only in onActivityResult, just before the handwriting upload;
        // every upload outcome dismisses it.
        hud = KProgressHUD.create(DocDealFragment.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        localDatabaseHelper = new DatabaseHelper(getApplicationContext());
        localSQLiteDatabase = localDatabaseHelper.getReadableDatabase();

        initView();
        loadData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 收藏标图的处理
        favourite_checked = getResources().getDrawable(R.drawable.ic_favorite_checked);
        favourite_unchecked = getResources().getDrawable(R.drawable.ic_favorite_unchecked);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to the
        // minimum size here. Without them the favourite icon would have zero size.
        favourite_checked.setBounds(0, 0, favourite_checked.getMinimumWidth(), favourite_checked.getMinimumHeight());
        favourite_unchecked.setBounds(0, 0, favourite_unchecked.getMinimumWidth(),
                favourite_unchecked.getMinimumHeight());

        et_ybyj = (EditText) findViewById(R.id.doc_et_input);
        doc_bt_ryxz = (TextView) findViewById(R.id.doc_bt_ryxz);
        doc_save = (TextView) findViewById(R.id.doc_save);
        doc_tv_name = (TextView) findViewById(R.id.doc_tv_name);
        doc_title = (TextView) findViewById(R.id.doc_title);
        doc_no = (TextView) findViewById(R.id.doc_no);
        doc_pubDept = (TextView) findViewById(R.id.doc_pubDept);
        doc_pubTime = (TextView) findViewById(R.id.doc_pubTime);
        c_tv = (CustomTextView) findViewById(R.id.doc_collapse_tv);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_clean = (TextView) findViewById(R.id.tv_clean);
        tv_ybyj = (TextView) findViewById(R.id.tv_ybyj);

        wv_doc = (WebView) findViewById(R.id.wv_doc);

        attachListView = (ListView) findViewById(R.id.lv_attachment);
        listview_nulltext = (TextView)findViewById(R.id.listview_nulltext);
        DocAttachAdapter attachAdapter = new DocAttachAdapter(DocDealFragment.this, attachList);
        attachListView.setAdapter(attachAdapter);
        // With no attachments the placeholder text is shown in place of the empty list.
        if (attachList.size() == 0) {
            listview_nulltext.setVisibility(View.VISIBLE);
        } else {
            listview_nulltext.setVisibility(View.GONE);
        }
        doc_radio1 = (RadioButton) findViewById(R.id.doc_radio1);
        doc_radio2 = (RadioButton) findViewById(R.id.doc_radio2);
        doc_radio3 = (RadioButton) findViewById(R.id.doc_radio3);
        doc_radio4 = (RadioButton) findViewById(R.id.doc_radio4);
        // 根据公文类型设置办理选项
        if (type.equals("已办公文")) {
            findViewById(R.id.rl_yblx).setVisibility(View.GONE);
            findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
            findViewById(R.id.rl_ybyj).setVisibility(View.GONE);
        }
        if (type.equals("待阅公文")) {
            // Only these two roles get the "传阅"/"阅办" labels and a starting s_type of "传阅"; other
            // roles keep the layout's labels and have the recipient row hidden.
            if (StaticParam.USER_ROLE.equals("部门主管") || StaticParam.USER_ROLE.equals("局领导")) {
                doc_radio1.setText("传阅");
                doc_radio2.setText("阅办");
                s_type = "传阅";
            } else {
                findViewById(R.id.rl_yblx).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
            }
        }
        if (type.equals("待收公文")) {
            findViewById(R.id.rl_yblx).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
            findViewById(R.id.rl_ybyj).setVisibility(View.GONE);
        }
        if (type.equals("待转公文")) {
            doc_radio1.setText("批示");
            doc_radio2.setText("分发");
            s_type = "批示";
            doc_radio3.setVisibility(View.VISIBLE);
            if (StaticParam.USER_ROLE.equals("公文收发员")){
                doc_radio4.setVisibility(View.VISIBLE);
            }
        }
        rl_download.setOnClickListener(this);
        mRg = (RadioGroup) findViewById(R.id.doc_radioGroup1);
        // The first two buttons are mapped to s_type by reading their current text, so the same
        // button gives different choices depending on how initView labeled it. For example, the
        // second button labeled "分发" gives mYblx 2 and shows the recipient row, while "阅办" hides
        // it. If the text matches neither label, s_type keeps its previous value.
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.doc_radio1) {
                    mYblx = 1;
                    if (doc_radio1.getText().toString().trim().equals("传阅")) {
                        s_type = "传阅";
                    } else if (doc_radio1.getText().toString().trim().equals("批示")) {
                        s_type = "批示";
                    }
                    findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
                }
                if (checkedId == R.id.doc_radio2) {
                    mYblx = 2;
                    if (doc_radio2.getText().toString().trim().equals("分发")) {
                        s_type = "分发";
                        findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
                    } else if (doc_radio2.getText().toString().trim().equals("阅办")) {
                        s_type = "阅办";
                        findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
                    }
                }
                if (checkedId == R.id.doc_radio3) {
                    mYblx = 3;
                    s_type = "拟办";
                    findViewById(R.id.rl_ryxz).setVisibility(View.GONE);
                }
                // The fourth button sends the same numeric type as the first (1) but sets s_type
                // to "转办", which opens the multi-select picker.
                if (checkedId == R.id.doc_radio4) {
                    mYblx = 1;
                    s_type = "转办";
                    findViewById(R.id.rl_ryxz).setVisibility(View.VISIBLE);
                }
            }
        });
        doc_bt_ryxz.setOnClickListener(this);
        doc_save.setOnClickListener(this);

        tv_favourite = (TextView) findViewById(R.id.tv_favourite);
        rl_favourite = (RelativeLayout) findViewById(R.id.rl_favourite);
        if (isFavorite.equals("1")) {
            tv_favourite.setCompoundDrawables(favourite_checked, null, null, null);
            tv_favourite.setText("已收藏");
        } else {
            tv_favourite.setCompoundDrawables(favourite_unchecked, null, null, null);
            tv_favourite.setText("收藏");
        }
        rl_favourite.setOnClickListener(this);

        rl_write = (RelativeLayout) findViewById(R.id.rl_write);
        rl_write.setOnClickListener(this);

        // Clears the ids and the names together, so the next selection does not append to an
        // earlier one.
        tv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _uids = "";
                doc_tv_name.setText("");
                doc_ff_name = "";
                tv_clean.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 解析数据,展示界面
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void loadData() {
        // An empty or missing handling opinion is shown as unread in red.
        if (blyj != null && !blyj.equals("")) {
            tv_ybyj.setText("办理意见：" + blyj);
        } else {
            tv_ybyj.setText("办理意见：( 未阅 )");
            tv_ybyj.setTextColor(Color.argb(255, 200, 0, 0));
        }
        doc_title.setText(title);
        doc_no.setText("发文号：" + docNO);
        doc_pubDept.setText("发文部门：" + pubDept);
        doc_pubTime.setText("发文时间：" + time);

        // Rewrites the first .b2, .d1 and .d2 CSS rules in the HTML body to "margin:20px;",
        // keeping the text before and after. For example, "x.b2{color:red;}y" splits into "x" and
        // "color:red;}y"; the second part splits on ";}" into "color:red" and "y", and the result
        // is "x.b2{margin:20px;}y". Later ";}" pieces are joined back with "}", so their
        // semicolons are dropped.
        try {
            String contentHtml = content;
            String afterRule ="";
            String afterD2Rule="";
            String[] dParts ;
            String[] ruleParts ;
            String[] d2RuleParts ;
            String[] b2Parts ;
            if (content.contains(".b2{")){
                b2Parts = content.split("\\.b2\\{");
                ruleParts = b2Parts[1].split(";\\}");
                afterRule="";
                for (int i=1;i<ruleParts.length;i++){
                    if (i != ruleParts.length-1){
                        afterRule = afterRule + ruleParts[i] + "}";
                    }else {
                        afterRule = afterRule + ruleParts[i];
                    }
                }
                contentHtml = b2Parts[0] + ".b2{margin:20px;}" + afterRule;
            }

            // The .d1 rule is rewritten the same way, starting from content; the .d2 step then
            // runs on that result.
            if (content.contains(".d1{")) {
                dParts = content.split("\\.d1\\{");
                ruleParts = dParts[1].split(";\\}");


                afterRule = "";
                for (int i = 1; i < ruleParts.length; i++) {
                    if (i != ruleParts.length - 1) {
                        afterRule = afterRule + ruleParts[i] + "}";
                    } else {
                        afterRule = afterRule + ruleParts[i];
                    }
                }
                contentHtml = dParts[0] + ".d1{margin:20px;}" + afterRule;


                afterD2Rule = "";
                if (contentHtml.contains(".d2{")) {
                    dParts = contentHtml.split("\\.d2\\{");
                    // The .d2 rule body is split on a bare "}" instead of ";}". For example,
                    // ".d2{a:b}rest" keeps "rest" after ".d2{margin:20px;}".
                    d2RuleParts = dParts[1].split("\\}");

                    for (int i = 1; i < d2RuleParts.length; i++) {
                        if (i != d2RuleParts.length - 1) {
                            afterD2Rule = afterD2Rule + d2RuleParts[i] + "}";
                        } else {
                            afterD2Rule = afterD2Rule + d2RuleParts[i];
                        }
                    }
                    contentHtml = dParts[0] + ".d2{margin:20px;}" + afterD2Rule;
                }
            }


            // Clears the cache and history so the WebView holds only this document.
            wv_doc.clearCache(true);    //清除缓存
            wv_doc.clearHistory();      //清除历史记录
            wv_doc.loadData(contentHtml, "text/html", "utf-8");
        }catch (Exception e){
            wv_doc.loadData(content, "text/html", "utf-8");
        }

    }


    @Override
    public void onClick(View v) {
        // All pickers use request code 0. onActivityResult tells their results apart from the
        // handwriting editor's by resultCode.
        switch (v.getId()) {
            case R.id.doc_bt_ryxz:
                if (s_type.equals("传阅")) {
                    // A leader whose USER_ID matches the fixed id gets the multi-select picker
                    // like the other roles; every other leader gets the single-select picker.
                    if (StaticParam.USER_ROLE.equals("局领导") && !StaticParam.USER_ID.equals("402881356ece7ede016ecfd50ed800ce")) {
                        startActivityForResult(new Intent(mContext, SelectPersonAct.class), 0);
                    } else {
                        startActivityForResult(new Intent(mContext, SelectPersonsAct.class), 0);
                    }
                } else if (s_type.equals("批示")) {
                    // For "批示", the user's department is mapped to its group, and the first
                    // department of that group is passed to the department person list.
                    String groupID = localDatabaseHelper.queryGroupIDByDepID(localSQLiteDatabase, StaticParam.DEPT_ID);
                    List<DeptDao> depts = localDatabaseHelper.queryDepdepID(localSQLiteDatabase,groupID);
                    Intent intent = new Intent();
                    intent.setClass(this, PersonDeptListActivity.class);
                    intent.putExtra("deptID",depts.get(0).getDeptID());
                    intent.putExtra("name",depts.get(0).getDeptName());
                    startActivityForResult(intent, 0);
                } else if (s_type.equals("分发")){
                        // For "分发", only the group id of the user's department is passed, with an
                        // empty name.
                        DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
                        SQLiteDatabase sd = dh.getReadableDatabase();
                        String groupId= dh.queryGroupIDByDepID(sd,StaticParam.DEPT_ID);
                        Intent intent = new Intent();
                        intent.putExtra("groupID",groupId);
                        intent.putExtra("name","");
                        intent.setClass(this, PersonGroupListActivity.class);
                        startActivityForResult(intent, 0);
                } else if(s_type.equals("转办")){
                    startActivityForResult(new Intent(mContext, SelectPersonsAct.class), 0);
                }
                break;
            case R.id.doc_save:
                // The opinion text is captured here so the background request reads a fixed value.
                ybyj_str = et_ybyj.getText().toString().trim();
                if (type.equals("待转公文")) {
                    // "拟办" can be saved with no recipients; every other choice for "待转公文" needs at
                    // least one.
                    if (!s_type.equals("拟办") && (_uids == null || _uids.length() == 0)) {
                        Toast.makeText(DocDealFragment.this, "请选择部门或人员", Toast.LENGTH_SHORT).show();
                    } else {
                        doDocZb();
                    }
                } else if (type.equals("待阅公文")) {
                    // Recipients are required only for a department head choosing "传阅". Other
                    // labels, such as "已办公文", send nothing on save.
                    if (StaticParam.USER_ROLE.equals("部门主管") && s_type.equals("传阅") && (_uids == null || _uids.length() == 0)) {
                        Toast.makeText(DocDealFragment.this, "请选择部门或人员", Toast.LENGTH_SHORT).show();
                    } else {
                        doDocYb();
                    }
                }
                break;
            case R.id.rl_download:// 正文下载
                if (gwBodyPath == null || gwBodyPath.equals("") || gwBodyPath.length() == 0) {
                    Toast.makeText(DocDealFragment.this, "该公文暂无下载内容！", Toast.LENGTH_SHORT).show();
                } else {
                    new AlertDialog.Builder(DocDealFragment.this).setIcon(R.drawable.ic_launcher).setTitle("提示")
                            .setMessage("本次下载将会花费一定的流量，确定要下载吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The local file name is the document id plus the body's extension;
                            // for example, id "123" with prefix "doc" gives "123.doc".
                            downName = docuID + "." + gwBodyPrefix;
                            strURL = gwBodyPath;
                            downType = 0;
                            downFile();
                            return;
                        }
                    }).show();
                }
                break;
            case R.id.rl_favourite://收藏
                if (isFavorite.equals("1")) {
                    isFavorite = "0";
                } else {
                    isFavorite = "1";
                }
                toggleFavorite();
                break;
            case R.id.rl_write://手写签批
                if (StaticParam.USER_ROLE.equals("局领导")) {
                    // Only the "局领导" role can fetch the handwriting file. downType 1 makes a
                    // successful download open the handwriting editor instead of a viewer.
                    downName = docuID + ".docx";
                    strURL = StaticParam.HANDWRITE_URL + writePath;
                    downType = 1;
                    downFile();
                }else {
                    Toast.makeText(DocDealFragment.this, "暂无手写签批内容", Toast.LENGTH_SHORT).show();
                }



                break;

        }
    }

    /**
     * 切换公文收藏状态
     */
    private void toggleFavorite() {
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("docuid", docuID);
                    Message message = new Message();
                    message.obj = HttpComm.getData("docCollect", param);
                    message.what = 6;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 阅办
     */
    private void doDocYb() {
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("ybid", ybid);
                    param.put("blruserid", _uids);
                    param.put("userid", StaticParam.USER_ID);
                    param.put("depid", StaticParam.DEPT_ID);
                    param.put("blresult", ybyj_str);

                    Message message = new Message();
                    message.obj = HttpComm.getData("doDocYb", param);
                    message.what = 5;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 转办
     */
    private void doDocZb() {
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("docuid", docuID);
                    param.put("type", String.valueOf(mYblx));
                    param.put("blruserid", _uids);
                    param.put("blresult", ybyj_str);
                    param.put("depid", StaticParam.DEPT_ID);
                    param.put("userName","");
                    param.put("depName","");
                    Message message = new Message();
                    message.obj = HttpComm.getData("doDocZb", param);
                    message.what = 4;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * handler
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject jsonResult = (JSONObject) msg.obj;
            switch (msg.what) {
                case 5:// 阅办
                    try {
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            Toast.makeText(DocDealFragment.this, "阅办成功", Toast.LENGTH_SHORT).show();

                            // A successful handling closes this screen; a failure keeps it open
                            // with an error dialog.
                            finish();
                        } else {
                            new AlertDialog.Builder(DocDealFragment.this)
                                    .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:// 转办
                    try {
                        // When "errorCode" is missing, getInt throws. The exception is only
                        // printed, so no dialog appears.
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            Toast.makeText(DocDealFragment.this, "转办成功", Toast.LENGTH_SHORT).show();

                            finish();
                        } else {
                            new AlertDialog.Builder(DocDealFragment.this)
                                    .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6://收藏标图显示
                    try {
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            // Success redraws the icon from the already-flipped isFavorite value.
                            if (isFavorite.equals("1")) {
                                tv_favourite.setCompoundDrawables(favourite_checked, null, null, null);
                                tv_favourite.setText("已收藏");
                            } else {
                                tv_favourite.setCompoundDrawables(favourite_unchecked, null, null, null);
                                tv_favourite.setText("收藏");
                            }
                        } else {
                            new AlertDialog.Builder(DocDealFragment.this)
                                    .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Request code 0 is shared by the person pickers and the handwriting editor. Picker results
     * come back with resultCode -2 and "UIDS"/"NAMES" extras, which replace the current selection;
     * the editor comes back with RESULT_OK and "OpReturn" equal to "Submit", which starts the
     * upload.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -2 && requestCode == 0) {
            _uids = data.getStringExtra("UIDS");
            doc_tv_name.setText(data.getStringExtra("NAMES"));
            doc_tv_name.scrollTo(0, 0);
            tv_clean.setVisibility(View.VISIBLE);
        }else if (resultCode == RESULT_OK && data.getExtras().getString("OpReturn").equals("Submit")){
            hud.show();
            submitHandWrite();
        }
    }

    /**
     * 选择分口
     */
    private void selectGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择分口");

        // Lists groups with the flag "1". Tapping a group opens its department dialog.
        groupList = localDatabaseHelper.queryGroup(localSQLiteDatabase,"1");
        String[] group = new String[groupList.size()];
        for (int i = 0; i < groupList.size(); i++) {
            group[i] = groupList.get(i).getGroupName();
        }
        builder.setItems(group, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectDept(groupList.get(which).getGroupID());
            }
        });
        builder.show();
    }

    /**
     * 选择部门
     */
    private void selectDept(String groupID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择部门");

        deptList = localDatabaseHelper.queryDept(localSQLiteDatabase,groupID,"1");
        String[] dept = new String[deptList.size()];
        // Tracks the checked rows, in the same order as the dept array shown in the dialog.
        final boolean[] boolArr = new boolean[deptList.size()];
        for (int i = 0; i < deptList.size(); i++) {
            dept[i] = deptList.get(i).getDeptName();
            boolArr[i] = false;
        }
        builder.setMultiChoiceItems(dept, boolArr, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                boolArr[which] = isChecked;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                personList = localDatabaseHelper.queryPerson(localSQLiteDatabase,
                        deptList.get(which).getDeptID());

                // The group at selectNum picks the filter: for the first fixed id only people
                // flagged as leader are kept, and for the second only names containing "公文收发员".
                // Each kept person appends "depID_pID," (for example "d1_p9,") and a name, so
                // repeated confirmations accumulate.
                if (groupList.get(selectNum).getGroupID().equals("402881356ece7ede016ecfb9bc4b000e")) {
                    for (int i = 0; i < personList.size(); i++) {
                        if(boolArr[i] && personList.get(i).getIsLeader().equals("1")) {
                            _uids = _uids + personList.get(i).getDepID() + "_" + personList.get(i).getpID() + ",";
                            doc_ff_name = doc_ff_name + personList.get(i).getUserName() + ",";
                        }
                    }
                }
                if (groupList.get(selectNum).getGroupID().equals("4028814270be15e501721cff1a1a0383")) {
                    for (int i = 0; i < personList.size(); i++) {
                        if (boolArr[i] && personList.get(i).getUserName().contains("公文收发员")) {
                            _uids = _uids + personList.get(i).getDepID() + "_" + personList.get(i).getpID() + ",";
                            doc_ff_name = doc_ff_name + personList.get(i).getUserName() + ",";
                        }
                    }
                }
                doc_tv_name.setText(doc_ff_name);
                tv_clean.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void selectPerson(String deptID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择人员");

        personList = localDatabaseHelper.queryPerson(localSQLiteDatabase,deptID);
        String[] person = new String[personList.size()];
        final boolean[] boolArr = new boolean[personList.size()];
        for (int i = 0; i < personList.size(); i++) {
            person[i] = personList.get(i).getUserName();
            boolArr[i] = false;
        }
        builder.setMultiChoiceItems(person, boolArr, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Checking the last row sets every entry in boolArr to the same state, so it works
                // as select-all. Other rows toggle only themselves.
                if (which == personList.size() - 1) {
                    for (int i = 0; i < boolArr.length; i++) {
                        boolArr[i] = isChecked;
                    }
                } else {
                    boolArr[which] = isChecked;
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Every checked person is appended to _uids and doc_ff_name; the earlier contents
                // are not reset first.
                for (int j = 0; j < personList.size(); j++) {
                    if (boolArr[j]) {
                        _uids = _uids + personList.get(j).getDepID() + "_" + personList.get(j).getpID() + ",";
                        doc_ff_name = doc_ff_name + personList.get(j).getUserName() + ",";
                    }
                }
                doc_tv_name.setText(doc_ff_name);
                tv_clean.setVisibility(View.VISIBLE);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 下载公文文件
     */
    public void downFile() {
        // The caller must set downName, strURL and downType first. The file goes under downDir on
        // external storage when mounted, otherwise into the app's internal files directory.
        downNotificationManager = (NotificationManager) getBaseContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        downNotification = new Notification();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downFullDir = new File(Environment.getExternalStorageDirectory(), downDir);

        } else {
            downFullDir = getBaseContext().getFilesDir();
        }

        downFullFile = new File(downFullDir.getPath(), downName);
        // Refuses a name that resolves outside the directory, such as one containing "../", before
        // anything is written.
        if (!isInsideDir(downFullDir, downFullFile)) {
            Toast.makeText(DocDealFragment.this, "下载失败！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs a shell chmod on the target path; an IOException is only logged and the download
        // continues.
        String str = "chmod +x " + downFullFile.getPath();
        try {
            Runtime.getRuntime().exec(str);
        } catch (IOException e) {
            Log.e(this.toString(), e.toString());
        }
        downIntent = new Intent(getBaseContext(), DocDealFragment.class);
        downPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, downIntent, 0);
        downNotification.icon = R.drawable.app_icon;
        downNotification.tickerText = "办公云公文下载";
        downNotification.contentIntent = downPendingIntent;
        RemoteViews remoteViews = new RemoteViews(getBaseContext().getApplicationContext().getPackageName(),
                R.layout.down_notification);
        remoteViews.setProgressBar(R.id.update_notification_progressbar, 100, 0, false);
        remoteViews.setTextViewText(R.id.update_notification_progresstext, "0%");
        downNotification.contentView = remoteViews;
        // The notification is posted at 0% before the thread starts; downloadFile then updates the
        // same id.
        downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);


        if (!is_downing) {
            new Thread(new downRunnable()).start();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is added so that "/a/doc" does not count as containing "/a/document2/x". Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Run 下载
     */
    class downRunnable implements Runnable {
        /**
         * The message is taken from downHandler when the runnable is constructed on the calling
         * thread, and is sent from the worker thread.
         */
        Message message = downHandler.obtainMessage();

        public void run() {
            message.what = 0;
            is_downing = true;
            try {
                if (!downFullDir.exists()) {
                    downFullDir.mkdirs();
                }
                downFullFile.createNewFile();

                Log.i(this.toString(), strURL);
                long l = downloadFile(strURL, downFullFile);
                // Only a download that wrote at least one byte reports success; a zero-byte result
                // sends no message.
                if (l > 0) {
                    downHandler.sendMessage(message);
                }

                is_downing = false;

            } catch (Exception e) {
                Log.e(this.toString(), e.toString());
                is_downing = false;
                message.what = 1;
                // The exception text is kept for the failure notification that downHandler shows.
                downErrorMsg = e.toString();
                downHandler.sendMessage(message);
            }

        }
    }

    /**
     * 下载的消息处理
     */
    @SuppressLint("HandlerLeak")
    private Handler downHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 is success and any other code is failure. On success the handwriting file
            // goes to the editor, and other files are opened with a view intent typed by
            // OpenCustom.getMIMEType.
            if (msg.what == 0) {
                if (downType == 1) {
                    openHandWrite();
                } else {
                    try {
                        // 打开文件
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String type = OpenCustom.getMIMEType(downFullFile);
                        intent.setDataAndType(Uri.fromFile(downFullFile), type);
                        // The same view intent is attached to the notification so tapping it
                        // reopens the file, and the progress bar is replaced by "点击打开！".
                        downPendingIntent = PendingIntent.getActivity(getBaseContext().getApplicationContext(), 0,
                                intent, 0);
                        downNotification.defaults = Notification.DEFAULT_SOUND;
                        // 更新downNotification
                        downNotification.contentIntent = downPendingIntent;
                        downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock,
                                View.GONE);
                        downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "点击打开！");
                        downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
                        getBaseContext().startActivity(intent);
                    } catch (Exception e) {
                        // Any failure while opening, such as no app that handles the type, shows a
                        // dialog asking the user to install a document viewer.
                        new AlertDialog.Builder(DocDealFragment.this).setTitle("提示")
                                .setMessage("打开失败，请确保手机已下载 安装打开WORD的相关软件（WPS、OFFICE）")
                                .setPositiveButton("确定", null).show();
                    }
                }
            } else {
                // Hides the progress bar and shows "下载失败！" followed by downErrorMsg.
                downNotification.contentView.setViewVisibility(R.id.update_notification_progressblock, View.GONE);
                downNotification.contentView.setTextViewText(R.id.update_notification_progresstext, "下载失败！"
                        + downErrorMsg);
                downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
                new AlertDialog.Builder(DocDealFragment.this).setTitle("警告").setMessage("请检查网络连接，公文下载失败。")
                        .setPositiveButton("确定", null).show();
            }
        }
    };

    /**
     * 下载文件
     */
    public long downloadFile(String downloadUrl, File saveFile) throws Exception {
        int downCount = 0;
        long totalSize = 0;
        int updateTotalSize = 0;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("accept", "*/*");
            httpConnection.setRequestProperty("connection", "Keep-Alive");
            httpConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            // totalSize is still 0 here, so the RANGE header is not added and the whole file is
            // requested.
            if (totalSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + totalSize + "-");
            }
            updateTotalSize = httpConnection.getContentLength();
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("404 fail!");
            }
            is = httpConnection.getInputStream();
            fos = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[4096];
            int readsize = 0;
            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;

                // Limits notification updates to roughly every 5 percent. For example, with a
                // length of 100000 the first 4096-byte read shows 4% and sets downCount to 5; 8192
                // bytes gives 8%, and 8-5 is not above 5, so no update; 12288 bytes gives 12%, 7
                // is above 5, so 12% is shown and downCount becomes 10.
                if (downCount == 0
                        || (int) (totalSize * 100L / updateTotalSize) - 5 > downCount) {
                    downCount += 5;
                    downNotification.contentView.setProgressBar(R.id.update_notification_progressbar, 100,
                            (int) (totalSize * 100L / updateTotalSize), false);
                    downNotification.contentView.setTextViewText(R.id.update_notification_progresstext,
                            (int) (100L * totalSize / updateTotalSize) + "%");
                    downNotificationManager.notify(NOTIFY_DOWN_ID, downNotification);
                }
            }
        } finally {
            if (fos != null) {
                fos.close();
            }
            if (is != null) {
                is.close();
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return totalSize;
    }


    /**
     * Starts the handwriting editor through a custom intent action. Both path extras point at the
     * downloaded file, the extras set the handwriting mode and the submit button label, and
     * request code 0 brings its result back to onActivityResult.
     */
    private void openHandWrite() {
        //EIOFFICEAPI
        Intent aIntent = new Intent("android.intent.action.StartEIOffice_1"); //EIOffice
        aIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        aIntent.putExtra("File_Name", downFullFile.getPath()); //指定EIOffice 将要打开的文件地址
        aIntent.putExtra("File_Path",downFullFile.getPath());//指定eIOffice目前有权限访问的文件路径
        aIntent.putExtra("isNew", "false"); //false 表示打开指定的文档
        aIntent.putExtra("Start_Type", "handwrite");//指定打开类型为手写文件
        aIntent.putExtra("File_Type",3);//指定文件类型
        aIntent.putExtra("Revise_Status", 0);//修订状态
        aIntent.putExtra("User_Name", "admin"); //修订和批注者用户名
        aIntent.putExtra("IS_OA", true); //指定EIOFFICE的运行环境配置项

        aIntent.putExtra("ID_SUBMIT","提交");//提交按钮名称
        aIntent.putExtra("Ink_Write_Flag", true);//使用笔迹批注
        startActivityForResult(aIntent, 0);
    }

    /**
     * Reads the file at the same path that was handed to the editor, Base64-encodes it and uploads
     * it with writeId. An encoding failure dismisses the progress HUD and shows the error dialog
     * without sending anything.
     */
    private void submitHandWrite(){
        String fileStr ="" ;
        try {
            fileStr = FileUtils.encodeBase64File(downFullFile.getPath());
        }catch (Exception e){
            e.printStackTrace();
            hud.dismiss();
            new AlertDialog.Builder(DocDealFragment.this)
                    .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
            return;
        }

        // 1. 创建一个Retrofit实例对象
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(StaticParam.API_URL)
                .addConverterFactory(ScalarsConverterFactory.create()) // String类型数据解析器
                .build();
        // 2. 使用create方法 根据Controller 创建请求接口对象
        Api api = retrofit.create(Api.class);

        // 3. 调用接口里的方法 获取 Call<String>对象
        Call<String> call = api.uploadwrite(writeId,fileStr);

        // 4. 发送请求
        call.enqueue(new retrofit2.Callback<String>() {
                         // Retrofit calls these callbacks on Android's main thread, so the HUD,
                         // toast and dialog can be used directly. Only errorCode 0 counts as
                         // success; any other code or a JSON error falls through to the error
                         // dialog.
                         @Override
                         public void onResponse(final Call<String> call, final Response<String> response) {
                             Log.e("上传成功", String.valueOf(response.body()));
                             hud.dismiss();
                             try {
                                 if (new JSONObject(String.valueOf(response.body())).getInt("errorCode") == 0) {
                                     Toast.makeText(DocDealFragment.this,"签批成功",Toast.LENGTH_SHORT).show();
                                     return;
                                 }
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                             new AlertDialog.Builder(DocDealFragment.this)
                                     .setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                         }

                         @Override
                         public void onFailure(Call<String> call, Throwable t) {
                             // A transport failure only dismisses the HUD; no message is shown to
                             // the user.
                             Log.e("上传失败","");
                             hud.dismiss();
                         }
                     }
        );
    }


}
