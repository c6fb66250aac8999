package com.garbeno.jdzjj.activity.meeting;

import android.os.Bundle;

import com.garbeno.jdzjj.common.StaticParam;

/** One of my bookings, from MyMeetingActivity's extras; the booker is the user, shown as ApproveMeetingInfoActivity shows a booking. */
public class MeetingInfoActivity extends ApproveMeetingInfoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("realname", StaticParam.USER_NAME);
		getIntent().putExtra("departname", StaticParam.DEPT_NAME);
		super.onCreate(savedInstanceState);
	}
}
