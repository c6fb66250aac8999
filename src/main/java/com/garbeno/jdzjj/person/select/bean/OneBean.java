package com.garbeno.jdzjj.person.select.bean;

import java.util.List;

/**
 * First level of the picker tree: a group with its departments.
 */
public class OneBean {
	private List<TwoBean> children;
	private String title;

	public OneBean(List<TwoBean> children, String title) {
		this.children = children;
		this.title = title;
	}

	public List<TwoBean> getChildren() {
		return children;
	}

	public String getTitle() {
		return title;
	}
}
