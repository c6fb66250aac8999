/*
 * Shows the details of one meeting-room booking, read-only, from values passed in the launching
 * Intent's extras. onCreate registers the screen with ExitApplication, copies each extra into a
 * field, then calls initView and setBaseInfo in that order. initView binds the nine text views,
 * zeroes the scroll view's margins and makes the back button finish the screen. setBaseInfo writes
 * the fields into the views and turns the approval flag code into a status label.
 */
package com.garbeno.jdzjj.activity.meeting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.CarInfo;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;
import com.garbeno.jdzjj.common.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class ApproveMeetingInfoActivity extends Activity{
    //上下文
    private Context mContext;

    //返回按钮
    private ImageButton back_btn;

    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    private TextView tv_5;
    private TextView tv_6;
    private TextView tv_7;
    private TextView tv_8;
    private TextView tv_9;
    private ScrollView  sv_content;
    /**
     * Set once in onCreate from the Intent extras and only read afterwards, by setBaseInfo.
     */
    private String starttime;
    private String endtime;
    private String usedate;
    private String realname;
    private String flag;
    private String unreason;
    private String departname;
    private String roomname;
    private String reason;
    private int uid;

    //用车信息
    private CarInfo carInfo;

    private KProgressHUD hud;

    //返回的的data
    private List<LeaveInfoApprove> mData  = new ArrayList<LeaveInfoApprove>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws, so
        // this call has to stay ahead of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_approvemeetinginfo);
        // The launching Intent must carry extras, or getExtras returns null and the first read
        // throws; MeetingApproveActivity's row click supplies these keys whenever its status is
        // not "0".
        uid = getIntent().getExtras().getInt("uid");
        roomname = getIntent().getExtras().getString("roomname");
        departname = getIntent().getExtras().getString("departname");
        realname = getIntent().getExtras().getString("realname");
        starttime = getIntent().getExtras().getString("starttime");
        endtime = getIntent().getExtras().getString("endtime");
        reason = getIntent().getExtras().getString("reason");
        usedate = getIntent().getExtras().getString("usedate");
        flag = getIntent().getExtras().getString("flag");
        unreason = getIntent().getExtras().getString("unreason");
        mContext = this;
        initView();
        setBaseInfo();

    }
    private void initView(){
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);
        tv_6 = (TextView) findViewById(R.id.tv_6);
        tv_7 = (TextView) findViewById(R.id.tv_7);
        tv_8 = (TextView) findViewById(R.id.tv_8);
        tv_9 = (TextView) findViewById(R.id.tv_9);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        // The scroll view's layout params must be margin params for this cast; all four margins
        // are set to 0 before the params are applied again.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sv_content.getLayoutParams();
        params.setMargins(0,0,0,0);
        sv_content.setLayoutParams(params);
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void setBaseInfo(){
        tv_1.setText(roomname);
        tv_2.setText(realname);
        tv_3.setText(departname);
        tv_4.setText(reason);
        tv_5.setText(usedate);
        tv_6.setText(starttime);
        tv_7.setText(endtime);
        // flag must be non-null for equals; "0" shows pending, "1" agreed and "2" rejected, and
        // any other code leaves tv_8 with its layout text.
        if(flag.equals("0")){
            tv_8.setText("待批准");
        }else if(flag.equals("1")){
            tv_8.setText("同意");
        }else if(flag.equals("2")){
            tv_8.setText("不同意");
        }
        // The rejection reason is shown whatever the flag is, so it may be empty or null for
        // bookings that were not rejected.
        tv_9.setText(unreason);
    }


}
