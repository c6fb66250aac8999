// Stand-in for the SlidingMenu library: a left menu behind the activity's window content that slides in and out.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout menuFrame, contentFrame;
	private View content;
	private boolean showing, tracking;
	private int mode, touchMode, shadowWidth, behindOffset, secondaryShadowRes;
	private float fadeDegree, downX;
	private Drawable shadow;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		// The menu comes first, so findViewById finds the menu's views before the content's.
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.INVISIBLE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentFrame = new FrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// Only the left menu exists: kept only.
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getResources().getDrawable(resId, null);
		invalidate();
	}

	// The secondary shadow belongs to a right-hand menu, which this stand-in does not have: kept only.
	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowRes = resId;
	}

	// The offset is the part of the content that stays in sight while the menu is open.
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		openedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	// Moves the window's content into this view and puts this view in its place. A menu attached
	// earlier to the same window is taken out again, so repeated attaching does not nest menus.
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View child = decor.getChildAt(0);
		if (child instanceof SlidingMenu) {
			SlidingMenu old = (SlidingMenu) child;
			decor.removeView(old);
			child = old.content;
			old.contentFrame.removeView(child);
		} else {
			decor.removeView(child);
		}
		content = child;
		contentFrame.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		if (showing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		showing = true;
		menuFrame.setVisibility(View.VISIBLE);
		menuFrame.setAlpha(1f - fadeDegree);
		menuFrame.animate().alpha(1f).setDuration(250).start();
		contentFrame.animate().translationX(menuWidth()).setDuration(250).setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator a) {
				if (showing && openedListener != null)
					openedListener.onOpened();
			}
		}).start();
	}

	public void showContent() {
		showing = false;
		menuFrame.animate().alpha(1f - fadeDegree).setDuration(250).start();
		contentFrame.animate().translationX(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator a) {
				if (showing)
					return;
				menuFrame.setVisibility(View.INVISIBLE);
				if (closedListener != null)
					closedListener.onClosed();
			}
		}).start();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	protected void onMeasure(int widthSpec, int heightSpec) {
		menuFrame.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthSpec) - behindOffset);
		super.onMeasure(widthSpec, heightSpec);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (showing)
			contentFrame.setTranslationX(menuWidth());
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int x = (int) contentFrame.getTranslationX();
		if (shadow != null && x > 0) {
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
			shadow.draw(canvas);
		}
	}

	// Touch: while the menu is open a touch on the content closes it; while it is closed a drag to
	// the right that starts at the left margin opens it.
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			float margin = 48 * getResources().getDisplayMetrics().density;
			tracking = showing ? downX >= menuWidth() : touchMode == TOUCHMODE_MARGIN && downX < margin;
			return showing && tracking;
		case MotionEvent.ACTION_MOVE:
			return tracking && !showing && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return false;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking)
			return false;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && !showing
				&& ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			showMenu();
			tracking = false;
		} else if (action == MotionEvent.ACTION_UP && showing) {
			showContent();
			tracking = false;
		} else if (action == MotionEvent.ACTION_CANCEL) {
			tracking = false;
		}
		return true;
	}
}
