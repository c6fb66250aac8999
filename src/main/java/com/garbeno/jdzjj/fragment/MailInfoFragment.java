package com.garbeno.jdzjj.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.common.ExitApplication;

/** Text tab of MailInfoActivity: the mail's title, sender and time, and content. */
public class MailInfoFragment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.tab_mailinfo);
		Bundle b = getIntent().getExtras();
		String content = b.getString("content", "");
		((TextView) findViewById(R.id.tv_title)).setText(b.getString("title"));
		((TextView) findViewById(R.id.tv_sender)).setText(b.getString("sender_time"));
		// Mail bodies may be HTML (written on the web) or plain text (written in the app).
		((TextView) findViewById(R.id.tv_content)).setText(content.indexOf('<') >= 0 ? Html.fromHtml(content) : content);
	}
}
