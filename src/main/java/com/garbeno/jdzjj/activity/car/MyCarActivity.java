/*
 * Shows the current user's vehicle requests as a paged list that loads more rows as the user
 * scrolls to the bottom. initLoadData resets paging to the first row and clears the list. The
 * scroll listener then calls loadingData, which fetches one page of "myCarList" on a background
 * thread, stores the reply in the shared jsonResult field and posts a message. The handler, on the
 * main thread, turns the reply rows into Leave items, advances sRow and drops the loading footer.
 * Tapping a row opens its details by id, and the add button opens one of two request forms
 * depending on the user's role.
 */
package com.garbeno.jdzjj.activity.car;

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

public class MyCarActivity extends Activity {
    private Context mContext;
    private LeaveAdapter mAdapter;
    private TextView listViewNullText;
    private ListView mListView;
    private ImageButton back_btn;
    private TextView tv_add;
    private List<Leave> dlist = new ArrayList<>();
    /**
     * Top visible row at the moment the last load was triggered; -1 means no load yet, so the
     * first scroll event always differs from it.
     */
    private int mLastItem = -1;
    /**
     * This is the 1-based first row of the next page to request; scrolling loads nothing while it
     * is -1, which holds only until initLoadData sets it to 1.
     */
    private int sRow = -1;// 起始行
    private LinearLayout mMoreLayout;
    /**
     * One params object is shared by both footer children, so each wraps its own content.
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Written by the loader thread and read by handler once the message arrives; the message
     * itself carries no data.
     */
    private JSONObject jsonResult;
    /**
     * Kept so that a new load is not started while the previous one is still running.
     */
    private Thread mThread;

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
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users with any of the three leader roles open the leader form; all other users
                // open the standard form.
                if("部门主管".equals(StaticParam.USER_ROLE)||"局领导".equals(StaticParam.USER_ROLE)||"镇领导".equals(StaticParam.USER_ROLE)){
                    startActivity(new Intent(mContext, SaveCarLeaderActivity.class));
                }else{
                    startActivity(new Intent(mContext, SaveCarActivity.class));
                }
            }
        });

        TextView title = (TextView) findViewById(R.id.top_title);
        title.setText("用车管理");
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes dlist directly; the footer is added last and is not selectable,
                // so it never shifts row positions.
                intent.putExtra("id", dlist.get(position).getId());
                intent.setClass(mContext, CarInfoActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skips repeats: after a load, mLastItem equals the top row, so further events at
                // the same scroll position start nothing until the user scrolls.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        initLoadData();
    }

    /**
     * Resets paging to the first page by emptying the list, restoring the loading footer and
     * showing the list again. The next scroll event sees only the footer, finds the bottom reached
     * and loads from row 1.
     */
    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // The adapter and footer are created once; later resets only swap in a fresh footer,
        // removing the old one first so footers do not pile up.
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveAdapter(this,dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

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
        mListView.addFooterView(mMoreLayout, null, false);
    }

    // 滚动到底部时在后台线程加载下一页
    private void loadingData(AbsListView view, int firstVisibleItem, final int visibleItemCount, int totalItemCount){
        // Loads only when the last visible item is the last item, e.g. first 5, visible 6 and
        // total 11 gives 11, so the bottom is reached. The footer counts in totalItemCount.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            Log.d(toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // At most one loader thread runs at a time; scroll events during a load start nothing.
            if (mThread == null || !mThread.isAlive()) {
                mThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("sRow", sRow);
                            // eRow is inclusive: with PER_NUMS of 10 and sRow of 1 this requests
                            // rows 1 to 10.
                            param.put("eRow", (sRow + StaticParam.PER_NUMS - 1));
                            param.put("userid", StaticParam.USER_ID);
                            jsonResult = HttpComm.getData("myCarList", param);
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the loader sends what 1; any other message only shows the failure toast.
            if (msg.what == 1) {
                try {
                    // errorCode 0 marks success; any other code or a missing reply just removes
                    // the footer, leaving the list and sRow as they were.
                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                        JSONArray ja = jsonResult.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            Leave leave = new Leave();
                            leave.setDate(jo.getString("usedate"));
                            leave.setCreatetime(jo.getString("create_time"));
                            leave.setId(jo.getInt("id"));
                            leave.setReason(jo.getString("usereason"));
                            leave.setState(jo.getString("status_name"));

                            // A row already in the list, as judged by Leave's equals, is not added
                            // a second time.
                            if (dlist.contains(leave) == false) {
                                dlist.add(leave);
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                        // Restores the row that was on top when the load began, so appending rows
                        // does not jump the view.
                        mListView.setSelection(mLastItem);
                        // An empty list after a successful load shows the empty-state text
                        // instead, and sRow is then not advanced.
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // Moves on to the next page, e.g. from 1 to 11 when PER_NUMS is 10.
                            sRow += StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The footer is removed after every completed page, so later pages load
                        // without the spinner.
                        mListView.removeFooterView(mMoreLayout);
                    } else {
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (JSONException e) {
                    Log.e("",e.toString());
                }catch(Exception e){
                    Log.e("",e.toString());
                }

            }else{
                Toast.makeText(mContext,"数据加载失败，请确保网络、服务正常！",Toast.LENGTH_LONG).show();
                Log.e("","数据加载失败，请确保网络、服务正常！");
            }


        }

    };

    @Override
    protected void onResume() {
        // Resets to the first page each time the activity comes to the foreground, so a request
        // just created or changed appears when the user returns. On first start this runs right
        // after the reset done in onCreate.
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

}
