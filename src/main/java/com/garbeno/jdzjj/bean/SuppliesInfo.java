/*
 * Holds one supplies request as strings: the item, the number, the value, the creation time and
 * the requester. The class has only getters, so values arrive only by reflection.
 */
package com.garbeno.jdzjj.bean;

/**
 * A supplies request (filled by Gson).
 */
public class SuppliesInfo {
	private String supply;
	private String supplynum;
	private String supplyvalue;
	private String create_time;
	private String user_name;

	public String getSupply() {
		return supply;
	}

	public String getSupplynum() {
		return supplynum;
	}

	public String getSupplyvalue() {
		return supplyvalue;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUser_name() {
		return user_name;
	}
}
