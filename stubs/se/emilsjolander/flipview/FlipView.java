// Stand-in for the FlipView library: shows one page of a ListAdapter at a time and flips pages by swipe.
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {
	private ListAdapter adapter;
	private int current;
	private float downX, downY;
	private final DataSetObserver observer = new DataSetObserver() {
		public void onChanged() {
			show(current, 0);
		}

		public void onInvalidated() {
			show(current, 0);
		}
	};

	public FlipView(Context context) {
		super(context);
	}

	public FlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Shows page 0 of the adapter; a change the adapter notifies redraws the current page.
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		current = 0;
		show(0, 0);
	}

	// Pages outside the adapter's range are clamped to the first or last page.
	public void flipTo(int page) {
		int count = adapter == null ? 0 : adapter.getCount();
		page = Math.max(0, Math.min(page, count - 1));
		if (page != current)
			show(page, page - current);
	}

	private void show(int page, int direction) {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			current = 0;
			return;
		}
		current = Math.max(0, Math.min(page, count - 1));
		View v = adapter.getView(current, null, this);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (direction != 0) {
			v.setRotationX(direction > 0 ? -90 : 90);
			v.animate().rotationX(0).setDuration(250).start();
		}
	}

	// A swipe up or left turns to the next page, a swipe down or right to the previous one.
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(swipe(ev)) > slop();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float d = swipe(ev);
			if (Math.abs(d) > slop())
				flipTo(current + (d < 0 ? 1 : -1));
		}
		return true;
	}

	private float swipe(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		return Math.abs(dy) >= Math.abs(dx) ? dy : dx;
	}

	private int slop() {
		return ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
}
