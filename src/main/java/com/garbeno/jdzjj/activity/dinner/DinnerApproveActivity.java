/*
 * Shows a paged list of approval records fetched from the "mealExamineList" service for the
 * current user, filtered by a status of "1", "2" or "3" chosen from a popup menu. Tapping a row
 * opens a detail screen for it. initLoadData resets the paging state, clears the list and attaches
 * a loading footer. The scroll listener then passes positions to loadingData, which starts one
 * background thread when the last row is visible; that thread posts the result of HttpComm.getData
 * to handler. handleMessage runs on the UI thread, appends new records to dlist, moves sRow on by
 * one page and removes the footer.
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.leave.LeaveApproveAdapter;
import com.garbeno.jdzjj.bean.LeaveApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.LeavePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用餐审批列表
 */
public class DinnerApproveActivity extends Activity implements PopupWindow.OnDismissListener {
    /**
     * 上下文
     */
    private Context mContext;
    private LeaveApproveAdapter mAdapter; // 适配器
    /**
     * Sent as the status of each request and set from the menu: "1" pending, "2" passed, "3"
     * rejected, matching the titles set with each.
     */
    private String status = "1"; // 审批状态
    /**
     * Backs the adapter; in this class it is changed only by handleMessage and initLoadData. Row
     * positions index into it directly because the footer follows all rows.
     */
    private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
    private LinearLayout mMoreLayout;// 滚动条
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 布局
    /**
     * First visible position when the last fetch was started. onScroll skips calls that report
     * this same position, so repeated callbacks there start no second fetch; the -1 set on reload
     * matches no position.
     */
    private int mLastItem = -1; // 最后选择的记录
    /**
     * 1-based index of the first row the next fetch asks for. It is 1 after a reload and grows by
     * one page after each reply that leaves the list non-empty.
     */
    private int sRow = -1; // 下载的记录数 从哪一条开始下载

    /**
     * Counts the reloads. A page carries the count it was fetched under, and one fetched before
     * the last reload is dropped.
     */
    private int reloads;

    private Thread mThread; // 线程
    private ListView mListView;// 审批列表

    // 标题部分
    private TextView top_title;// 标题
    private ImageButton back_btn;// 返回按钮
    private ImageButton top_text; // 标题按钮
    private TextView listViewNullText;

