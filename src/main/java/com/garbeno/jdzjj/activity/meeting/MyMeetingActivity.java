/*
 * Shows the signed-in user's meeting-room applications as a list that loads more pages as the user
 * scrolls. Scroll events call loadingData, which starts a background thread; the thread stores the
 * server reply in jsonResult and posts message 1. The handler then parses the reply into dlist,
 * refreshes the adapter and moves the paging cursor sRow forward. initLoadData resets that shared
 * state and runs from onCreate and again from every onResume, so the list is rebuilt from the
 * first row whenever the screen returns to the front. Tapping a row opens a detail screen with
 * that row's fields.
 */
package com.garbeno.jdzjj.activity.meeting;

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
import com.garbeno.jdzjj.adapter.metting.MeetingAdapter;
import com.garbeno.jdzjj.bean.MeetingApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's fields are copied from dlist into the detail screen's extras. There is no header
 * view, so a list position is also the index into dlist.
 */
public class MyMeetingActivity extends Activity {
    private ImageButton back_btn;
    private ListView mListView;// 列表
    private TextView tv_add;

    /**
     * First row number of the next page to request. A value of -1 blocks loading until
     * initLoadData sets it to 1.
     */
    private int sRow = -1;
    /**
     * Holds the most recent loader thread, so a new request starts only after the previous one has
     * finished.
     */
    private Thread mThread;
    /**
     * Written by the loader thread and read by the handler on the main thread after message 1
     * arrives.
     */
    private JSONObject jsonResult;
    private Context mContext;
    private MeetingAdapter mAdapter;
    private List<MeetingApprove> dlist = new ArrayList<MeetingApprove>();
    /**
     * First visible position at the moment the last load was triggered. onScroll compares against
     * it so one scroll position does not start repeated requests, and the handler scrolls back to
     * it after appending rows.
     */
    private int mLastItem = -1;
    private TextView listViewNullText;
    private LinearLayout mMoreLayout;
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Runs on the main thread. Message 1 means a request has finished; any other code only shows
     * the load-failure toast.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // A null reply adds no rows, but the loading footer is still removed.
                        if (jsonResult != null) {
                            JSONArray ja = jsonResult.getJSONArray("rows");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                MeetingApprove meetingApprove = new MeetingApprove();
                                meetingApprove.setUsedate(jo.getString("usedate"));
                                meetingApprove.setUid(jo.getInt("uid"));
                                meetingApprove.setRoomname(jo.getString("roomname"));
                                meetingApprove.setReason(jo.getString("reason"));
                                meetingApprove.setStarttime(jo.getString("starttime"));
                                meetingApprove.setEndtime(jo.getString("endtime"));
                                meetingApprove.setFlag(jo.getString("flag"));
                                // A JSON null comes back from getString as the text "null", so it
                                // is stored as an empty string instead.
                                if (jo.getString("unreason") != null && !jo.getString("unreason").equals("null")) {
                                    meetingApprove.setUnreason(jo.getString("unreason"));
                                } else {
                                    meetingApprove.setUnreason("");
                                }
                                // Skips rows that dlist already holds, as judged by
                                // MeetingApprove's equals, so reloading an overlapping page does
                                // not duplicate entries.
                                if (!dlist.contains(meetingApprove)) {
                                    dlist.add(meetingApprove);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mLastItem);
                            if (dlist.size() < 1) {
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {//有信息数量的时候相加
                                // The cursor moves only while the list has entries. For example,
                                // if PER_NUMS were 10, a first request covers rows 1 to 10 and the
                                // next starts at 11.
                                sRow += StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            // The footer is dropped after the first reply. Later pages still load
                            // from the scroll check, just without the spinner.
                            mListView.removeFooterView(mMoreLayout);
                        } else {
                            mListView.removeFooterView(mMoreLayout);
                        }
                    } catch (JSONException e) {
                        Log.e("", e.toString());
                    } catch (Exception e) {
                        Log.e("", e.toString());
                    }
                    break;
                default:
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        // Registers this screen with the shared list of open activities.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_myleave);
        mContext = this;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches open the same scheduling screen, so every role reaches it.
                if ("部门主管".equals(StaticParam.USER_ROLE) || "局领导".equals(StaticParam.USER_ROLE) || "镇领导".equals(StaticParam.USER_ROLE)) {
                    startActivity(new Intent(mContext, MeetingScheduleActivity.class));
                } else {
                    startActivity(new Intent(mContext, MeetingScheduleActivity.class));
                }
            }
        });

        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("我的申请");
        initListView();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("uid", dlist.get(position).getUid());
                intent.putExtra("roomname", dlist.get(position).getRoomname());
                intent.putExtra("reason", dlist.get(position).getReason());
                intent.putExtra("starttime", dlist.get(position).getStarttime());
                intent.putExtra("endtime", dlist.get(position).getEndtime());
                intent.putExtra("usedate", dlist.get(position).getUsedate());
                intent.putExtra("flag", dlist.get(position).getFlag());
                intent.putExtra("unreason", dlist.get(position).getUnreason());
                intent.setClass(mContext, MeetingInfoActivity.class);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll callbacks fire often. This stops a reload for the same first visible item
                // and any load before initLoadData has run.
                if (mLastItem == firstVisibleItem || sRow == -1) {
                    return;
                }
                loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        initLoadData();
    }

    private void initLoadData() {
        // Resets the paging state so the next scroll callback requests the first page again.
        mLastItem = -1;
        sRow = 1;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            initMoreLayout();
            // On first use the footer is added before the adapter is set. Later calls swap the
            // footer for a new one instead.
            mAdapter = new MeetingAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        // The list is cleared only after the footer is in place. With the list empty, the footer
        // is the only item, so firstVisibleItem + visibleItemCount equals totalItemCount and the
        // next onScroll starts the first request.
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(this.mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar progressBar = new ProgressBar(this.mContext);
        progressBar.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(progressBar, mLoadingLayoutParams);
        TextView loadingText = new TextView(this.mContext);
        loadingText.setText("载入中...");

        mMoreLayout.addView(loadingText, mLoadingLayoutParams);
        // Passing false keeps the footer from being selected or clicked, so item clicks only
        // report real rows.
        mListView.addFooterView(mMoreLayout, null, false);
    }

    //加载数据
    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        // Loads only when the last adapter item, the footer or final row, is on screen. For
        // example, first 0 plus 5 visible equal to 5 total triggers a load; 6 total does not.
        if ((firstVisibleItem + visibleItemCount) != totalItemCount) return;
        Log.d(this.toString(), "开线程去下载网络数据");
        // Recorded before the thread check, so a scroll position that arrives while a request is
        // running is treated as handled and is not retried.
        mLastItem = firstVisibleItem;
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject param = new JSONObject();
                        param.put("sRow", sRow);
                        // Requests an inclusive range of PER_NUMS rows, from sRow to sRow +
                        // PER_NUMS - 1.
                        param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                        param.put("userid", StaticParam.USER_ID);
                        // If this call or building the parameters throws, nothing is posted, so
                        // the handler never runs for this request and the footer stays visible.
                        jsonResult = HttpComm.getData("getMyUse", param);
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

    @Override
    protected void onResume() {
        // Reloads from the first page each time the screen resumes, which also covers the first
        // start right after onCreate.
        initLoadData();
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
