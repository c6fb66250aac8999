/*
 * Shows a month calendar of the user's schedule. A background thread asks the "schedule" service
 * for the displayed year and month. The handler turns the reply into a list of marked day numbers
 * and a map from day number to the joined entry text. The calendar is redrawn from that list, and
 * a tapped day of the shown month looks up its text in the map. Each request increments reloads
 * and tags its reply with that value in arg1, so only the newest request's reply is applied.
 */
package com.garbeno.jdzjj.activity.schedule;

import android.annotation.SuppressLint;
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

/**
 * @说明：日程安排
 */
public class ScheduleActivity extends Activity implements MyCalenderView.ItemClickListener,MyCalenderView.ViewFactory{
	
	private MyCalenderView myCalenderView1;
	private TextView tvCalTitle;
	private TextView tv_add;
	private ImageButton back_btn;
	/**
	 * Day numbers without leading zeros, such as "5", filled by the handler and handed to the
	 * calendar for marking.
	 */
	private List<String> dayList=new ArrayList<String>();
	/**
	 * Incremented by every initData call; the handler compares msg.arg1 against it.
	 */
	private int reloads;
	/**
	 * Counts onResume calls; the value 1 marks the first resume, which follows onCreate's own
	 * request.
	 */
	private int flag=1;
	/**
	 * Keys match the dayList entries; each value holds that day's contents, each one preceded by a
	 * newline.
	 */
	private Map<String,String> recordMap = new HashMap<String,String>();
	private TextView tv_record;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            JSONObject jsonResult = (JSONObject) msg.obj;
            // A reply for a month left since, or for a closed screen, is dropped.
            if (isFinishing() || msg.arg1 != reloads)
            {
                return;
            }
            switch (msg.what)
            {
                case 1:
                    try
                    {
                        // Both collections are emptied whatever the reply, so days from the
                        // previously shown month do not stay marked.
                        recordMap.clear();
                        dayList.clear();
                        // A null reply or a nonzero errorCode shows the load-failure dialog, and
                        // the calendar is still redrawn from the now empty list.
                        if (jsonResult != null && jsonResult.getInt("errorCode")==0)
                        {
                        	Log.i("返回字段--------", jsonResult.toString());
                        	JSONArray ja = jsonResult.getJSONArray("result");
                        	for(int i=0;i<ja.length();i++)
                        	{
                        		JSONObject perRow = ja.getJSONObject(i);
                        		// The day is the third dash-separated part of "date", so
                        		// "2013-11-05" gives 5, matching the int day that onItemClick
                        		// receives.
                        		int day = Integer.parseInt(perRow.getString("date").split("-")[2]);
                        		dayList.add(String.valueOf(day));
                        		JSONArray jc = perRow.getJSONArray("content");
                        		String temp_content = "";
                        		System.out.println(jc.get(0));
                        		// Entries of one day are joined, so "A" and "B" become "\nA\nB".
                        		for(int j=0;j<jc.length();j++)
                        		{
                        			temp_content += "\n"+jc.getJSONObject(j).getString("content");
                        		}
                        		recordMap.put(String.valueOf(day), temp_content);
                        		
                        	}
                           
                        }
                        else
                        {
                        	new AlertDialog.Builder(ScheduleActivity.this).setMessage("信息详情加载失败，请确保网络、服务正常！").show();
                        }
                        // Runs after both the success and the failure branch, but is skipped when
                        // a JSONException is thrown partway through parsing.
                        getTestData(null);
                    }catch(JSONException e){
                    	e.printStackTrace();
                    }
                    break;
                    
                // initData only ever sends what = 1, so this case is not reached from this
                // screen's requests.
                case 2:
                    try
                    {
                        if (jsonResult != null)
                        {
                        	jsonResult.getInt("errorCode");
                        }
                    }catch(JSONException e){
                    	e.printStackTrace();
                    }
                    break;
                
            }
            super.handleMessage(msg);
        }
    };  
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_schedule);
		// The listener and factory are set before updateTvCal and initData, which read this view's
		// year and month.
		myCalenderView1 = (MyCalenderView) findViewById(R.id.myCalenderView1);
		myCalenderView1.setOnItemClickListener(this);
		myCalenderView1.setViewFactory(this);
		
		tvCalTitle = (TextView) findViewById(R.id.tvCalTitle);
		tv_record = (TextView) findViewById(R.id.tv_record);
		updateTvCal();
		
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0){
				Intent intent = new Intent();
				intent.setClass(ScheduleActivity.this, ScheduleAddActivity.class);
				startActivity(intent);
			}
		});
		
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initData();
		// The handler cannot run until onCreate returns on the main thread, so myData exists
		// before getTestData clears it.
		myData = new HashMap<DateTime, Integer>();
	}
	
	private void initData() {
		reloads++;
		// The local copy keeps the counter value from the start of this request, even if a later
		// month switch increments reloads before the reply arrives.
		final int reload = reloads;
		new Thread(){
			@SuppressWarnings("static-access")
			public void run(){
    			try {
        			JSONObject param = new JSONObject();
        			param.put("userid", StaticParam.USER_ID);
        			// The month is zero-padded, so March is sent as "03" and the date parameter
        			// reads like "2013-03".
        			int month = myCalenderView1.getMonth();
        			String s;
        			if(month<10)
        				s="0"+String.valueOf(month);
        			else
        				s=String.valueOf(month);
        			param.put("date", String.valueOf(myCalenderView1.getYear()) + "-"+s);
        			// The request runs off the main thread; the reply travels in message 1, tagged
        			// with the reload it was started under, to mHandler.
        			// UI消息
        			Message localMessage = new Message();
        			localMessage.obj = HttpComm.getData("schedule", param);
        			localMessage.what = 1;
        			localMessage.arg1 = reload;
        			// If any exception is thrown above, no message is sent and the marks already
        			// shown stay in place.
        			mHandler.sendMessage(localMessage);
    			} catch (Exception localException) {
    				localException.printStackTrace();
    			}
    		}
		}.start();
	}
	private Map<DateTime, Integer> myData;
	/**
	 * 数据加载后，刷新日历显示
	 * @param v
	 */
	public void getTestData(View v){
		myData.clear();
		Random r = new Random(System.currentTimeMillis());
		DateTime today = DateTime.forDateOnly(2013, 11, 2);
		for (int i = 0; i < 40; i++) {
			myData.put(today.plusDays(i), Color.rgb(r.nextInt(255), r.nextInt(255), r.nextInt(255)));
		}
		myCalenderView1.reflashCalendar(dayList);
	}
	
	/**
	 * 按钮：上一个月
	 * @param v (每个月切换，dayList里面都会存放每天的时间,重新请求数据)
	 */
	public void goPervMonth(View v){
		// The view changes month first, so the title and the new request both see the new month.
		myCalenderView1.pervMonth(dayList);
		updateTvCal();
		initData();
	}
	/**
	 * 按钮：下一个月 (每个月切换，dayList里面都会存放每天的时间，重新请求数据)
	 * @param v
	 */
	public void goNextMonth(View v){
		myCalenderView1.nextMonth(dayList);
		updateTvCal();
		initData();
	}
	
	/**
	 * 更新标题
	 */
	public void updateTvCal(){
		// The title reads like "2013年11月", with the month shown without padding.
		tvCalTitle.setText(myCalenderView1.getYear() + "年" + (myCalenderView1.getMonth()) + "月");
	}
	
	
	/**
	 * 每个日期的点击事件,点击之后显示该天的日程 (isInCurrentMonth表示该日期是否属于当前显示的月份)
	 */
	@Override
	public void onItemClick(int year, int month, int day, boolean isInCurrentMonth) {
		// Days from adjacent months never reach the map lookup, because recordMap only holds day
		// numbers of the requested month.
		if(isInCurrentMonth)
		{
			String text = recordMap.get(String.valueOf(day));
			if(text!=null)
			{
				tv_record.setText(text);
			}else{
				tv_record.setText("暂无日程安排");
			}
		}else{
			tv_record.setText("暂无日程安排");
		}
	}
	
	/**
	 * 生成每个日期的单元格视图
	 */
	@Override
	public View getCellView(final Context context, int year, int month, int day, boolean isInCurrentMonth, boolean isSelected) {
		// Every cell uses the view's default look; marks come from the day list given to
		// reflashCalendar.
		TextView tv = myCalenderView1.getDefaultCellView(year, month, day, isInCurrentMonth, isSelected);
		return tv;
	}
	
	  @Override
		protected void onResume()
	  {
		  // The first resume follows onCreate, which has already sent a request; later resumes,
		  // such as returning from ScheduleAddActivity, reload so a newly added entry shows up.
		  if(flag!=1)
		  {
			  initData();
		  }
		  flag++;
		  super.onResume();
	  }
}
