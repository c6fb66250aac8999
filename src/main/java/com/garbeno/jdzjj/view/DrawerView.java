/*
 * Builds the left sliding drawer for MainActivity and routes taps in it to other screens.
 * initSlidingMenu configures and attaches the SlidingMenu, sets its layout, then calls initView.
 * initView fills the header and channel list from StaticParam's user name, department, channel
 * list and unread counts. A header tap opens settings through onClick, and a row tap opens a
 * screen chosen by the row's label text. initView looks views up inside slidingMenu, so
 * initSlidingMenu must create it first.
 */
package com.garbeno.jdzjj.view;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.book.BookActivity;
import com.garbeno.jdzjj.activity.file.FileSearchActivity;
import com.garbeno.jdzjj.activity.mail.MailActivity;
import com.garbeno.jdzjj.activity.notice.NoticeActivity;
import com.garbeno.jdzjj.activity.schedule.ScheduleActivity;
import com.garbeno.jdzjj.activity.setting.MyFavoriteActivity;
import com.garbeno.jdzjj.activity.setting.SettingActivity;
import com.garbeno.jdzjj.adapter.ColumnListAdapter;
import com.garbeno.jdzjj.bean.ChannelItem;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.person.TXLPersonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧抽屉
 *
 */
public class DrawerView implements View.OnClickListener {
	public static final int CHANNELRESULT = 10;
	private final MainActivity activity;
	SlidingMenu slidingMenu;
	private RelativeLayout ab_rl;
	private TextView tv_name,tv_dw,tv_zw,tv_qh,tv_pz;
	private GridView gridview;
	private ListView listView;
	public ColumnListAdapter cAdapter;
	public List<String> cList = new ArrayList<String>();
	/**
	 * Built when the drawer object is created. Each child starts 0.1 × 500 ms = 50 ms after the
	 * previous one, in layout order.
	 */
	LayoutAnimationController controller = getGridLayoutAnim();
	
	public DrawerView(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 初始化左侧滑动抽屉
	 */
	public SlidingMenu initSlidingMenu() {
		slidingMenu = new SlidingMenu(activity);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Dragging the menu open only starts from the screen-edge margin, not from anywhere on the
		// content.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35F);
		// SLIDING_WINDOW slides the whole window, action bar included, rather than only the
		// content area.
		slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
		// setMenu must run before initView, whose findViewById calls search this menu layout.
		slidingMenu.setMenu(R.layout.left_drawer_fragment);
		slidingMenu.setSecondaryShadowDrawable(R.drawable.shadow);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			public void onOpened() {

			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				
			}
		});
		initView();
		return slidingMenu;
	}
	

	public void initView()
	{
		ab_rl=(RelativeLayout)slidingMenu.findViewById(R.id.ab_rl);
		ab_rl.setOnClickListener(this);
		tv_name=(TextView)slidingMenu.findViewById(R.id.tv_name);
		tv_dw=(TextView)slidingMenu.findViewById(R.id.tv_dw);
		// Header texts are read once here, so later changes to StaticParam.USER_NAME or DEPT_NAME
		// show only if initView runs again.
		tv_name.setText("欢 迎 你，"+StaticParam.USER_NAME);
		tv_dw.setText("单      位："+StaticParam.DEPT_NAME);
		listView=(ListView)slidingMenu.findViewById(R.id.lv_cd);
		listView.setDivider(null);
		List<ChannelItem> ciList=new ArrayList<ChannelItem>();
		// One ChannelItem per user channel, in StaticParam order. Each starts with an empty unread
		// label; only channels named exactly 公文处理, 通知公告 or 政务邮件 get a count from StaticParam.
		for(int i=0;i<StaticParam.USERCHANNElLIST.size();i++){
			ChannelItem ci=new ChannelItem();
			ci.setUnread("");
			if(StaticParam.USERCHANNElLIST.get(i).getName().equals("公文处理")){
				ci.setUnread(StaticParam.UNREAD_DOC);
			}else if(StaticParam.USERCHANNElLIST.get(i).getName().equals("通知公告")){
				ci.setUnread(StaticParam.UNREAD_NOTICE);
			}else if(StaticParam.USERCHANNElLIST.get(i).getName().equals("政务邮件")){
				ci.setUnread(StaticParam.UNREAD_MAIL);
			}
			ci.setName(StaticParam.USERCHANNElLIST.get(i).getName());
			ciList.add(ci);
		}
		cAdapter=new ColumnListAdapter(activity,ciList);
		listView.setAdapter(cAdapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				// Routing is by the label shown in the row's c_name view, not by position, so
				// reordering channels needs no change here. A label matching none of the branches
				// does nothing.
				TextView tv=(TextView)view.findViewById(R.id.c_name);	
				if(tv.getText().equals("内部短信")){
					Intent intent = new Intent();
					intent.setClass(activity,TXLPersonActivity.class);
					activity.startActivity(intent);
					// 内部短信 and 通讯录 both open TXLPersonActivity; the CHAT_STATE value, 1 here and 0
					// below, is the only difference between the two routes.
					StaticParam.CHAT_STATE=1;
				}
				else if(tv.getText().equals("政务期刊")){
					Intent intent = new Intent();
					intent.setClass(activity,BookActivity.class);
					activity.startActivity(intent);
					
				}
				else if(tv.getText().equals("公文查询")){
					Intent intent = new Intent();
					intent.setClass(activity,FileSearchActivity.class);
					activity.startActivity(intent);
				}
				else if(tv.getText().equals("通知公告")){
					Intent intent = new Intent();
					intent.setClass(activity,NoticeActivity.class);
					activity.startActivity(intent);
					
				}
				else if(tv.getText().equals("个人日程")){
					Intent intent = new Intent();
					intent.setClass(activity,ScheduleActivity.class);
					activity.startActivity(intent);
				}
				else if(tv.getText().equals("政务邮件")){
					Intent intent = new Intent();
					intent.setClass(activity,MailActivity.class);
					activity.startActivity(intent);
				}
				else if(tv.getText().equals("通讯录")){
					Intent intent = new Intent();
					intent.setClass(activity,TXLPersonActivity.class);
					activity.startActivity(intent);
					StaticParam.CHAT_STATE=0;
				}
				else if(tv.getText().equals("公文收藏")){
					Intent intent = new Intent();
					intent.setClass(activity,MyFavoriteActivity.class);
					activity.startActivity(intent);
				}
			}
						
		});
	}
	
	
	/**
	 * gridview加载动画
	 * */
	public static LayoutAnimationController getGridLayoutAnim() {
		Animation anim = new Rotate3dAnimation(90, 0, 0.5f, 0.5f, 0.5f, false);
		anim.setDuration(500);
		LayoutAnimationController controller = new LayoutAnimationController(
				anim, 0.1f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		return controller;
	}
	
	public static void upDateList() {
	}

	@Override
	public void onClick(View v) {
		// Only the header ab_rl is registered with this listener in initView, and its clicks open
		// SettingActivity.
		if(v.getId() == R.id.ab_rl){
			Intent intent = new Intent();
			intent.setClass(activity, SettingActivity.class);
			activity.startActivity(intent);
		}
	}
	
	
	
	
}
