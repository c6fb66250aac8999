/*
 * Plain data holder for a meal request. Every field is a string except l_person, and each has a
 * getter and setter.
 */
package com.garbeno.jdzjj.bean;

/**
 * A meal request.
 */
public class DinnerInfo {
	private String yc_reason;
	/**
	 * l_person is an int, so an unset value reads as 0 rather than null.
	 */
	private int l_person;
	private String l_depart;
	private String bz;
	private String user_name;
	/**
	 * use_time is kept as a raw string; nothing here parses it.
	 */
	private String use_time;

	public String getYc_reason() {
		return yc_reason;
	}

	public void setYc_reason(String yc_reason) {
		this.yc_reason = yc_reason;
	}

	public int getL_person() {
		return l_person;
	}

	public void setL_person(int l_person) {
		this.l_person = l_person;
	}

	public String getL_depart() {
		return l_depart;
	}

	public void setL_depart(String l_depart) {
		this.l_depart = l_depart;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUse_time() {
		return use_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}
}
