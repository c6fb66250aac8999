package com.garbeno.jdzjj.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * List whose row taps go to a BaseSwipeListViewListener. Rows here have no back view, so none is
 * ever swiped open.
 */
public class SwipeListView extends ListView {
	private BaseSwipeListViewListener swipeListener;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeListener != null) {
					swipeListener.onClickFrontView(position - getHeaderViewsCount());
				}
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListener = listener;
	}

	/** Closes rows swiped open; with no back views there is none. */
	public void closeOpenedItems() {
	}
}
