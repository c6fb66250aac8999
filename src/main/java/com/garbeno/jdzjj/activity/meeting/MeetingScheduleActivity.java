/*
 * Shows a month calendar of meeting bookings and the meetings of a tapped day. Opening the screen,
 * each month change and each later return to it start a background fetch through HttpComm for the
 * shown year and month. The reply reaches mHandler on the main thread, which refills dayList (days
 * with meetings) and recordMap (day number to meeting text) and redraws the calendar. Each fetch
 * is tagged with the reloads counter so only the newest reply is applied, and onItemClick reads
 * recordMap for the tapped day.
 */
package com.garbeno.jdzjj.activity.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.HttpComm;
import com.garbeno.jdzjj.view.MyCalenderView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingScheduleActivity extends Activity implements
        MyCalenderView.ItemClickListener, MyCalenderView.ViewFactory {
    private MyCalenderView myCalenderView1;
    /**
     * Counts the fetches. A month's reply carries the count it was fetched under, and one fetched
     * before the last is dropped.
     */
    private int reloads;

    /**
     * Created right after the first fetch starts; that is early enough because mHandler cannot run
     * on the main thread before onCreate returns.
     */
    private Map<DateTime, Integer> myData;

    /**
     * Day numbers as strings, such as "7", handed to the calendar view on each redraw and month
     * change.
     */
    private List<String> dayList = new ArrayList<String>();

    private TextView tvCalTitle;

    private ImageButton back_btn;
    private TextView tv_record, tv_add;
    /**
     * Counts resumes so the first onResume, which directly follows the fetch in onCreate, does not
     * fetch a second time.
     */
    private int flag = 1;
    /**
     * Keys are day-of-month numbers without a leading zero, matching String.valueOf(day) in
     * onItemClick.
     */
    private  Map<String,String> recordMap = new HashMap<String,String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_meetingschedule);
        myCalenderView1 = (MyCalenderView) findViewById(R.id.myCalenderView1);
        myCalenderView1.setOnItemClickListener(this);
        myCalenderView1.setViewFactory(this);
        tvCalTitle = (TextView) findViewById(R.id.tvCalTitle);
        tv_record = (TextView) findViewById(R.id.tv_record);

        // Done before the fetch; both read the calendar view's current year and month.
        updateTvCal();

        tv_add = (TextView)findViewById(R.id.tv_add);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                if ("部门主管".equals(StaticParam.USER_ROLE)||"局领导".equals(StaticParam.USER_ROLE)||"镇领导".equals(StaticParam.USER_ROLE)) {// 部门主管或领导
                    intent.setClass(MeetingScheduleActivity.this, SaveMeetingActivity.class);
                } else {// 普通职工
                    intent.setClass(MeetingScheduleActivity.this, SaveMeetingActivity.class);
                }
                startActivity(intent);
            }
        });

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MeetingScheduleActivity.this.finish();
            }
        });
        initData();
        myData = new HashMap<DateTime, Integer>();

    }

    private void initData() {

        // The network call runs off the main thread; its result goes to the handler in message 1.
        // On an exception no message is sent and the old data stays shown.
        reloads++;
        // Copied into a final local so the thread tags its reply with the count at start, not with
        // later increments.
        final int reload = reloads;
        new Thread() {
            public void run() {
                try {
                    JSONObject param = new JSONObject();
                    // Single-digit months are zero-padded: month 3 gives "03", month 11 stays
                    // "11", so the date sent is the year, a dash and two month digits.
                    int month = myCalenderView1.getMonth();
                    String monthText = "";
                    if (month < 10) {
                        monthText = "0" + String.valueOf(month);

                    } else {
                        monthText = String.valueOf(month);
                    }

                    param.put("date", String.valueOf(myCalenderView1.getYear()) + "-" + monthText);
                    Message message = new Message();
                    // getData blocks this worker thread; its result is cast to JSONObject in
                    // handleMessage.
                    message.obj = HttpComm.getData("getMeetCalendar", param);
                    message.what = 1;
                    message.arg1 = reload;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void getTestData(View v) {
        myData.clear();
        Random r = new Random(System.currentTimeMillis());
        DateTime today = DateTime.forDateOnly(2013, 11, 2);
        for (int i = 0; i < 40; i++) {
            myData.put(today.plusDays(i), Color.rgb(r.nextInt(255),
                    r.nextInt(255), r.nextInt(255)));
        }
        // Redrawing with dayList is what shows the days just loaded, which is why the handler
        // calls this method after each reply.
        myCalenderView1.reflashCalendar(dayList);
    }

    public void goPervMonth(View v) {
        // The view moves first so that the title and the fetch both pick up the new year and
        // month.
        myCalenderView1.pervMonth(dayList);
        updateTvCal();
        initData();
    }

    public void goNextMonth(View v) {
        myCalenderView1.nextMonth(dayList);
        updateTvCal();
        initData();
    }

    public void updateTvCal() {
        tvCalTitle.setText(myCalenderView1.getYear() + "年" + myCalenderView1.getMonth() + "月");
    }

    @Override
    public void onItemClick(int year, int month, int day, boolean isInCurrentMonth) {

        // recordMap only holds the fetched month keyed by bare day number, so a tapped day from a
        // neighbouring month always shows the placeholder.
        if (isInCurrentMonth) {
            String text = recordMap.get(String.valueOf(day));
            if (text != null) {
                tv_record.setText(text);
            } else {
                tv_record.setText("暂无会议安排");
            }
        } else {
            tv_record.setText("暂无会议安排");
        }

    }

    @Override
    public View getCellView(Context context, int year, int month, int day,
                            boolean isInCurrentMonth, boolean isSelected) {
        TextView tv = myCalenderView1.getDefaultCellView(year,
                month, day, isInCurrentMonth, isSelected);
        Integer i = myData.get(DateTime.forDateOnly(year, month, day));
        return tv;
    }

    /**
     * Created during activity construction on the main thread, so the default constructor binds it
     * to the main looper and handleMessage may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing is shown once the screen is closing, nor the reply of a month left since.
            if (isFinishing() || msg.arg1 != reloads) {
                return;
            }
            JSONObject jsonResult = (JSONObject) msg.obj;
            switch (msg.what) {
                case 1:
                    try {

                        if (jsonResult != null && jsonResult.getInt("errorCode") == 0) {
                            Log.i("返回字段--------", jsonResult.toString());
                            // Both collections are cleared before refilling so days from the
                            // previous month do not linger; tv_record is reset because the earlier
                            // selection no longer applies.
                            recordMap.clear();
                            dayList.clear();
                            JSONArray ja = jsonResult.getJSONArray("result");
                            tv_record.setText("暂无会议安排");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject perRow = ja.getJSONObject(i);
                                // A date such as "yyyy-MM-dd" splits into three parts; the third,
                                // like "07", parses to 7 and is stored as the key "7".
                                String[] dateParts = perRow.getString("date").split("-");
                                int day = Integer.parseInt(dateParts[2]);
                                dayList.add(String.valueOf(day));
                                recordMap.put(String.valueOf(day), perRow.getString("content"));
                                JSONArray jc = perRow.getJSONArray("content");
                                String temp_content = "";
                                System.out.println(jc.get(0));
                                // Each entry is prefixed with a newline, so ["A","B"] becomes
                                // "\nA\nB"; this joined text replaces the raw value stored above.
                                for (int j=0;j<jc.length();j++){
                                      temp_content = temp_content +"\n" + jc.get(j);
                                }
                                recordMap.put(String.valueOf(day),temp_content);
                             }

                        } else {
                            // On an error code or a null reply the maps keep their previous
                            // contents and only this dialog appears.
                            new AlertDialog.Builder(MeetingScheduleActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                        // Runs after both success and error, so the calendar is redrawn from
                        // whatever dayList now holds.
                        getTestData(null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (jsonResult != null) {
                            jsonResult.getInt("errorCode");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        // Skips the first resume right after onCreate; later resumes, such as coming back from
        // SaveMeetingActivity, refetch the shown month.
        if (flag != 1) {
            initData();
        }
        flag++;
        super.onResume();
    }
}
