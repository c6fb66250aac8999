/*
 * Plain data holder for a department: three string fields and three int fields, each with a plain
 * getter and setter.
 */
package com.garbeno.jdzjj.bean;

/**
 * A department of the contact book.
 */
public class DeptDao {
	private String deptID;
	private String deptName;
	private String groupID;
	/**
	 * The int fields read as 0 when never set, while the string fields read as null.
	 */
	private int orderid;
	private int org_type;
	private int isgw;

	public String getDeptID() {
		return deptID;
	}

	public void setDeptID(String deptID) {
		this.deptID = deptID;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getOrderid() {
		return orderid;
	}

	public void setOrderid(int orderid) {
		this.orderid = orderid;
	}

	public int getOrg_type() {
		return org_type;
	}

	public void setOrg_type(int org_type) {
		this.org_type = org_type;
	}

	public int getIsgw() {
		return isgw;
	}

	public void setIsgw(int isgw) {
		this.isgw = isgw;
	}
}
