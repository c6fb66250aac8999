package com.garbeno.jdzjj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.document.DocumentInfoActivity;
import com.garbeno.jdzjj.adapter.DocumentAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.DocListPopupWindow;
import com.garbeno.jdzjj.view.DrawerView;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements PopupWindow.OnDismissListener, View.OnClickListener {
    public static final int CHANNELREQUEST = 1;
    public static final int CHANNELRESULT = 10;
    /**
     * Set in onStart and cleared only in onDestroy, so it stays true while the activity is
     * stopped.
     */
    public static boolean Main_active = false;
    public static MainActivity instance = null;
    private ImageButton ib_column;
    private LinearLayout mMoreLayout;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private TextView listViewNullText;
    private int mLastItem = -1;
    private DocumentAdapter mAdapter;
    private DocListPopupWindow docPopupWindow = null;
    private int mPage = 1;
    private int doc_type = 1;
    private ListView mListView;
    private List<DocListItem> dlist = new ArrayList<DocListItem>();
    private ProgressBar mPbLoading;
    private Boolean sfy = true;
    private SlidingMenu side_drawer;
    private TabHost tabHost;
    private TextView top_title;
    private ImageButton top_text;
    private Thread mThread;
    // Counts the reloads, so that a page fetched for an earlier list is dropped.
    private int reloads;
    private EditText txt_search;
    private String titleStr = "";
    private String methodStr;
    private int sRow = -1;
    private ImageView mReLoadImageView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        ExitApplication.getInstance().addActivity(this);
        // The feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        initView();
        initUI();
        initListView();
        // side_drawer is only created once the count request answers (mHandler) or in
        // onActivityResult; until then the menu button does nothing.
        initCount();
    }

    protected void onStart() {
        super.onStart();
        Main_active = true;
    }

    protected void onDestroy() {
        Main_active = false;
        super.onDestroy();
    }

    private void initView() {
        methodStr = "getDsAndDbList";
        ib_column = (ImageButton) findViewById(R.id.back_btn);
        ib_column.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (side_drawer == null) {
                    return;
                }
                if (side_drawer.isMenuShowing()) {
                    side_drawer.showContent();
                } else {
                    side_drawer.showMenu();
                }
            }
        });
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on IME action DONE, NEXT or a hardware Enter key. The
                // trimmed text becomes titleStr and is kept across list-type switches.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_NEXT) {
                    titleStr = txt_search.getText().toString().trim();
                    initLoadData();
                    return true;
                }
                return false;
            }
        });
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("待收公文");
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OnPopwindow();
            }
        });
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, DocumentInfoActivity.class);
                intent.putExtra("docuid", dlist.get(position).getId());
                intent.putExtra("type", dlist.get(position).getType());
                intent.putExtra("lzid", dlist.get(position).getLzId());
                intent.putExtra("ybid", dlist.get(position).getYbid());
                MainActivity.this.startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // sRow stays -1 until initLoadData has run. The mLastItem check stops repeated
                // scroll callbacks at the same position from requesting the same page again.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        initLoadData();
    }

    private void initslidingMenu() {
        side_drawer = new DrawerView(this).initSlidingMenu();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (side_drawer != null) {
            side_drawer.showContent();
        }
        // Rebuilds the sliding menu after any returning activity, whatever its result.
        initslidingMenu();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showMenu() {
        if (side_drawer.isMenuShowing()) {
            side_drawer.showContent();
        } else {
            side_drawer.showMenu();
        }
    }

    private void initUI() {
        docPopupWindow = new DocListPopupWindow(this, sfy);
        docPopupWindow.setOnDismissListener(this);
    }

    private void OnPopwindow() {
        if (docPopupWindow != null) {
            int[] location = new int[2];
            View v = findViewById(R.id.top_text);
            if (v != null) {
                v.getLocationOnScreen(location);
            }
            docPopupWindow.setAnimationStyle(R.style.AnimationPreview);
            docPopupWindow.showAsDropDown(v, 10, 0);
        }
    }

    public void OnclickTestListener(View view) {
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                top_title.setText("待收公文");
                methodStr = "getDsAndDbList";
                break;
            case R.id.layoutSeclect2:
                top_title.setText("已办公文");
                methodStr = "getDocYbList";
                break;
            case R.id.layoutSeclect3:
                top_title.setText("待转公文");
                methodStr = "getDocDzList";
                break;
        }
        // Each switch restarts paging from the first row of the newly selected method.
        initLoadData();
        if (docPopupWindow != null) {
            docPopupWindow.dismiss();
        }
    }

    public void onDismiss() {
    }

    public void onClick(View v) {
    }

    private void initLoadData() {
        // Resetting mLastItem to -1 lets the first onScroll, at position 0, count as a change and
        // trigger loading of page one.
        this.mLastItem = -1;
        this.sRow = 1;
        // A fetch still running for the old list is forgotten, so this list's own fetch starts at once.
        this.mThread = null;
        this.reloads++;
        this.listViewNullText.setVisibility(View.GONE);
        this.mListView.setVisibility(View.VISIBLE);
        if (this.mAdapter == null) {
            initMoreLayout();
            this.mAdapter = new DocumentAdapter(this, this.dlist);
            this.mListView.setAdapter(this.mAdapter);
        } else {
            // The response handler removes the footer on the last page or on an error. It is
            // removed and re-added here so paging can show it again without ending up with two
            // footers.
            this.mListView.removeFooterView(this.mMoreLayout);
            initMoreLayout();
        }
        // Emptying the list leaves only the footer visible, so onScroll sees the bottom reached
        // and fetches the first page.
        this.dlist.clear();
        this.mAdapter.notifyDataSetChanged();
        this.mListView.setSelection(1);
    }

    private void initMoreLayout() {
        this.mMoreLayout = new LinearLayout(this);
        this.mMoreLayout.setMinimumHeight(60);
        this.mMoreLayout.setGravity(Gravity.CENTER);
        this.mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        this.mMoreLayout.addView(progressBar, this.mLoadingLayoutParams);
        TextView loadingText = new TextView(this);
        loadingText.setText("\u8f7d\u5165\u4e2d...");
        this.mMoreLayout.addView(loadingText, this.mLoadingLayoutParams);
        this.mListView.addFooterView(this.mMoreLayout, null, false);
    }



    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fetches only when the last visible row is the last row, so the footer has scrolled into
        // view.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(toString(), "\u5f00\u7ebf\u7a0b\u53bb\u4e0b\u8f7d\u7f51\u7edc\u6570\u636e");
            this.mLastItem = firstVisibleItem;
            // Only one fetch thread runs at a time for a list. Scrolls that arrive while it is alive
            // start nothing.
            if (this.mThread == null || !this.mThread.isAlive()) {
                final int reload = this.reloads;
                this.mThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("sRow", sRow);
                            // Requests an inclusive row range, 1-based. For example, if PER_NUMS
                            // were 10, sRow 1 asks for rows 1..10 and the next page 11..20.
                            param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            param.put("depid", StaticParam.DEPT_ID);
                            // The user id key is spelled "userId" for getDocYbList and "userid"
                            // for the other methods.
                            if (methodStr.equals("getDocYbList")) {
                                param.put("userId", StaticParam.USER_ID);
                            } else {
                                param.put("userid", StaticParam.USER_ID);
                            }
                            param.put("title", titleStr);
                            Message message = new Message();
                            message.obj = HttpComm.getData(methodStr, param);
                            message.arg1 = reload;
                            message.what = CHANNELREQUEST;
                            MainActivity.this.handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                this.mThread.start();
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject jsonResult = (JSONObject) msg.obj;
            if (msg.what != CHANNELREQUEST) {
                Toast.makeText(MainActivity.this, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01", Toast.LENGTH_LONG).show();
                Log.e(MainActivity.this.getClass().getName(), "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01");
                return;
            }
            // A page fetched for a list that has since been reloaded is dropped.
            if (msg.arg1 != reloads) {
                return;
            }
            try {
                // A missing response or non-zero errorCode just drops the loading footer; a reply that
                // fails to parse drops it too, with the failure shown. sRow is not advanced.
                if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                    MainActivity.this.mListView.removeFooterView(MainActivity.this.mMoreLayout);
                    return;
                }
                JSONObject jo;
                JSONArray ja;
                DocListItem item;
                JSONObject row;
                if (methodStr.equals("getDsAndDbList")) {
                    jo = jsonResult.getJSONObject("result");
                    // Rows from dsDocList, then from dbDocList, are appended in that order.
                    JSONArray dsDocs = jo.getJSONArray("dsDocList");
                    JSONArray dbDocs = jo.getJSONArray("dbDocList");
                    int doc_num = dsDocs.length() + dbDocs.length();
                    if (dsDocs.length() == 0) {
                        doc_num = dbDocs.length();
                    }
                    // A page shorter than PER_NUMS is treated as the last one, and the footer is
                    // removed.
                    if (doc_num < StaticParam.PER_NUMS) {
                        MainActivity.this.mListView.removeFooterView(mMoreLayout);
                    }
                    for (int i = 0; i < dsDocs.length(); i++) {
                        row = (JSONObject) dsDocs.get(i);
                        item = new DocListItem();
                        item.setId(row.getString("docuid"));
                        item.setTitle(row.getString("title"));
                        item.setType(row.getString("typeName"));
                        item.setLzId(row.getString("lzid"));
                        item.setContent(row.getString("fwdepartname") + "    " + row.getString("send_time") + "    " + row.getString("typeName"));
                        // Skips rows equal to one already listed, so overlapping pages do not add
                        // duplicates.
                        if (!dlist.contains(item)) {
                            dlist.add(item);
                        }
                    }
                    for (int j = 0; j < dbDocs.length(); j++) {
                        row = (JSONObject) dbDocs.get(j);
                        item = new DocListItem();
                        item.setId(row.getString("docuid"));
                        item.setTitle(row.getString("title"));
                        item.setType(row.getString("typeName"));
                        item.setYbid(row.getString("ybid"));
                        // Rows from the second array carry a ybid, and their lzid is the literal
                        // text "null".
                        item.setLzId("null");
                        item.setContent(row.getString("fwdepartname") + "    " + row.getString("send_time") + "    " + row.getString("typeName"));
                        if (!dlist.contains(item)) {
                            dlist.add(item);
                        }
                    }
                } else if (methodStr.equals("getDocYbList")) {
                    ja = jsonResult.getJSONArray("result");
                    if (ja.length() < StaticParam.PER_NUMS) {
                        MainActivity.this.mListView.removeFooterView(mMoreLayout);
                    }
                    for (int i = 0; i < ja.length(); i++) {
                        row = (JSONObject) ja.get(i);
                        item = new DocListItem();
                        item.setId(row.getString("docuid"));
                        item.setTitle(row.getString("title"));
                        item.setType("已办公文");
                        item.setContent(row.getString("fwdepartname") + "    " + row.getString("bltime") + "    " + "已办公文");
                        if (!dlist.contains(item)) {
                            dlist.add(item);
                        }
                    }
                } else if (methodStr.equals("getDocDzList")) {
                    ja = jsonResult.getJSONArray("result");
                    if (ja.length() < StaticParam.PER_NUMS) {
                        MainActivity.this.mListView.removeFooterView(mMoreLayout);
                    }
                    for (int i = 0; i < ja.length(); i++) {
                        row = (JSONObject) ja.get(i);
                        item = new DocListItem();
                        item.setId(row.getString("docuid"));
                        item.setTitle(row.getString("title"));
                        item.setType(row.getString("typeName"));
                        item.setContent(row.getString("fwdepartname") + "    " + row.getString("swtime") + "    " + row.getString("typeName"));
                        if (!dlist.contains(item)) {
                            dlist.add(item);
                        }
                    }
                }
                MainActivity.this.mAdapter.notifyDataSetChanged();
                // Keeps the scroll at the row where loading was triggered instead of jumping after
                // the append.
                mListView.setSelection(mLastItem);
                // sRow advances only when the list holds something. An empty result shows the
                // empty-text view.
                if (dlist.size() < 1) {
                    listViewNullText.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    sRow += StaticParam.PER_NUMS;
                    listViewNullText.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                MainActivity.this.mAdapter.notifyDataSetChanged();
                MainActivity.this.mListView.removeFooterView(MainActivity.this.mMoreLayout);
                Toast.makeText(MainActivity.this, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01", Toast.LENGTH_LONG).show();
            }
        }
    };
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            JSONObject jsonResult = (JSONObject) msg.obj;
            switch (msg.what) {
                // Answer to initCount: stores the three totals, sets the launcher badge and builds
                // the sliding menu.
                case CHANNELREQUEST:
                    try {
                        if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                            new AlertDialog.Builder(MainActivity.this).setMessage("\u4fe1\u606f\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01").show();
                        } else {
                            JSONObject jo = jsonResult.getJSONObject("result");
                            StaticParam.UNREAD_DOC = jo.getString("gwTotal");
                            StaticParam.UNREAD_NOTICE = jo.getString("noticeTotal");
                            StaticParam.UNREAD_MAIL = jo.getString("mailTotal");
                            // An empty or "0" gwTotal clears the badge. Any other value is parsed
                            // as the badge number.
                            if (jo.getString("gwTotal").equals("") || jo.getString("gwTotal") == null || jo.getString("gwTotal").equals("0")) {
                                ShortcutBadger.applyCount(MainActivity.this, 0);
                            } else {
                                ShortcutBadger.applyCount(MainActivity.this, Integer.parseInt(jo.getString("gwTotal")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initslidingMenu();
                    if (side_drawer.isMenuShowing() && side_drawer != null) {
                        side_drawer.toggle();
                    }
                    super.handleMessage(msg);
                    break;
                // Answer to reCount: only the totals are refreshed, with no badge or menu change.
                // It falls through to the default case.
                case 2:
                    try {
                        if (jsonResult == null || jsonResult.getInt("errorCode") != 0) {
                            new AlertDialog.Builder(MainActivity.this).setMessage("\u4fe1\u606f\u8be6\u60c5\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u3001\u670d\u52a1\u6b63\u5e38\uff01").show();
                        } else {
                            JSONObject jo = jsonResult.getJSONObject("result");
                            StaticParam.UNREAD_DOC = jo.getString("gwTotal");
                            StaticParam.UNREAD_NOTICE = jo.getString("noticeTotal");
                            StaticParam.UNREAD_MAIL = jo.getString("mailTotal");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    protected void onResume() {
        // Reloads from the first page only if a list was already shown. On the first resume
        // initListView has already started loading.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        // Runs on every resume, including right after onCreate, so initCount and reCount both fire
        // at startup.
        reCount();
        super.onResume();
    }

    private void initCount() {
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("depid", StaticParam.DEPT_ID);
                    Message message = new Message();
                    message.obj = HttpComm.getData("initCount", param);
                    message.what = CHANNELREQUEST;
                    MainActivity.this.mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void reCount() {
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    param.put("userid", StaticParam.USER_ID);
                    param.put("depid", StaticParam.DEPT_ID);
                    Message message = new Message();
                    message.obj = HttpComm.getData("initCount", param);
                    message.what = 2;
                    MainActivity.this.mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
