/*
 * Holds one person of the contact book: ids, name, several phone number fields, position, a leader
 * marker, a login name and two int values. Every string starts as null and each int starts at 0
 * until its setter runs.
 */
package com.garbeno.jdzjj.bean;

/**
 * A person of the contact book.
 */
public class PersonDao {
	/**
	 * The accessors are getpID and setpID, which keep this field's lowercase first letter.
	 */
	private String pID;
	private String userName;
	/**
	 * Stored as text, so any match against a department id must compare strings.
	 */
	private String depID;
	private String telPhone;
	private String mobilePhone;
	private String mobile2;
	private String dh1;
	private String dh2;
	private String telHome;
	private String position;
	/**
	 * Held as a string rather than a boolean, so callers compare its text value.
	 */
	private String isLeader;
	private String loginName;
	/**
	 * orderid and txl are ints that default to 0. Any sort on orderid therefore puts persons that
	 * were never given an order first.
	 */
	private int orderid;
	private int txl;

	public String getpID() {
		return pID;
	}

	public void setpID(String pID) {
		this.pID = pID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDepID() {
		return depID;
	}

	public void setDepID(String depID) {
		this.depID = depID;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public String getDh1() {
		return dh1;
	}

	public void setDh1(String dh1) {
		this.dh1 = dh1;
	}

	public String getDh2() {
		return dh2;
	}

	public void setDh2(String dh2) {
		this.dh2 = dh2;
	}

	public String getTelHome() {
		return telHome;
	}

	public void setTelHome(String telHome) {
		this.telHome = telHome;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getIsLeader() {
		return isLeader;
	}

	public void setIsLeader(String isLeader) {
		this.isLeader = isLeader;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getTxl() {
		return txl;
	}

	public void setTxl(int txl) {
		this.txl = txl;
	}
}
