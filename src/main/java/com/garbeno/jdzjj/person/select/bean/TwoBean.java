package com.garbeno.jdzjj.person.select.bean;

/**
 * Second level of the picker tree: a department (id = department id).
 */
public class TwoBean {
	private boolean checked;
	private String title;
	private String id;

	public TwoBean(boolean checked, String title, String id) {
		this.checked = checked;
		this.title = title;
		this.id = id;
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
}
