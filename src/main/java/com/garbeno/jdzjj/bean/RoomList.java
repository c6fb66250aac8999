package com.garbeno.jdzjj.bean;

/**
 * A meeting room (filled by Gson).
 */
public class RoomList {
	private String id;
	private String roomname;

	public String getId() {
		return id;
	}

	public String getRoomname() {
		return roomname;
	}
}
