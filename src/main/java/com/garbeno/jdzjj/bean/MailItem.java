/*
 * Holds one row of a mail folder, with the sender name, time, title, type and two further markers.
 * Equality and hashing depend on id alone.
 */
package com.garbeno.jdzjj.bean;

/**
 * A row of a mail folder.
 */
public class MailItem {
	private String id;
	/**
	 * Kept as raw text; this class neither checks nor interprets its values.
	 */
	private String rec_flag;
	private String lzid;
	private String name;
	private String time;
	private String title;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRec_flag() {
		return rec_flag;
	}

	public void setRec_flag(String rec_flag) {
		this.rec_flag = rec_flag;
	}

	public String getLzid() {
		return lzid;
	}

	public void setLzid(String lzid) {
		this.lzid = lzid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Rows are equal when their ids are equal, including when both ids are null. Every other field
	 * is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MailItem)) {
			return false;
		}
		MailItem o = (MailItem) obj;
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
