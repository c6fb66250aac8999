/*
 * Shows a paged list of documents from a server, filtered by source level and an optional title
 * search, and opens a detail screen for a tapped row. The list's scroll listener drives paging:
 * reaching the end starts a worker thread that sends a page request through HttpComm. The thread
 * passes the JSON reply to a main-thread Handler, which appends rows to dlist and advances sRow.
 * These steps share sRow, mLastItem, mThread and the reload counter, and every reset bumps the
 * counter so that a late reply from an older request is ignored.
 */
package com.garbeno.jdzjj.activity.documentTab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.DocumentAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DZDocTabActivity extends FragmentActivity implements
        OnClickListener {
    private Context mContext;
    private LinearLayout mMoreLayout;
    private TextView listViewNullText, selectType;
    private ListView mListView;
    private Handler handler;
    /**
     * Rows behind the adapter; resets clear this same list in place rather than replacing it, so
     * any adapter built over it keeps seeing it.
     */
    private List<DocListItem> dlist = new ArrayList<DocListItem>();
    private DocumentAdapter mAdapter;
    private EditText txt_search;
    /**
     * Non-null while a page request is pending; a reset also nulls it, which lets a new fetch
     * start even while an older one is still running.
     */
    private Thread mThread;
    /** Counts the reloads, so that the reply of a fetch started before the last one is dropped. */
    private int reloads;

    /**
     * Parallel arrays: the index picked in the dialog chooses both the label shown and the id sent
     * as doc_from.
     */
    private String[] levelStr = new String[]{"本级来文", "上级来文"};
    private int[] levelId = new int[]{1, 2};
    private int doc_source = 1;

    /**
     * Null until the first search; JSONObject.put with a null value removes the key, so no title
     * filter is sent until then.
     */
    private String titleStr;
    private String methodStr;
    private MainActivity mactivity;
    /**
     * First visible position when the last fetch was triggered; scroll events at that same
     * position are ignored, and it is restored as the selection after a page arrives. -1 means
     * none yet.
     */
    private int mLastItem = -1;
    /**
     * 1-based first row of the next page; -1 before the first reset, which keeps the scroll
     * listener from loading.
     */
    private int sRow = -1;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_tab_dsdoc);
        mContext = this;
        // The handler is created on the main thread, so its messages are handled there and may
        // touch views, and it exists before any scroll event can start a fetch.
        initHandler();
        initView();
    }

    private void initView() {
        // The handler parses rows only when the method is getDocDzList.
        methodStr = "getDocDzList";
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);

        selectType = (TextView) findViewById(R.id.select);
        selectType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With -1 no entry starts checked; picking one sets the source and reloads from
                // the first page, keeping the current search title.
                AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("选择来文种类").setSingleChoiceItems(levelStr, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doc_source = levelId[which];
                        selectType.setText(levelStr[which]);
                        initLoadDataForSearch();
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();

            }
        });

        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search
                .setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Done, Next or a hardware Enter key starts a search; returning true
                        // consumes the action.
                        if (actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                || actionId == EditorInfo.IME_ACTION_NEXT) {
                            // Trimmed text is used as is, so an empty box sends an empty title,
                            // unlike the null before the first search.
                            titleStr = txt_search.getText().toString().trim();
                            initLoadDataForSearch();
                            return true;
                        }
                        return false;
                    }
                });
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.setClass(mContext, DocInfoMainActivity.class);
                // Positions map straight to dlist because there is no header view; the footer was
                // added unselectable, so taps never reach it.
                it.putExtra("docuid", dlist.get(position).getId());
                it.putExtra("type", dlist.get(position).getType());
                it.putExtra("lzid", dlist.get(position).getLzId());
                it.putExtra("ybid", dlist.get(position).getYbid());

                startActivity(it);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Skip when this position already triggered a fetch, or before the first reset
                // while sRow is still -1.
                if (mLastItem == firstVisibleItem || sRow == -1) {
                    return;
                }
                loadingData(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
        // Only resets paging state; the first page is asked for by the scroll listener once the
        // list reports its end reached.
        initLoadData();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reset for a new filter: clears rows, rebuilds the footer and always builds a fresh adapter,
     * adding the footer before setAdapter.
     */
    private void initLoadDataForSearch() {
        mLastItem = -1;
        sRow = 1;
        mThread = null;
        reloads++;
        dlist.clear();
        mListView.setVisibility(View.VISIBLE);
        // The old footer goes first, otherwise two loading rows would be attached.
        mListView.removeFooterView(mMoreLayout);
        initMoreLayout();
        mAdapter = new DocumentAdapter(this, dlist);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * Reset that reuses the adapter after the first call; on that first call the footer is added
     * before setAdapter, the order that older ListView releases require for footers.
     */
    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        mThread = null;
        reloads++;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new DocumentAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * Builds the loading row (spinner plus text). Passing false makes it unselectable; it is
     * removed once a short page or a failed reply shows there are no more rows to fetch.
     */
    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar bar = new ProgressBar(mContext);
        bar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(bar, mLoadingLayoutParams);
        TextView loadingText = new TextView(mContext);
        loadingText.setText("载入中...");
        mMoreLayout.addView(loadingText, mLoadingLayoutParams);
        mListView.addFooterView(mMoreLayout, null, false);
    }

    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // True only when the list is scrolled to its end, footer included: with 10 rows plus the
        // footer, total is 11, and first visible 3 with 8 visible gives 11.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // At most one page request runs at a time, until the handler takes its reply.
            if (mThread == null) {
                // Snapshot of the reload counter, carried with the reply so the handler can tell
                // whether it is still current.
                final int reload = reloads;
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("sRow", sRow);
                            // eRow is inclusive: if PER_NUMS were 10, sRow 1 asks for rows 1 to
                            // 10, and the handler then moves sRow to 11.
                            param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            param.put("depid", StaticParam.DEPT_ID);
                            param.put("doc_from", doc_source);
                            // The user id key is spelled userId for getDocYbList and userid for
                            // every other method.
                            if (methodStr.equals("getDocYbList"))
                                param.put("userId", StaticParam.USER_ID);
                            else
                                param.put("userid", StaticParam.USER_ID);
                            param.put("title", titleStr);

                            // The reply travels in the message, with the reload it was asked
                            // under. If an exception is thrown, the message goes without a reply.
                            Message msg = new Message();
                            msg.obj = HttpComm.getData(methodStr, param);
                            System.out.println(param.toString());
                            msg.what = 1;
                            msg.arg1 = reload;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendMessage(handler.obtainMessage(1, reload, 0));
                        }
                    }
                };
                mThread.start();

            }
        }

    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jsonResult = (JSONObject) msg.obj;
                switch (msg.what) {
                    case 1:
                        // A reply from before the latest reset is dropped; mThread is left alone
                        // because the reset already cleared it.
                        if (msg.arg1 != reloads)
                            break;
                        mThread = null;
                        try {
                            // A null reply comes from the thread's exception path and is treated
                            // like an error code.
                            if (jsonResult != null
                                    && jsonResult.getInt("errorCode") == 0) {
                                if (methodStr.equals("getDocDzList")) {
                                    JSONArray rows = jsonResult
                                            .getJSONArray("result");
                                    // A page shorter than PER_NUMS is the last one, so the loading
                                    // row is removed.
                                    if (rows.length() < StaticParam.PER_NUMS)
                                        mListView.removeFooterView(mMoreLayout);

                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject row = (JSONObject) rows.get(i);
                                        DocListItem doc = new DocListItem();
                                        doc.setId(row.getString("docuid"));
                                        doc.setTitle(row.getString("title"));
                                        doc.setType(row.getString("typeName"));
                                        // Attachment count is 0 when the field is missing, null or
                                        // empty; a non-numeric value throws to the outer catch,
                                        // which abandons the rest of this reply before the adapter
                                        // is notified.
                                        if (row.isNull("attatchNums") || row.getString("attatchNums") == null || row.getString("attatchNums").equals(""))
                                            doc.setHave_file(0);
                                        else
                                            doc.setHave_file(Integer.parseInt(row.getString("attatchNums")));
                                        // The summary line joins sending department, time and type
                                        // with four spaces.
                                        doc.setContent(row.getString("fwdepartname")
                                                + "    "
                                                + row.getString("swtime")
                                                + "    "
                                                + row.getString("typeName"));
                                        // contains uses DocListItem's equals, so a row that test
                                        // matches against an earlier one is not added twice.
                                        if (!dlist.contains(doc)) {
                                            dlist.add(doc);
                                        }
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                // Restores the position recorded when the fetch began, so the list
                                // does not jump back to the top after rows are appended.
                                mListView.setSelection(mLastItem);
                                // An empty list after a reply shows the empty-text view instead;
                                // sRow advances only when rows exist, so with PER_NUMS 10 and 10
                                // rows it goes from 1 to 11.
                                if (dlist.size() < 1) {
                                    listViewNullText.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                } else {
                                    sRow += StaticParam.PER_NUMS;
                                    listViewNullText.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                // On an error code or null reply the loading row is removed, so no
                                // further page is shown as pending.
                                mListView.removeFooterView(mMoreLayout);

                            }
                        } catch (JSONException e) {
                            Log.e("BaseFragment - Handler handler - JSONException",
                                    e.getLocalizedMessage());
                        } catch (Exception e) {
                        }

                        break;

                    // Any message kind other than 1 reports a load failure to the user.
                    default:
                        Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                                Toast.LENGTH_LONG).show();
                        Log.e(mContext.getClass().getName(), "数据加载失败，请确保网络、服务正常！");
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        // Coming back with rows loaded restarts from the first page; the first onResume after
        // onCreate finds the list empty and skips this.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
