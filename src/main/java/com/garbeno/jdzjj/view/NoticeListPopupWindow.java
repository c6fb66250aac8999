package com.garbeno.jdzjj.view;

import android.app.Activity;

import com.garbeno.jdzjj.R;

/**
 * Menu of the list screens: layoutSeclect1 (to read) and layoutSeclect2 (read), handled by the activity's OnclickTestListener.
 */
public class NoticeListPopupWindow extends DocInfoPopupWindow {
	public NoticeListPopupWindow(Activity context) {
		super(context, R.layout.noticelist_popwindow);
	}
}
