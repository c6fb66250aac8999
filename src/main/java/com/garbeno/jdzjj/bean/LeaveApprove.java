/*
 * Holds one row of an approver's list, pairing the approval record's own id with the id of the
 * request it concerns, plus display text for date, reason, type and name.
 */
package com.garbeno.jdzjj.bean;

/**
 * A row of the approver's list: the approval record id and the request id.
 */
public class LeaveApprove {
	private int id;
	/**
	 * The request this record belongs to. Equality below uses id, not leaveId, so two records for
	 * the same request stay distinct.
	 */
	private int leaveId;
	private String date;
	private String createtime;
	private String reason;
	private String type;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLeaveId() {
		return leaveId;
	}

	public void setLeaveId(int leaveId) {
		this.leaveId = leaveId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Equal only when the approval record ids match. Both default to 0, so records never given an
	 * id compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LeaveApprove)) {
			return false;
		}
		LeaveApprove o = (LeaveApprove) obj;
		return id == o.id;
	}

	/**
	 * Uses the record id as the hash, matching equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}
}
