/*
 * Lists car requests for approval, filtered by a status picked from a popup (pending "1", passed
 * "2" or rejected "3", going by the titles set), and loads them a page at a time from the
 * carExamineList service as the list is scrolled to its end. initLoadData resets paging, empties
 * dlist and adds a loading footer. The next onScroll that reaches the end calls loadingData, which
 * starts one worker thread that posts the JSON reply to handler, tagged with the reload count. On
 * the main thread, handler appends new rows and advances sRow by one page. Tapping a row opens the
 * approval screen for pending requests and the info screen otherwise.
 */
package com.garbeno.jdzjj.activity.car;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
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

public class CarApproveActivity extends Activity implements OnDismissListener {
    private ImageButton back_btn;
    private LeavePopupWindow carPopupWindow;
    private ImageButton top_text;
    private TextView top_title;
    private Context mContext;
    private ListView mListView;
    /**
     * The filter sent to the server as "status"; the value "1" also makes row taps open
     * CarApproveInfoActivity.
     */
    private String status = "1";
    private List<LeaveApprove> dlist = new ArrayList<LeaveApprove>();
    private LeaveApproveAdapter mAdapter;
    private Thread mThread;
    /**
     * The service name passed to HttpComm for every page request.
     */
    private String method = "carExamineList";
    private int type;
    /**
     * The first visible position when the last fetch was triggered. It is reset to -1 on each
     * reload, a value firstVisibleItem never takes, so the next onScroll is never skipped as a
     * repeat.
     */
    private int mLastItem = -1;
    /**
     * The row number that begins the next page. It is -1 until initLoadData first runs, which
     * blocks fetching in onScroll, and 1 after every reload.
     */
    private int sRow = -1;
    private TextView listViewNullText = null;
    /**
     * Counts the reloads. A page carries the count it was fetched under, and one fetched before
     * the last reload is dropped.
     */
    private int reloads;
    private LinearLayout mMoreLayout;
    /**
     * One set of layout params shared by both children of the loading footer.
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_leaveapprove);
        mContext = this;
        type = getIntent().getExtras().getInt("type");
        initView();
        initUI();
    }

    private void initView() {
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("待审批");
        listViewNullText = (TextView) findViewById(R.id.listview_nulltext);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        top_text = (ImageButton) findViewById(R.id.top_text);
        top_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                OnPopwindow();
            }
        });
        // Must come after listViewNullText is found, because initListView ends in initLoadData,
        // which hides that view.
        initListView();
    }

    private void initUI() {
        carPopupWindow = new LeavePopupWindow(this, false);
        // Closing the popup calls back into onDismiss.
        carPopupWindow.setOnDismissListener(this);
    }

    private void OnPopwindow() {
        if (carPopupWindow == null) {
            return;
        }
        int[] location = new int[2];
        View v = findViewById(R.id.top_text);
        if (v != null) {
            v.getLocationOnScreen(location);
        }
        carPopupWindow.setAnimationStyle(R.style.AnimationPreview);
        // Drops the popup below the top_text button, shifted 10 pixels to the right.
        carPopupWindow.showAsDropDown(v, 10, 0);
    }

    /**
     * Handles a choice from the popup. The first three choices set the title and status, and the
     * fourth opens MyCarActivity. Every choice, including the default branch, then reloads the
     * list from its first page and closes the popup.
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
                // status is left unchanged, so the reload below fetches the current filter again.
                startActivity(new Intent(mContext, MyCarActivity.class));
                break;

            default:
                break;
        }
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        initLoadData();
        if (carPopupWindow != null) {
            carPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (carPopupWindow != null) {
            carPopupWindow.dismiss();
        }
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Pending rows pass both the row id and leaveId to the approval screen. Other rows
                // pass only leaveId, under the "id" key.
                if ("1".equals(status)) {
                    intent.putExtra("id", dlist.get(position).getId());
                    intent.setClass(mContext, CarApproveInfoActivity.class);
                    intent.putExtra("leaveId", dlist.get(position).getLeaveId());
                } else {
                    intent.putExtra("id", dlist.get(position).getLeaveId());
                    intent.setClass(mContext, CarInfoActivity.class);
                }
                startActivity(intent);
            }
        });

        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Ignores repeated callbacks while the first visible row is unchanged, so resting
                // at the end of the list triggers at most one fetch.
                if (mLastItem == firstVisibleItem) {
                    return;
                }

                // No fetch happens until initLoadData has set sRow.
                if (sRow == -1) {
                    return;
                }

                // loading data
                loadingData(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }

        });

        // Fetches nothing itself. Afterwards the list holds only the footer, so an onScroll then
        // sees first + visible == total and starts the first page.
        initLoadData();
    }

    private void initLoadData() {
        mLastItem = -1;
        sRow = 1;
        // A fetch still running is for the old status: it is forgotten, so this load fetches at
        // once, and its reply is dropped.
        mThread = null;
        // Any reply already on its way carries the old count, so handler drops it.
        reloads++;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        // On the first call the footer is added before setAdapter. On later calls the old footer,
        // which handler may already have removed, is replaced so the loading footer shows again.
        if (mAdapter == null) {
            initMoreLayout();
            mAdapter = new LeaveApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        } else {
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }

        // The rows of the old filter are cleared and the adapter is told at once, so the list does
        // not keep showing them while the new page loads.
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A message other than 1 only shows the failure toast and leaves the list and paging
            // as they are.
            if (msg.what != 1) {
                Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                Log.e("", "数据加载失败，请确保网络、服务正常！");
            } else if (msg.arg1 == reloads) { // a page fetched before the last reload is dropped
                // Each page is parsed from the reply carried in its own message, so replies cannot
                // overwrite one another.
                JSONObject jsonResult = (JSONObject) msg.obj;
                try {
                    if (jsonResult != null
                            && jsonResult.getInt("errorCode") == 0) {
                        JSONArray ja = jsonResult.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            LeaveApprove leaveApprove = new LeaveApprove();
                            leaveApprove.setDate(jo.getString("usedate"));
                            leaveApprove.setCreatetime(jo
                                    .getString("create_time"));
                            leaveApprove.setId(jo.getInt("id"));
                            leaveApprove.setReason(jo.getString("usereason"));
                            leaveApprove.setType(jo
                                    .getString("user_name"));
                            leaveApprove.setName(jo
                                    .getString("user_name"));
                            leaveApprove.setLeaveId(jo
                                    .getInt("leave_id"));
                            // Rows equal to one already in dlist, by LeaveApprove's equals, are
                            // skipped, so an overlapping page adds no duplicates.
                            if (!dlist.contains(leaveApprove)) {
                                dlist.add(leaveApprove);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Scrolls back to the row that was first visible when this fetch was
                        // triggered.
                        mListView.setSelection(mLastItem);
                        // An empty dlist after a reply shows the empty-list text in place of the
                        // list.
                        if (dlist.size() < 1) {
                            listViewNullText.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            // 由于第一次加载的数据是dlist.size，若第二次加载的数据是0，则将listViewNullText设置为View.GONE
                            sRow = sRow + StaticParam.PER_NUMS;
                            listViewNullText.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        // The loading footer goes away once a reply for the current reload has
                        // been handled, whether or not the server reported success.
                        mListView.removeFooterView(mMoreLayout);
                    } else {
                        mListView.removeFooterView(mMoreLayout);
                    }
                } catch (JSONException e) {
                } catch (Exception e) {

                }
            }
        }
    };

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

        // Added with no data and as not selectable, so taps on the footer do not reach onItemClick
        // and every clicked position falls inside dlist.
        mListView.addFooterView(mMoreLayout, null, false);
    }

    /**
     * Fetches only when the last visible position is the last item, footer included. For example,
     * first 5 plus 6 visible equals a total of 11, so a fetch starts, while a total of 12 starts
     * none.
     */
    private void loadingData(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            Log.d(this.toString(), "开线程去下载网络数据");
            mLastItem = firstVisibleItem;
            // At most one fetch runs for the current load. Triggers during a fetch are dropped, but
            // mLastItem is already updated.
            if (mThread == null || !mThread.isAlive()) {
                // Captured now so the reply is tagged with the reload this fetch belongs to, even
                // if another reload happens while it runs.
                final int reload = reloads;
                mThread = new Thread() {
                    public void run() {
                        try {
                            JSONObject param = new JSONObject();
                            param.put("sRow", sRow);
                            // The end row is inclusive, so each request covers exactly PER_NUMS
                            // rows starting at sRow.
                            param.put("eRow", sRow + StaticParam.PER_NUMS - 1);
                            param.put("userid", StaticParam.USER_ID);
                            param.put("status", status);
                            // The reply travels in the message, with the load it was fetched for.
                            Message message = new Message();
                            message.obj = HttpComm.getData(method, param);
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

    @Override
    protected void onResume() {
        // Reloads only when rows are already shown, for example after coming back from a detail
        // screen. On the first resume the list is still empty, and the first fetch started by
        // scrolling is left to run.
        if (!dlist.isEmpty()) {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
