package com.garbeno.jdzjj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.garbeno.jdzjj.R;

/**
 * Document menu: layoutSeclect1..3 switch DocumentInfoActivity to its details, flow and attachment tabs.
 */
public class DocInfoPopupWindow extends PopupWindow {
	private View mRootView;

	public DocInfoPopupWindow(Activity context) {
		this(context, R.layout.docinfo_popwindow);
	}

	/** The same menu window around another layout of rows. */
	protected DocInfoPopupWindow(Activity context, int layout) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the activity's context, so the rows' android:onClick reaches the activity.
		mRootView = inflater.inflate(layout, null);
		this.setContentView(mRootView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setTouchable(true);
		// Outside taps and the back key dismiss it; older platforms need the background for that.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		this.update();
		this.getContentView().setFocusableInTouchMode(true);
		this.getContentView().setFocusable(true);
		this.setAnimationStyle(R.style.AnimationPreview);
	}
}
