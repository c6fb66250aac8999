/*
 * Holds one group's id, name and order value, all as strings.
 */
package com.garbeno.jdzjj.bean;

/**
 * A group of departments in the contact book.
 */
public class GroupDao {
	private String groupID;
	private String groupName;
	/**
	 * Kept as text, so any sort on it as a string compares characters, putting "10" before "9".
	 */
	private String groupOrder;

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOrder() {
		return groupOrder;
	}

	public void setGroupOrder(String groupOrder) {
		this.groupOrder = groupOrder;
	}
}
