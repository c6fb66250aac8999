/*
 * Holds one row of the user's own requests: an int id, a date, a creation time, a reason and a
 * state, all as text apart from the id.
 */
package com.garbeno.jdzjj.bean;

/**
 * A row of my requests (leave, travel, meal, supplies, car).
 */
public class Leave {
	private int id;
	private String date;
	private String createtime;
	private String reason;
	private String state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Rows are equal when their int ids match. Because 0 is the default id, two rows that were
	 * never given an id count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Leave)) {
			return false;
		}
		Leave o = (Leave) obj;
		return id == o.id;
	}

	/**
	 * The id itself serves as the hash, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}
