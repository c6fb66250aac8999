/*
 * Holds one meeting room booking: who booked it and for which department, which room, the date,
 * the start and end times, a reason, a flag and a refusal reason. The identity of a booking is its
 * int uid alone.
 */
package com.garbeno.jdzjj.bean;

/**
 * A meeting room booking.
 */
public class MeetingApprove {
	/**
	 * The only field used by equals and hashCode. It starts at 0 until set.
	 */
	private int uid;
	private String usedate;
	private String roomname;
	private String reason;
	/**
	 * Start and end times are plain text, so nothing here checks that a booking's times are
	 * ordered or that two bookings overlap.
	 */
	private String starttime;
	private String endtime;
	/**
	 * Held as a string. Its values are neither checked nor mapped to states in this class.
	 */
	private String flag;
	private String unreason;
	private String departname;
	private String realname;
	private String roomid;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsedate() {
		return usedate;
	}

	public void setUsedate(String usedate) {
		this.usedate = usedate;
	}

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUnreason() {
		return unreason;
	}

	public void setUnreason(String unreason) {
		this.unreason = unreason;
	}

	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	/**
	 * Two bookings are equal when their uids match, even if their room, date or times differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MeetingApprove)) {
			return false;
		}
		MeetingApprove o = (MeetingApprove) obj;
		return uid == o.uid;
	}

	/**
	 * Returns the uid itself as the hash, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return uid;
	}
}
