package com.garbeno.jdzjj.bean;

/**
 * A row of the person check-lists: the name shown, and whether it may be unticked.
 */
public class ChoseItem {
	private String title;
	private boolean canRemove;

	public ChoseItem(String title, boolean canRemove) {
		this.title = title;
		this.canRemove = canRemove;
	}

	public String getTitle() {
		return title;
	}
}
