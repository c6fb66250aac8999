/*
 * Shows the current user's meal requests as a paged list and loads the next page from the
 * "myMealList" service when the list is scrolled to its end. The scroll listener calls
 * loadingData, which runs at most one background thread at a time. That thread stores the reply in
 * jsonResult and posts message 1 to the handler, which adds the rows to dlist, refreshes the
 * adapter and moves sRow on by one page. initLoadData resets the paging state and runs again on
 * every resume, so coming back from the add or detail screen reloads from row 1.
 */
package com.garbeno.jdzjj.activity.dinner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.leave.LeaveAdapter;
import com.garbeno.jdzjj.bean.Leave;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的用餐页面
 */
public class MyDinnerActivity extends Activity {
    private ListView mListView;
    private Thread mThread;
    private LeaveAdapter mAdapter;
    /**
     * Written by the loading thread and read by the handler on the main thread once message 1
     * arrives.
     */
    private JSONObject jsonResult;
    private List<Leave> dlist = new ArrayList<>();
    private LinearLayout mMoreLayout;
    private TextView listViewNullText;
    private TextView top_title;
    private ImageButton back_btn;
    /**
     * First visible position when the last fetch was triggered; onScroll ignores callbacks at the
     * same position so one scroll stop does not start repeated requests.
     */
    private int mLastItem = -1;
    /**
     * 1-based first row of the next page to request; -1 blocks loading until initLoadData sets it
     * to 1.
     */
    private int sRow = -1;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private TextView tv_add;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_myleave);
        mContext = this;
        initView();
    }

    private void initView() {
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("用餐管理");
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other role, including a null USER_ROLE, falls through to the regular form,
                // since equals on a literal returns false for null.
                if ("部门主管".equals(StaticParam.USER_ROLE) || "局领导".equals(StaticParam.USER_ROLE) || "镇领导".equals(StaticParam.USER_ROLE)) {
                    startActivity(new Intent(mContext, SaveDinnerLeaderActivity.class));
                } else {
                    startActivity(new Intent(mContext, SaveDinnerActivity.class));
                }
            }
        });
        initListView();
    }

    /**
     * 初始化列表控件
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The list has no header view, so the click position is the index into dlist.
                intent.putExtra("id", dlist.get(position).getId());
                intent.setClass(mContext, DinnerInfoActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Returning here also covers scroll callbacks that arrive before initLoadData has
                // set sRow.
                if (mLastItem == firstVisibleItem || sRow == -1) {
                    return;
                }
                loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

        });
        initLoadData();//加载数据
    }

    /**
     * 加载数据初始化设置
     */
    private void initLoadData() {
        // Resetting mLastItem to -1 makes sure the next onScroll is not skipped as a repeat of the
        // previous position.
        mLastItem = -1;
        sRow = 1;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            // The handler removes the footer after each page, so the old footer is removed here
            // before a fresh one is added and only one loading footer is ever attached.
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        // The adapter was built on this same list, so clearing it and notifying empties the
        // visible rows.
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * 初始化加载布局
     */
    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(progressBar, mLoadingLayoutParams);
        TextView loadingText = new TextView(mContext);
        loadingText.setText("载入中...");
        mMoreLayout.addView(loadingText, mLoadingLayoutParams);
        // Added as not selectable so the loading row cannot be picked like a data row.
        mListView.addFooterView(mMoreLayout, null, false);
    }


    /**
     * 加载数据
     */
    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // True only when the last visible row is the last adapter row, e.g. first 5 + visible 6 ==
        // total 11; the footer counts in the total.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            // Recorded even when a thread is already running, so a scroll that stays at this
            // position does not retry.
            mLastItem = firstVisibleItem;
            if (mThread == null || !mThread.isAlive()) {
                mThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("sRow", sRow);
                            // The end row is inclusive: with sRow 1 and a page size of 10 this
                            // asks for rows 1 to 10.
                            param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            param.put("userid", StaticParam.USER_ID);
                            jsonResult = HttpComm.getData("myMealList", param);
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    @Override
    protected void onResume() {
        // onCreate has already loaded once through initListView, so on first start the state is
        // reset a second time here before anything is shown.
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            JSONArray ja = jsonResult.getJSONArray("result");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                Leave leave = new Leave();
                                leave.setDate(jo.getString("use_time"));
                                leave.setCreatetime(jo.getString("create_time"));
                                leave.setId(jo.getInt("id"));
                                leave.setReason(jo.getString("yc_reason"));
                                leave.setState(jo.getString("status_name"));
                                // Duplicate rows are skipped as far as Leave's equals decides,
                                // which matters when a page is requested again.
                                if (!dlist.contains(leave)) {
                                    dlist.add(leave);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mLastItem);
                            // An empty result on the first page shows the empty-list text instead
                            // of the list; sRow is not advanced.
                            if (dlist.size() < 1) {
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                // Advanced only when there are rows, so the next fetch starts
                                // after the last requested row, e.g. 1 becomes 11 with a page size
                                // of 10.
                                sRow += StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            mListView.removeFooterView(mMoreLayout);
                        } else {
                            // A null reply or a non-zero errorCode only hides the loading footer;
                            // no message is shown.
                            mListView.removeFooterView(mMoreLayout);
                        }
                    } catch (JSONException e) {

                    } catch (Exception e) {

                    }
                    break;
                default:
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！");
                    break;
            }
        }
    };
}