    private LeavePopupWindow leavePopupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove);
        mContext = this;
        initView();

        // 初始化PopupWindow
        initUI();
    }

    private void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("待审批");
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示PopwindowMenu
                OnPopwindow();
            }
        });

        initListView();
    }

    /**
     * PopupWindow的初始化
     */
    private void initUI() {
        boolean isLeader = false;// 是否是领导
        // isLeader is always false here, so the popup is always built with false.
        leavePopupWindow = new LeavePopupWindow(this, isLeader);
        leavePopupWindow.setOnDismissListener(this);
    }

    /**
     * 点击+号弹出菜单列表
     */
    private void OnPopwindow() {
        // Nothing shows until initUI has built the popup.
        if (leavePopupWindow == null)
            return;
        int[] location = new int[2];
        View v = findViewById(R.id.top_text);
        if (v != null) {
            v.getLocationOnScreen(location);// 获取组件当前位置，以坐标的形式保存在location里面
        }
        // 设置PopupWindow位置
        leavePopupWindow.setAnimationStyle(R.style.AnimationPreview);
        // Drops the menu below the top_text button, shifted 10 pixels to the right.
        leavePopupWindow.showAsDropDown(v, 10, 0);
    }

    /**
     * PopupWindow里面的焦点监听事件
     */
    public void OnclickTestListener(View view) {
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                top_title.setText("待审批");
                status = "1";
                break;
            case R.id.layoutSeclect2:
                top_title.setText("已通过");
                status = "2";
                break;
            case R.id.layoutSeclect3:
                top_title.setText("已驳回");
                status = "3";
                break;
            case R.id.layoutSeclect4:
                // Opens MyDinnerActivity; status and title keep their old values, but the list
                // below is still reloaded.
                startActivity(new Intent(mContext, MyDinnerActivity.class));
                break;
        }
        // Shows the list again in case the last load left it hidden behind the empty text.
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // 加载数据
        initLoadData();
        if (leavePopupWindow != null) {
            leavePopupWindow.dismiss();
        }
    }

    /**
     * 实现PopupWindow.OnDismissListener
     */
    @Override
    public void onDismiss() {
        if (leavePopupWindow != null) {
            leavePopupWindow.dismiss();
        }
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Pending rows open the approval screen with both the record id and its leaveId.
                // Passed and rejected rows open the info screen with the leaveId passed as "id".
                if ("1".equals(status)) {
                    intent.putExtra("id", dlist.get(position).getId());
                    intent.putExtra("leaveId", dlist.get(position).getLeaveId());
                    intent.setClass(mContext, DinnerApproveInfoActivity.class);

                } else {
                    intent.putExtra("id", dlist.get(position).getLeaveId());
                    intent.setClass(mContext, DinnerInfoActivity.class);
                }
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // sRow is -1 only before the first initLoadData, so scroll callbacks that fire
                // while the list is being set up load nothing.
                if (mLastItem != firstVisibleItem && sRow != -1) {
                    // 加载数据,异步
                    loadingData(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });

        // 加载数据
        initLoadData();
    }

    /**
     * 加载新数据
     */
    private void initLoadData() {
        // 初始化所有数据
        mLastItem = -1;
        sRow = 1;
        // A fetch still running is for the old status: it is forgotten, so this load fetches at
        // once, and its reply is dropped.
        mThread = null;
        reloads++;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // On the first load the footer is added before setAdapter, because older ListView versions
        // accept footers only before an adapter is set. Later loads replace the old footer with a
        // new one, so exactly one is shown.
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        // No fetch starts here. It starts from onScroll once the list reports its last row
        // visible, as it does when only the footer is left.
        mListView.setSelection(1);
    }

    /**
     * 加载界面滚动条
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
        // Added with isSelectable false, so the footer takes no item clicks.
        mListView.addFooterView(mMoreLayout, null, false);
    }

    /**
     * 当滚动到不能滚动，则开始加载数据
     */
    private void loadingData(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the last row, which is the footer while it is attached, is on screen:
        // e.g. first visible 5 plus 3 visible equals 8 total.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            // 设置加载过
            mLastItem = firstVisibleItem;
            // Only one request thread runs for the current load; scrolling during a load starts
            // nothing new.
            if (mThread == null || !mThread.isAlive()) {
                final int reload = reloads;
                mThread = new Thread() {
                    public void run() {
                        // If building the request or the fetch throws, the error is printed and no
                        // message is sent, so the footer stays until a later fetch succeeds.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("sRow", sRow);
                            // eRow is inclusive: with sRow 1 and PER_NUMS 10 the request covers
                            // rows 1 to 10, and the next one covers rows 11 to 20.
                            json.put("eRow", (sRow + StaticParam.PER_NUMS) - 1);
                            json.put("userid", StaticParam.USER_ID);
                            json.put("status", status);
                            // 从服务器获取网络数据
                            Message message = new Message();
                            message.obj = HttpComm.getData("mealExamineList", json);
                            message.what = 1;
                            message.arg1 = reload;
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
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A page fetched for the status shown before the last reload is dropped.
                    if (msg.arg1 != reloads) {
                        break;
                    }
                    JSONObject jsonResult = (JSONObject) msg.obj;
                    try {
                        // A null reply or a non-zero errorCode only removes the footer. sRow is
                        // kept, so the next fetch asks for the same rows again.
                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            JSONArray jsonArray = jsonResult.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                LeaveApprove leaveApprove = new LeaveApprove();
                                leaveApprove.setReason(o.getString("yc_reason"));
                                leaveApprove.setId(o.getInt("id"));
                                leaveApprove.setLeaveId(o.getInt("leave_id"));
                                leaveApprove.setType(o.getString("l_depart"));
                                leaveApprove.setDate(o.getString("use_time"));
                                leaveApprove.setName(o.getString("user_name"));
                                leaveApprove.setCreatetime(o.getString("create_time"));
                                // Rows already present by LeaveApprove's equals are skipped, so a
                                // page fetched twice adds nothing.
                                if (!dlist.contains(leaveApprove)) {
                                    dlist.add(leaveApprove);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // 选择上次选择的位置
                            mListView.setSelection(mLastItem);
                            // An empty first page swaps the list for the empty text and leaves
                            // sRow as it is. A later page with zero rows still moves sRow on,
                            // because dlist is not empty.
                            if (dlist.size() < 1) {
                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                // 设置下次从哪条开始
                                sRow = sRow + StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            // Once removed, the footer comes back only with the next reload, so
                            // later pages load without it and the end-of-list test then uses the
                            // last record.
                            mListView.removeFooterView(mMoreLayout);
                        } else {

                            mListView.removeFooterView(mMoreLayout);
                        }
                    } catch (JSONException e) {
                    } catch (Exception e) {
                    }
                    break;
                // Any message whose what is not 1 shows a load-failure toast; the fetch thread
                // only sends what 1.
                default:
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！");
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // On return, the list is refetched from row 1 for the current status only when rows are
        // shown. On the first resume after onCreate the list is normally still empty, so no second
        // load starts.
        if (!dlist.isEmpty()) {
            // 加载数据
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

}
