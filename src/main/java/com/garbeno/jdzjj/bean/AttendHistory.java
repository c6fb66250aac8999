/*
 * Plain data holder for one attendance record. Equality and hashing use only the date, time and
 * type.
 */
package com.garbeno.jdzjj.bean;

/**
 * One sign-in record of the attendance history ("0" morning, "1" afternoon).
 */
public class AttendHistory {
	private String attenddate;
	private String attendtime;
	private String departname;
	private String username;
	private String type;

	public String getAttenddate() {
		return attenddate;
	}

	public void setAttenddate(String attenddate) {
		this.attenddate = attenddate;
	}

	public String getAttendtime() {
		return attendtime;
	}

	public void setAttendtime(String attendtime) {
		this.attendtime = attendtime;
	}

	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(obj instanceof AttendHistory)) {
			return false;
		}
		AttendHistory o = (AttendHistory) obj;
		// Two records are equal when their date, time and type match, with null matching only
		// null. Department and user name are ignored, so records of different people with the same
		// date, time and type are equal.
		return ((attenddate == null) ? o.attenddate == null : attenddate.equals(o.attenddate)) && ((attendtime == null) ? o.attendtime == null : attendtime.equals(o.attendtime)) && ((type == null) ? o.type == null : type.equals(o.type));
	}

	@Override
	public int hashCode() {
		// The hash uses the same three fields as equals, counts each null as 0 and combines them
		// with factor 31. Equal records therefore always have equal hashes.
		return 31 * (31 * ((attenddate == null ? 0 : attenddate.hashCode())) + (attendtime == null ? 0 : attendtime.hashCode())) + (type == null ? 0 : type.hashCode());
	}
}
