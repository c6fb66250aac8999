/*
 * Holds the header fields and body text of one document or mail as plain mutable values. Every
 * field starts as null, or false for the attachment flag, until its setter runs. The getters hand
 * back whatever was last set, with no checking or trimming.
 */
package com.garbeno.jdzjj.bean;

/**
 * The text and header of a document or mail.
 */
public class DocInfoItem {
	/**
	 * Body text of the document or mail, kept as one string however long it is.
	 */
	private String content;
	private String docNO;
	private String docuID;
	private String title;
	private String gwBodyPath;
	private String gwBodyPrefix;
	/**
	 * The publish time is held as text, not a parsed date, so any ordering or formatting is left
	 * to the code that reads it.
	 */
	private String pubTime;
	private String pubDept;
	private String writeId;
	private String writePath;
	private boolean hasAttach;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDocNO() {
		return docNO;
	}

	public void setDocNO(String docNO) {
		this.docNO = docNO;
	}

	public String getDocuID() {
		return docuID;
	}

	public void setDocuID(String docuID) {
		this.docuID = docuID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGwBodyPath() {
		return gwBodyPath;
	}

	public void setGwBodyPath(String gwBodyPath) {
		this.gwBodyPath = gwBodyPath;
	}

	public String getGwBodyPrefix() {
		return gwBodyPrefix;
	}

	public void setGwBodyPrefix(String gwBodyPrefix) {
		this.gwBodyPrefix = gwBodyPrefix;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getPubDept() {
		return pubDept;
	}

	public void setPubDept(String pubDept) {
		this.pubDept = pubDept;
	}

	public void setWriteId(String writeId) {
		this.writeId = writeId;
	}

	public void setWritePath(String writePath) {
		this.writePath = writePath;
	}

	public void setHasAttach(boolean hasAttach) {
		this.hasAttach = hasAttach;
	}
}
