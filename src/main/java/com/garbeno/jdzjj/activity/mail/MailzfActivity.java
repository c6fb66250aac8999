package com.garbeno.jdzjj.activity.mail;

import android.os.Bundle;

/** Forward: the open mail's title and content, sent to newly picked recipients. */
public class MailzfActivity extends MailAddActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		top_title.setText("转发邮件");
		loadMail(getIntent().getStringExtra("mailid"), false);
	}
}
