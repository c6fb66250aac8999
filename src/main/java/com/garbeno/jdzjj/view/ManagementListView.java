/*
 * Keeps a header view, which is never added as a child, measured, laid out and drawn by hand over
 * the list. Each scroll callback and each layout pass hands the first visible flat position to
 * configureHeaderView. That method asks the adapter for the top row's state, lets the adapter fill
 * the header with a group, child and alpha, and moves the header up while it is being pushed.
 * dispatchDraw paints the header after the rows, and dispatchTouchEvent keeps for itself any
 * gesture that starts on the shown header.
 */
package com.garbeno.jdzjj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose top group header stays pinned while its children scroll and is pushed
 * up by the next group. Tapping the pinned header collapses that group.
 */
public class ManagementListView extends ExpandableListView implements AbsListView.OnScrollListener,
		ExpandableListView.OnGroupClickListener {
	/**
	 * Null when the adapter given to setAdapter does not implement PersonHeaderAdapter;
	 * configureHeaderView then returns at once and the header keeps whatever visibility it last
	 * had.
	 */
	private PersonHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set only in configureHeaderView; dispatchDraw and dispatchTouchEvent act on the header only
	 * while it is true.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;
	/**
	 * Whether the current gesture began on the shown header; it is set on each ACTION_DOWN while
	 * the header is visible.
	 */
	private boolean mDownInHeader;

	/**
	 * Supplies the pinned header. getPersonHeaderState answers 0 (no header), 1 (header shown)
	 * or 2 (header pushed up by the next group) for the row at the top.
	 */
	public interface PersonHeaderAdapter {
		int getPersonHeaderState(int groupPosition, int childPosition);

		void configurePersonHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	public ManagementListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		setOnGroupClickListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		if (view != null) {
			// measureChild in onMeasure reads the view's layout params, so a header without them
			// gets full width and wrap-content height.
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PersonHeaderAdapter ? (PersonHeaderAdapter) adapter : null;
	}

	/** Records 1 for a group that a tap opens and 0 for one it closes; the list then toggles it. */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (mAdapter != null) {
			mAdapter.setGroupClickStatus(groupPosition, isGroupExpanded(groupPosition) ? 0 : 1);
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured with the list's own specs,
			// and its size is kept for layout and hit tests.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// The state is checked again after every layout, so the header matches rows that
			// changed without a scroll, such as after a group expands.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// The header is drawn after the rows, so it covers whatever row is under it.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	private void configureHeaderView(int flatPosition) {
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null) {
			return;
		}
		// The child is -1 when the top row is a group row rather than a child row.
		long packed = getExpandableListPosition(flatPosition);
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		// A position that belongs to no group, with group -1, hides the header.
		if (group < 0 || group >= getExpandableListAdapter().getGroupCount()) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getPersonHeaderState(group, child)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configurePersonHeader(mHeaderView, group, child, 255);
			// The header is laid out again only when its top has moved, not on every scroll
			// callback.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			// With no rows laid out yet, the header keeps its previous visibility and position.
			if (first == null) {
				break;
			}
			int bottom = first.getBottom();
			// Example: the header is 60 px high and the first row's bottom is at 40, so y = -20
			// and the header slides 20 px up. A bottom at 60 or more gives y = 0.
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			// Fades with the push, e.g. 255 * (60 - 20) / 60 = 170. A zero height gives full
			// opacity instead of a division by zero.
			int alpha = mHeaderHeight == 0 ? 255 : 255 * (mHeaderHeight + y) / mHeaderHeight;
			mAdapter.configurePersonHeader(mHeaderView, group, child, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderVisible) {
			// The header's bottom moves up while it is pushed, so the touch area shrinks with it.
			boolean inHeader = ev.getX() <= mHeaderWidth && ev.getY() <= mHeaderView.getBottom();
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mDownInHeader = inHeader;
			}
			// Every event of a gesture that began on the header is consumed, even after the finger
			// leaves it, so the rows beneath never see that gesture.
			if (mDownInHeader) {
				if (ev.getAction() == MotionEvent.ACTION_UP && inHeader) {
					int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
					if (group >= 0) {
						// collapseGroup bypasses onGroupClick, so the closed status is recorded
						// here, and setSelectedGroup brings that group's row to the top.
						collapseGroup(group);
						mAdapter.setGroupClickStatus(group, 0);
						setSelectedGroup(group);
					}
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
