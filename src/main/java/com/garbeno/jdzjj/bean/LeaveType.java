/*
 * Holds one leave or travel kind: a display name, a value string, and an int id that starts at 0.
 */
package com.garbeno.jdzjj.bean;

/**
 * A kind of leave or travel.
 */
public class LeaveType {
	private int id;
	private String type_name;
	private String type_value;

	public void setId(int id) {
		this.id = id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getType_value() {
		return type_value;
	}

	public void setType_value(String type_value) {
		this.type_value = type_value;
	}
}
