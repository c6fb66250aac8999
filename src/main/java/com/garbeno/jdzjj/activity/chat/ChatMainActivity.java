/*
 * Builds the chat section as a two-tab screen: tab "0" hosts RecentChatActivity and tab "1" hosts
 * ChatPersonActivity, each started by its intent inside the tab host. onCreate stores the live
 * instance in a static field, sets StaticParam.CHAT_STATE to 1, registers with ExitApplication and
 * then builds the tabs. The back button only finishes this screen.
 */
package com.garbeno.jdzjj.activity.chat;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.person.ChatPersonActivity;

public class ChatMainActivity extends TabActivity {

	ImageButton back_btn;
	TextView mTV;
	TabHost tabHost;
	private EditText searchEdit;

	public static ChatMainActivity instance=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features can only be requested before any
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance=this;
		StaticParam.CHAT_STATE = 1;
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_chatmain);

		back_btn=(ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initTabWidget();
	}

	/**
	 * tabwidget
	 */
	private void initTabWidget() {
		tabHost = getTabHost();

		setIndicator(0, "最近短信", new Intent(ChatMainActivity.this, RecentChatActivity.class));
		setIndicator(1, "联系人", new Intent(ChatMainActivity.this, ChatPersonActivity.class));

		// Tags are the index strings made in setIndicator, e.g. index 0 gives "0", so the screen
		// opens on the recent-chats tab.
		tabHost.setCurrentTabByTag("0");
	}

	/**
	 * 设置Tab样式
	 * 
	 * @param index
	 *            标签ID
	 * @param label
	 *            标签文字
	 * @param intent
	 *            标签跳转界面
	 */
	private void setIndicator(int index, String label, Intent intent) {
		// 给每一个选项卡单设置对应的布局视图
		View view = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.bar_tab_widget, null);
		TextView textview = (TextView) view.findViewById(R.id.bar_tv);
		textview.setText(label);
		String tag = String.valueOf(index);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(view).setContent(intent);
		tabHost.addTab(tabSpec);
	}

}
