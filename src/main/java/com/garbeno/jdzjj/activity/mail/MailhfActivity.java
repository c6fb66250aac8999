package com.garbeno.jdzjj.activity.mail;

import android.os.Bundle;
import android.view.View;

/** Reply: a mail to the sender of the open mail (sender_portid / sender_name). */
public class MailhfActivity extends MailAddActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		top_title.setText("回复邮件");
		addReceivers(getIntent().getStringExtra("sender_portid"), getIntent().getStringExtra("sender_name"));
		btn_receiver.setVisibility(View.GONE);
	}
}
