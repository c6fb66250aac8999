package com.garbeno.jdzjj.person.select.bean;

/**
 * Third level of the picker tree: a person of a department, with its tick and its index there.
 */
public class ThreeBean {
	private boolean checked;
	private String title;
	private int position;
	private String id;
	private String deptId;

	public ThreeBean(boolean checked, String title, int position, String id, String deptId) {
		this.checked = checked;
		this.title = title;
		this.position = position;
		this.id = id;
		this.deptId = deptId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public String getId() {
		return id;
	}

	public String getDeptId() {
		return deptId;
	}
}
