/*
 * Lists leave requests filtered by a status of "1", "2" or "3", which OnclickTestListener sets,
 * and pages them in from the "leaveExamineList" service as the user scrolls. initLoadData resets
 * the paging state and empties the list. The scroll listener then calls loadingData whenever the
 * last row is visible, and loadingData fetches rows sRow to sRow + PER_NUMS - 1 on a background
 * thread. handler receives the reply on the main thread, appends the rows to dlist, moves sRow on
 * and removes the loading footer. The UI callbacks, the fetch thread and handler share status,
 * sRow, mLastItem, mThread and reloads, and reloads tags each reply so that one fetched before the
 * latest reset is dropped.
 */
package com.garbeno.jdzjj.activity.leave;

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
 * 请假审批列表Activity
 *
 */
public class LeaveApproveActivity extends Activity implements
        PopupWindow.OnDismissListener {
    private ListView mListView;
    /**
     * Sent as the request's "status"; the value "1" also makes a row tap open the approval screen
     * rather than the detail screen.
     */
    private String status = "1";
    private TextView top_title;
    private ImageButton top_text;
    private Context mContext;
    private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
    /**
     * Holds firstVisibleItem from the scroll event that last reached loadingData. onScroll ignores
     * events at this same position, and handler scrolls back to it after rows arrive. It is -1
     * after a reset, so the first event always passes.
     */
    private int mLastItem = -1;// ListView最后一项
    /**
     * First row of the next page to request, counted from 1 as sent to the server. It stays -1
     * until initLoadData first runs, which keeps the scroll listener idle. It grows by PER_NUMS
     * after each reply that leaves dlist non-empty.
     */
    private int sRow = -1;
    private ImageButton back_btn; // 该项在顶部导航栏
    /**
     * initMoreLayout rebuilds this on every reset, so removeFooterView must be given the old
     * instance before it is replaced.
     */
    private LinearLayout mMoreLayout; // ListView底部LinearLayout控件(滚动到最后一条时，则显示数据加载中)

    private LeaveApproveAdapter mAdapter;
    /**
     * The last fetch thread started; loadingData starts a new one only when this is null or no
     * longer alive.
     */
    private Thread mThread = null;
    /** Counts the reloads; a page reply fetched for an earlier one is dropped. */
    private int reloads;

    private LeavePopupWindow leavePopupWindow;

    /**
     * Empty-list hint, shown in place of the list when a reply leaves dlist empty.
     */
    private TextView listViewNullText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove);
        mContext = this;
        initView();
        initUI();
    }

    private void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("待审批");
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OnPopwindow();
            }
        });

        initListView();
    }

    private void initUI() {
        boolean isLeader = false; // 是否是领导
        leavePopupWindow = new LeavePopupWindow(this, isLeader);
        leavePopupWindow.setOnDismissListener(this);
    }

    private void OnPopwindow() {
        if (leavePopupWindow == null) {
            return;
        }

        int[] location = new int[2];
        View v = findViewById(R.id.top_text);

        if (v != null) {
            v.getLocationOnScreen(location);
        }

        leavePopupWindow.setAnimationStyle(R.style.AnimationPreview);
        // Drops the popup below the top_text button, shifted 10 pixels right.
        leavePopupWindow.showAsDropDown(v, 10, 0);
    }

    /**
     * Picks a filter by the clicked view's id. The first three ids set the title and status, while
     * the fourth opens MyLeaveActivity and leaves status unchanged. In every case, an unknown id
     * included, the list is reset to row 1 and the popup is closed.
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
                startActivity(new Intent(mContext, MyLeaveActivity.class));
                break;
            default:
                break;
        }
        // 显示ListView
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();

        if (leavePopupWindow != null) {
            leavePopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (leavePopupWindow != null) {
            leavePopupWindow.dismiss();
        }
    }

    private Handler handler = new Handler() { // handle
        public void handleMessage(Message msg) {
            // what == 1 is posted by the fetch thread with its reply in obj. It is handled here on
            // the main thread. A JSON or other error is swallowed and leaves the list and footer as
            // they were.
            if (msg.what == 1) {
                // A reply fetched before the latest initLoadData is dropped here without touching
                // the list or the new footer, which stays for the current reset's own fetch.
                if (msg.arg1 != reloads) {
                    return;
                }
                JSONObject jsonResult = (JSONObject) msg.obj;
                try {

                    if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {// 加载数据成功
                        JSONArray ja = jsonResult.getJSONArray("result");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            LeaveApprove leaveApprove = new LeaveApprove();
                            leaveApprove.setReason(jo.getString("title"));
                            leaveApprove.setId(jo.getInt("id"));
                            leaveApprove.setLeaveId(jo.getInt("leave_id"));
                            leaveApprove.setType(jo.getString("l_type_name"));
                            leaveApprove.setCreatetime(jo
                                    .getString("create_time"));
                            leaveApprove.setName(jo.getString("user_name"));
                            // List.contains uses LeaveApprove.equals, so a row equal to one
                            // already listed is not added again.
                            if (!dlist.contains(leaveApprove)) {
                                dlist.add(leaveApprove);
                            }
                        }
                        mAdapter.notifyDataSetChanged(); // 将新加载到的数据显示
                        // Returns the list to the position it had when the fetch began, with the
                        // new rows below it.
                        mListView.setSelection(mLastItem); // 将ListView定位到最后一项数据

                        // 如果列表为空，则显示空提示
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // The check is on dlist, not on ja, so an empty page still advances
                            // sRow once earlier rows are listed. For example, with PER_NUMS of 10,
                            // a first reply with rows moves sRow from 1 to 11.
                            sRow = sRow + StaticParam.PER_NUMS;
                            // 显示ListView
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }

                        // After the footer is gone, the last data row being visible still meets
                        // loadingData's end test, so later pages keep loading as the user scrolls.
                        mListView.removeFooterView(mMoreLayout);// 将底部显示正在加载的LinearLayout移除
                    } else {// 加载数据失败
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (JSONException e) {
                } catch (Exception e) {
                }
            } else {
                // Reached for what == 0, which the fetch thread sends when the request throws. It
                // carries no reload tag, so it is shown even when it comes from an older reset.
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！",
                        Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
                mListView.removeFooterView(mMoreLayout);
            }
        }
    };

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long id) {

                // position indexes dlist directly. The footer comes after every row and was added
                // as not selectable, so taps on it do not arrive here.
                Intent localIntent = new Intent();
                // Pending rows go to the approval screen with both the record id and the leave id.
                // Other rows pass only the leave id, under the key "id", to LeaveInfoActivity.
                if ("1".equals(status)) {
                    localIntent.putExtra("id", dlist.get(position).getId());
                    localIntent.putExtra("leaveId", dlist.get(position)
                            .getLeaveId());
                    localIntent.setClass(mContext,
                            LeaveApproveInfoActivity.class);
                } else {
                    localIntent.putExtra("id", dlist.get(position).getLeaveId());
                    localIntent.setClass(mContext, LeaveInfoActivity.class);
                }
                startActivity(localIntent);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll can also fire without user scrolling, for instance when the listener is
                // set or after a layout pass. The sRow test stops a fetch before initLoadData has
                // run. The mLastItem test stops repeated fetches while the list stays where the
                // last one started.
                if (mLastItem == firstVisibleItem || sRow == -1) {
                    return;
                }
                loadingData(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
        });

        // 首次加载
        initLoadData();
    }

    // 首次加载
    private void initLoadData() {
        // Requests nothing itself. The first page comes from the scroll listener once the emptied
        // list is laid out with only its footer, which then counts as the last visible row.
        mLastItem = -1;
        sRow = 1;
        // A fetch still running for the old list is forgotten, so that this list's own fetch
        // starts.
        mThread = null;
        reloads++;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        // Older Android versions accept addFooterView only before setAdapter, so on first use the
        // footer is added first. Each later reset swaps in a fresh footer.
        if (mAdapter == null) { // 如果加载为空
            initMoreLayout();

            mAdapter = new LeaveApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);// 将底部显示正在加载的LinearLayout移除
            initMoreLayout();
        }
        this.dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);

    }

    /**
     * Builds a new centred footer holding a spinner and a loading label and appends it as a
     * non-selectable row. Each call adds one more footer, so a caller must remove the previous one
     * first.
     */
    private void initMoreLayout() {
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);
        ProgressBar _pb = new ProgressBar(mContext);
        _pb.setPadding(0, 0, 15, 0);
        mMoreLayout.addView(_pb, mLoadingLayoutParams);

        TextView localTextView = new TextView(mContext);
        localTextView.setText("载入中...");
        mMoreLayout.addView(localTextView, mLoadingLayoutParams);

        mListView.addFooterView(mMoreLayout, null, false);
    }

    /**
     * Set by an instance initializer at construction, so it exists before onCreate reaches
     * initMoreLayout, even though it is declared below it.
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Runs only when the last row, which is the footer while one is attached, is visible.
     * mLastItem is recorded before the thread check, so later events at this position return early
     * in onScroll even when no thread was started.
     */
    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) { // 如果滚到最后一项
            Log.d(toString(), "开线程去下载网络数据");

            mLastItem = firstVisibleItem;
            // At most one fetch thread per reload runs at a time.
            if (mThread == null || !mThread.isAlive()) {
                // Only the reset count is captured. sRow and status are read from the fields when
                // the thread runs, and handler uses the captured count to drop the reply if a
                // reset happened meanwhile.
                final int reload = reloads;
                mThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("sRow", sRow);
                            // eRow is inclusive: with sRow at 1 and PER_NUMS at 10, the request
                            // covers rows 1 to 10.
                            int eRow = sRow + StaticParam.PER_NUMS - 1;
                            param.put("eRow", eRow);
                            param.put("userid", StaticParam.USER_ID);
                            param.put("status", status);
                            param.put("type", "1");
                            Message localMessage = new Message();
                            // The reply object goes to handler as is, and handler casts and parses
                            // it on the main thread.
                            localMessage.obj = HttpComm.getData("leaveExamineList",
                                    param);
                            localMessage.what = 1;
                            localMessage.arg1 = reload;
                            handler.sendMessage(localMessage);
                        } catch (Exception localException) {
                            // On failure the handler shows the failure toast and drops the footer.
                            localException.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    /**
     * 返回该Activity时，若列表不为空则重新刷新
     */
    @Override
    protected void onResume() {

        // A list with no rows is not reset here. Returning from another screen while rows are
        // shown reloads from row 1 under the current filter.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
