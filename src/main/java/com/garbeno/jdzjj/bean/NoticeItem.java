/*
 * Holds one notice, with title, content, time, creator, type and flag as strings. Its identity is
 * its id.
 */
package com.garbeno.jdzjj.bean;

/**
 * A notice.
 */
public class NoticeItem {
	private String id;
	private String title;
	private String content;
	private String time;
	private String create_name;
	private String type;
	private String flag;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreate_name() {
		return create_name;
	}

	public void setCreate_name(String create_name) {
		this.create_name = create_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Notices are equal when their ids are equal, and two null ids also count as equal. Content,
	 * flag and the other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NoticeItem)) {
			return false;
		}
		NoticeItem o = (NoticeItem) obj;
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
