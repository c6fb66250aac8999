package com.garbeno.jdzjj.bean;

/**
 * A car request as the server sends it (filled by Gson).
 */
public class CarInfo {
	private String user_name;
	private String usereason;
	private String usedate;
	private String useremark;
	private String address;
	private String driver;

	public String getUser_name() {
		return user_name;
	}

	public String getUsereason() {
		return usereason;
	}

	public String getUsedate() {
		return usedate;
	}

	public String getUseremark() {
		return useremark;
	}

	public String getAddress() {
		return address;
	}

	public String getDriver() {
		return driver;
	}
}
