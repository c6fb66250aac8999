package com.garbeno.jdzjj.view;

import android.app.Activity;

import com.garbeno.jdzjj.R;

/**
 * Mail folders menu: layoutSeclect1..5 = unread, read, sent, write, drafts, handled by MailActivity.OnclickTestListener.
 */
public class MailListPopupWindow extends DocInfoPopupWindow {
	public MailListPopupWindow(Activity context) {
		super(context, R.layout.maillist_popwindow);
	}
}
