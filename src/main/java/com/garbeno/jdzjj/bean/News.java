/*
 * Holds one news item, with title, content, creation time, author, department and type name. Its
 * identity is its string id.
 */
package com.garbeno.jdzjj.bean;

/**
 * A news item.
 */
public class News {
	private String id;
	private String title;
	private String content;
	private String createtime;
	private String username;
	private String departname;
	private String typename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDepartname() {
		return departname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	/**
	 * Two items are equal when their ids are equal, and two null ids also count as equal. This
	 * lets a refreshed copy of an item replace or match the copy already in a list.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof News)) {
			return false;
		}
		News o = (News) obj;
		return ((id == null) ? o.id == null : id.equals(o.id));
	}

	/**
	 * Hashes id alone, giving 0 for a null id, so it stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		return (id == null ? 0 : id.hashCode());
	}
}
