/*
 * Plain data holder for a contact-book section. All five fields are strings, each with a getter
 * and setter that do no checks.
 */
package com.garbeno.jdzjj.bean;

/**
 * A section (科室) of a department in the contact book.
 */
public class BmksDao {
	private String ksid;
	private String ksbm;
	private String ksname;
	/**
	 * parent_depid is a string like ksid. Nothing here checks that it matches an existing
	 * department.
	 */
	private String parent_depid;
	private String px;

	public String getKsid() {
		return ksid;
	}

	public void setKsid(String ksid) {
		this.ksid = ksid;
	}

	public String getKsbm() {
		return ksbm;
	}

	public void setKsbm(String ksbm) {
		this.ksbm = ksbm;
	}

	public String getKsname() {
		return ksname;
	}

	public void setKsname(String ksname) {
		this.ksname = ksname;
	}

	public String getParent_depid() {
		return parent_depid;
	}

	public void setParent_depid(String parent_depid) {
		this.parent_depid = parent_depid;
	}

	public String getPx() {
		return px;
	}

	public void setPx(String px) {
		this.px = px;
	}
}
