package com.garbeno.jdzjj.activity.mail;

import android.os.Bundle;

/** A draft opened from the drafts folder: loaded with mailContent, edited, then sent or kept again. */
public class MailUnsendActivity extends MailAddActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		top_title.setText("草稿");
		mailid = getIntent().getStringExtra("mailid");
		loadMail(mailid, true);
	}
}
