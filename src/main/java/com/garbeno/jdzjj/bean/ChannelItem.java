package com.garbeno.jdzjj.bean;

/**
 * A menu entry (channel) with its unread count.
 */
public class ChannelItem {
	private String name;
	private String unread;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
}
