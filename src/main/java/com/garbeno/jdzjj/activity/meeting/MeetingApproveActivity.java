/*
 * Lists meeting-room bookings for an approver, filtered by a status picked from a drop-down popup,
 * and fetches them page by page as the user scrolls. initLoadData resets the paging state, empties
 * the list and attaches a loading footer. The list's scroll listener then calls loadingData, which
 * starts a background thread once the last row is on screen. That thread asks HttpComm for one
 * page and posts the reply to handler, which runs on the main thread, appends the rows to dlist
 * and moves sRow to the next page. dlist, sRow and status are shared by the handler, the loader
 * thread, the adapter and the row click, which opens one of two detail screens depending on the
 * status.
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.metting.MeetingApproveAdapter;
import com.garbeno.jdzjj.bean.MeetingApprove;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.LeavePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingApproveActivity extends Activity implements PopupWindow.OnDismissListener{

    //上下文
    private Context mContext;

    //标题
    private TextView top_title;
    //点击文字的布局
    private ImageButton top_text;
    /**
     * Empty-state text, shown by the handler only when the whole list is still empty after a
     * reply.
     */
    private TextView listViewNullText;

    //返回
    private ImageButton back_btn;

    // popwindow
    private LeavePopupWindow popupWindow;
    //状态码
    private String status = "0";

    /**
     * Counts the reloads. A page carries the count it was fetched under, and one fetched before
     * the last reload is dropped.
     */
    private int reloads;

    /**
     * The adapter's backing list. It is cleared in place and never replaced, so the adapter keeps
     * seeing it across reloads.
     */
    private List<MeetingApprove> dlist = new ArrayList<MeetingApprove>();
    /**
     * Remote method name passed to HttpComm.getData with each page query.
     */
    private String method = "getMeetExamine";

    private ListView mListView;
    //ListView的最后一个Item
    private int mLastItem = -1;
    //开始条数
    private int sRow = -1;
    private MeetingApproveAdapter mAdapter;
    //加载更多的布局
    private LinearLayout mMoreLayout;
    /**
     * Shared by the footer's progress bar and text, each sized to its own content.
     */
    private final LinearLayout.LayoutParams mLoadingLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    //处理消息
    private Thread mThread;
    /**
     * Created on the main thread by the field initializer, so the loader thread's messages are
     * handled there and can touch the views.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
                // The loader thread sends this with its reply; when it throws, the default. A page
                // fetched for the status shown before the last reload is dropped.
                case 1:			//成功
                    if (msg.arg1 != reloads) {
                        break;
                    }
                    // The object HttpComm.getData returned; a null reply only removes the footer
                    // and leaves the list as it was.
                    JSONObject jsonResult = (JSONObject) msg.obj;
                    try {
                        if (jsonResult != null) {
                            JSONObject jsonObject = null;
                            MeetingApprove oData;
                            //必须要使用rows关键字。
                            JSONArray infodata = jsonResult.getJSONArray("rows");
                            // getString and getInt throw when a row lacks a key, and the catches
                            // below do nothing with the exception, so processing stops at that row
                            // and the steps after the loop are skipped.
                            for(int i=0;i<infodata.length();i++){
                                jsonObject = infodata.getJSONObject(i);
                                oData = new MeetingApprove();
                                oData.setUsedate(jsonObject.getString("usedate"));
                                oData.setDepartname(jsonObject.getString("departname"));
                                oData.setUid(jsonObject.getInt("uid"));
                                oData.setRoomname(jsonObject.getString("roomname"));
                                oData.setReason(jsonObject.getString("reason"));
                                oData.setRealname(jsonObject.getString("realname"));
                                oData.setStarttime(jsonObject.getString("starttime"));
                                oData.setEndtime(jsonObject.getString("endtime"));
                                oData.setFlag(jsonObject.getString("flag"));
                                oData.setRoomid(jsonObject.getString("roomid"));
                                oData.setUnreason(jsonObject.getString("unreason"));
                                // Rows already in the list, as judged by MeetingApprove.equals,
                                // are not added twice.
                                if(!dlist.contains(oData))
                                dlist.add(oData);
                            }
                            mAdapter.notifyDataSetChanged();
                            mListView.setSelection(mLastItem);
                            //当没有可加载的数据时
                            if(dlist.size()<1){

                                listViewNullText.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }else{
                                // Paging moves on only when the list is non-empty: with PER_NUMS
                                // at 10, sRow goes from 1 to 11 after the first page, and it moves
                                // on even when this page added nothing to rows already shown.
                                sRow= sRow+ StaticParam.PER_NUMS;
                                listViewNullText.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            // The footer is taken off after each handled reply; only initLoadData
                            // attaches a new one.
                            mListView.removeFooterView(mMoreLayout);
                        } else {
                            mListView.removeFooterView(mMoreLayout);
                        }
                    } catch (JSONException e) {
                    }catch (Exception e){}
                    break;
                // Also reached with what 0, which the loader thread sends when it throws. This
                // branch does not compare the reload count, so a failure from an earlier status
                // still shows the toast and removes the footer.
                default:
                    Toast.makeText(mContext, "数据加载失败，请确保网络、服务正常！", Toast.LENGTH_LONG).show();
                    Log.e("", "数据加载失败，请确保网络、服务正常！");
                    mListView.removeFooterView(mMoreLayout);
                    break;
            }
        }
    };

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        // initView must run before initUI: initView binds the empty-state text before initListView
        // calls initLoadData, which uses it.
        this.setContentView(R.layout.activity_leaveapprove);
        mContext = this;
        initView();
        initUI();
    }

    private void initView(){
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
            public void onClick(View view) {
                OnPopwindow();
            }
        });
        initListView();
    }
    /**
     * 初始化界面控件
     */
    private void initUI() {
        // The popup's dismiss callback comes back to onDismiss in this activity.
        popupWindow = new LeavePopupWindow(this, false);
        popupWindow.setOnDismissListener(this);
    }
    /**
     * popwindow显示
     */
    private void OnPopwindow() {
        if (popupWindow == null) {
            return;
        }
        // The popup opens below top_text, shifted 10 pixels right, with the AnimationPreview
        // style.
        int[] location = new int[2];
        View v = findViewById(R.id.top_text);
        if (v != null) {
            v.getLocationOnScreen(location);
        }
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAsDropDown(v, 10, 0);
    }

    /**
     * 为弹出窗口实现监听类
     */
    public void OnclickTestListener(View view) {
        // Each of the first three choices sets the title and the status code sent to the server.
        // The fourth opens MyMeetingActivity and keeps the current status, and every choice still
        // reloads the list below.
        switch (view.getId()) {
            case R.id.layoutSeclect1:
                top_title.setText("待审批");
                status = "0";
                break;
            case R.id.layoutSeclect2:
                top_title.setText("已通过");
                status = "1";
                break;
            case R.id.layoutSeclect3:
                top_title.setText("已驳回");
                status = "2";
                break;
            case R.id.layoutSeclect4:
                startActivity(new Intent(mContext, MyMeetingActivity.class));
                break;

            default:
                break;
        }
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // Nothing is fetched here: the list is reset and the fetch starts when the scroll listener
        // sees the footer on screen.
        initLoadData();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
    @Override
    public void onDismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 初始化listview且响应点击
     */
    private void initListView(){
        mListView = (ListView) findViewById(R.id.listView_doc);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // position indexes dlist directly: there is no header, and the footer, added after
                // the rows, cannot be selected.
                if("0".equals(status)){
                    intent.putExtra("uid",dlist.get(position).getUid());
                    intent.putExtra("roomname",dlist.get(position).getRoomname());
                    intent.putExtra("realname",dlist.get(position).getRealname());
                    intent.putExtra("reason",dlist.get(position).getReason());
                    intent.putExtra("starttime",dlist.get(position).getStarttime());
                    intent.putExtra("endtime",dlist.get(position).getEndtime());
                    intent.putExtra("usedate",dlist.get(position).getUsedate());
                    intent.putExtra("departname",dlist.get(position).getDepartname());
                    intent.putExtra("flag",dlist.get(position).getFlag());
                    intent.putExtra("roomid",dlist.get(position).getRoomid());
                    // Pending bookings go to the approval screen with the room id, without the
                    // rejection reason.
                    intent.setClass(mContext, MeetingApproveInfoActivity.class);
                } else{
                    intent.putExtra("uid",dlist.get(position).getUid());
                    intent.putExtra("roomname",dlist.get(position).getRoomname());
                    intent.putExtra("realname",dlist.get(position).getRealname());
                    intent.putExtra("reason",dlist.get(position).getReason());
                    intent.putExtra("starttime",dlist.get(position).getStarttime());
                    intent.putExtra("endtime",dlist.get(position).getEndtime());
                    intent.putExtra("usedate",dlist.get(position).getUsedate());
                    intent.putExtra("departname",dlist.get(position).getDepartname());
                    intent.putExtra("flag",dlist.get(position).getFlag());
                    intent.putExtra("unreason",dlist.get(position).getUnreason());
                    // Decided bookings go to the read-only detail screen with the rejection
                    // reason, without the room id.
                    intent.setClass(mContext, ApproveMeetingInfoActivity.class);
                }
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Right after initLoadData the list holds only the footer: firstVisibleItem 0,
                // visibleItemCount 1, totalItemCount 1. mLastItem is -1 and sRow is 1, so
                // loadingData runs and, as 0 + 1 == 1, fetches the first page.
                if(mLastItem != firstVisibleItem && sRow != -1){
                    loadingData(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        initLoadData();
    }
    /**
     *初始化查询信息
     */
    private void initLoadData(){
        // Both fields are reset so the next scroll callback passes the check in onScroll and the
        // first page starts at row 1.
        mLastItem = -1;
        sRow = 1;
        // A fetch still running is for the old status: it is forgotten, so this load fetches at
        // once, and its reply is dropped.
        mThread = null;
        reloads++;
        listViewNullText.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);

        // The adapter is created only once; on later reloads the old footer is taken off and a
        // fresh one is attached in its place.
        if (mAdapter == null){
            //加载跟随listview底部的布局
            initMoreLayout();
            mAdapter = new MeetingApproveAdapter(this, dlist);
            mListView.setAdapter(mAdapter);
        }	else{
            //刷新
            mListView.removeFooterView(mMoreLayout);
            initMoreLayout();
        }

        // Clearing and notifying leave only the loading footer in the list, which is what makes
        // the scroll listener fetch the first page.
        dlist.clear();
        mAdapter.notifyDataSetChanged();
        mListView.setSelection(1);
    }

    /**
     * 加载页脚布局,当正在加载的时候跟随布局显示.
     */
    private void initMoreLayout()
    {
        // A new footer is built on each call, and mMoreLayout always refers to the newest, so
        // removeFooterView takes off the one currently attached.
        mMoreLayout = new LinearLayout(mContext);
        mMoreLayout.setMinimumHeight(60);
        mMoreLayout.setGravity(Gravity.CENTER);
        mMoreLayout.setOrientation(LinearLayout.VERTICAL);

        //进度
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setPadding(0, 0, 15, 0);

        mMoreLayout.addView(progressBar, mLoadingLayoutParams);

        //文字

        TextView loadingText = new TextView(mContext);
        loadingText.setText("载入中...");
        mMoreLayout.addView(loadingText, mLoadingLayoutParams);

        // false makes the footer unselectable, so taps on it are not treated as row clicks.
        mListView.addFooterView(mMoreLayout, null, false);
    }

    /**
     * 加载更多数据
     *
     * @param absListView
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    private void loadingData(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        // True when the last adapter row, the footer included, is on screen: with 10 rows plus the
        // footer, first visible 5 and 6 visible gives 5 + 6 == 11.
        if (firstVisibleItem + visibleItemCount == totalItemCount){
            Log.d(toString(), "开线程去下载网络数据");

            //标记正在加载的标志
            mLastItem = firstVisibleItem;

            // At most one loader thread runs for the current load. A scroll to the end during a
            // running load is ignored, though mLastItem is still updated.
            if (mThread == null || !mThread.isAlive())
            {
                // The reload count is captured when the thread is made, so the handler can drop
                // its reply if the user changes status before it arrives.
                final int reload = reloads;
                //创建并开启新线程
                mThread = new Thread()
                {
                    @Override
                    public void run() {
                        JSONObject object;
                        try
                        {
                            //查询条件
                            object = new JSONObject();
                            // sRow and status are read when the thread runs, not when it is
                            // created; with sRow 1 and PER_NUMS 10 the query asks for rows 1 to
                            // 10.
                            object.put("sRow", sRow);
                            object.put("eRow", (sRow + StaticParam.PER_NUMS - 1));
                            object.put("userid", StaticParam.USER_ID);
                            object.put("flag",status);
                            Message message = new Message();
                            // Blocking network call, made on this thread because the main thread
                            // must not wait for it.
                            message.obj = HttpComm.getData(method, object);
                            message.what = 1;
                            message.arg1 = reload;
                            handler.sendMessage(message);

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(0);
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    protected void onResume(){
        // Skipped on the first resume after onCreate, since dlist is still empty then; on a later
        // return with rows shown, the list is fetched again from row 1 for the current status.
        if(!dlist.isEmpty())
        {
            initLoadData();
            mAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

}
