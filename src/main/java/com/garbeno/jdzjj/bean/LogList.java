/*
 * Holds one day of the work log, with the day's add time, the morning and afternoon entries, an id
 * and a picture value, all as strings.
 */
package com.garbeno.jdzjj.bean;

/**
 * A day of the work log.
 */
public class LogList {
	private String add_time;
	/**
	 * Morning and afternoon entries are stored apart for the same add_time day, so one can be set
	 * without the other.
	 */
	private String am_content;
	private String pm_content;
	private String dailyid;
	private String pic;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAm_content() {
		return am_content;
	}

	public void setAm_content(String am_content) {
		this.am_content = am_content;
	}

	public String getPm_content() {
		return pm_content;
	}

	public void setPm_content(String pm_content) {
		this.pm_content = pm_content;
	}

	public String getDailyid() {
		return dailyid;
	}

	public void setDailyid(String dailyid) {
		this.dailyid = dailyid;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
