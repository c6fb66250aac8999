package com.garbeno.jdzjj.person.select.bean;

/**
 * A picked person: person id, name and the department it was picked in.
 */
public class SelectPerson {
	private String id;
	private String name;
	private String deptId;

	public SelectPerson(String id, String name, String deptId) {
		this.id = id;
		this.name = name;
		this.deptId = deptId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDeptId() {
		return deptId;
	}
}
