package com.garbeno.jdzjj.view.swipelistview;

/**
 * Callbacks of SwipeListView; override the ones needed.
 */
public class BaseSwipeListViewListener {

	/** A tap on the row at position. */
	public void onClickFrontView(int position) {
	}

	/** A tap on the revealed back of the row at position. */
	public void onClickBackView(int position) {
	}
}
