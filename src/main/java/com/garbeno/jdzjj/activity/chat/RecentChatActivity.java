/*
 * Shows recent conversations from the cursor held by RecentChatAdapter in a swipeable list and
 * keeps that list current. The cursor is requeried on each resume. While the screen is in the
 * foreground it is also requeried whenever ChatProvider reports a change under its CONTENT_URI;
 * the observer is added in onResume and removed in onPause. Tapping a row's front view opens
 * ChatActivity for the account in that row's jid, and tapping its back view closes any swiped-open
 * rows.
 */
package com.garbeno.jdzjj.activity.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.system.FragmentCallBack;
import com.garbeno.jdzjj.adapter.RecentChatAdapter;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.db.ChatProvider;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.L;
import com.garbeno.jdzjj.view.swipelistview.BaseSwipeListViewListener;
import com.garbeno.jdzjj.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent chat screen that shows the recent chats.
 * 
 */
public class RecentChatActivity extends Activity implements View.OnClickListener {

	private ContentResolver mContentResolver;
	private Handler mainHandler = new Handler();
	private FragmentCallBack mFragmentCallBack;

	private ContentObserver mChatObserver = new ChatObserver();

	private SwipeListView mSwipeListView;
	private RecentChatAdapter mRecentChatAdapter;

	BaseSwipeListViewListener mSwipeListViewListener = new BaseSwipeListViewListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClickFrontView(int position) {
			Cursor clickCursor = mRecentChatAdapter.getCursor();
			clickCursor.moveToPosition(position);
			// The account is the part of the jid before the first "@", e.g. "alice@host" gives
			// "alice"; a jid with no "@" is used whole.
			String jid = clickCursor.getString(clickCursor.getColumnIndex("jid"));
			String account = jid.split("@")[0];
			// Rows for this one fixed account do nothing when tapped.
			if (account.equals("江都住建局移动办公")) {}else{
				List<PersonDao> list = new ArrayList<PersonDao>();
				DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
				SQLiteDatabase db = helper.getReadableDatabase();
				// The pID and display name passed on come from the first person row matching the
				// account; without one, the chat opens by the account, which is also its name.
				list = helper.queryPersonPid(db, account);
				Intent intent = new Intent();
				intent.setClass(RecentChatActivity.this, ChatActivity.class);
				intent.putExtra("pID", list.isEmpty() ? null : list.get(0).getpID());
				intent.putExtra("name", list.isEmpty() ? account : list.get(0).getUserName());
				intent.putExtra("account", account);
				startActivity(intent);
			}

		}

		@Override
		public void onClickBackView(int position) {
			mSwipeListView.closeOpenedItems();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentResolver = getContentResolver();
		mRecentChatAdapter = new RecentChatAdapter(this);
		setContentView(R.layout.recent_chat_fragment);
		
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Requery first, because changes made while paused were not observed; passing true also
		// reports changes to URIs below CONTENT_URI.
		mRecentChatAdapter.requery();
		mContentResolver.registerContentObserver(ChatProvider.CONTENT_URI, true, mChatObserver);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the observer is never registered twice and
		// gets no calls while the screen is in the background.
		mContentResolver.unregisterContentObserver(mChatObserver);
	}
	
	private void initView() {
		mSwipeListView = (SwipeListView) findViewById(R.id.recent_listview);
		mSwipeListView.setEmptyView(findViewById(R.id.recent_empty));
		mSwipeListView.setAdapter(mRecentChatAdapter);
		mSwipeListView.setSwipeListViewListener(mSwipeListViewListener);
	}

	private class ChatObserver extends ContentObserver {

		public ChatObserver() {
			// Passing mainHandler delivers change notifications through that handler, on the
			// looper of the thread that built the activity, so the adapter is requeried there.
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateRoster();
			L.i("devuser", "selfChange" + selfChange);
		}

	}

	public void updateRoster() {

		mRecentChatAdapter.requery();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}


}
