/*
 * Holds the header of one leave or travel request as five plain strings: the name, the content,
 * the start and end times, and the type.
 */
package com.garbeno.jdzjj.bean;

/**
 * The header of a leave or travel request.
 */
public class LeaveInfo {
	private String name;
	private String content;
	/**
	 * Start and end times are kept as text. Nothing here checks that endTime comes after
	 * startTime.
	 */
	private String startTime;
	private String endTime;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
