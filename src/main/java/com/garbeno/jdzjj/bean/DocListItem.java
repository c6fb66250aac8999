/*
 * Holds one row of a document list, with id, title, type, content, time and a file count. Equality
 * and hashing depend on id alone, so collections treat rows with the same id as the same row.
 */
package com.garbeno.jdzjj.bean;

/**
 * A row of a document list.
 */
public class DocListItem {
	private String id;
	private String title;
	private String type;
	private String ybid;
	private String lzId;
	private String content;
	/**
	 * An int that starts at 0 until its setter runs, unlike the string fields, which start as
	 * null.
	 */
	private int have_file;
	private String time;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYbid() {
		return ybid;
	}

	public void setYbid(String ybid) {
		this.ybid = ybid;
	}

	public String getLzId() {
		return lzId;
	}

	public void setLzId(String lzId) {
		this.lzId = lzId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHave_file() {
		return have_file;
	}

	public void setHave_file(int have_file) {
		this.have_file = have_file;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Two rows are equal when their ids are equal, and two null ids also count as equal. Title,
	 * time and the other fields are ignored, so a reloaded row with changed text still matches the
	 * old one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DocListItem)) {
			return false;
		}
		DocListItem o = (DocListItem) obj;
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
