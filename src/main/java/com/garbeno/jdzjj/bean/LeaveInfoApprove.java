package com.garbeno.jdzjj.bean;

/**
 * One approval record of a request (filled by Gson from examineList).
 */
public class LeaveInfoApprove {
	private String user_name;
	private int examine_status;
	private String status_name;
	private String examine_content;
	private String examine_time;

	public String getUser_name() {
		return user_name;
	}

	public int getExamine_status() {
		return examine_status;
	}

	public String getStatus_name() {
		return status_name;
	}

	public String getExamine_content() {
		return examine_content;
	}

	public String getExamine_time() {
		return examine_time;
	}
}
