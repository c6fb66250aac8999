/*
 * Plain data holder for one handling record of a document: nine string fields, each with a getter
 * and setter and no checks.
 */
package com.garbeno.jdzjj.bean;

/**
 * One handling record of a document.
 */
public class DocActionDao {
	private String bllx;
	private String blr;
	private String blyj;
	private String bldesc;
	/**
	 * ybtype and ybtypeName are set separately, and nothing here keeps them consistent.
	 */
	private String ybtype;
	/**
	 * flag is a string, so comparisons against it have to use string values.
	 */
	private String flag;
	private String zfr;
	private String zfdesc;
	private String ybtypeName;

	public String getBllx() {
		return bllx;
	}

	public void setBllx(String bllx) {
		this.bllx = bllx;
	}

	public String getBlr() {
		return blr;
	}

	public void setBlr(String blr) {
		this.blr = blr;
	}

	public String getBlyj() {
		return blyj;
	}

	public void setBlyj(String blyj) {
		this.blyj = blyj;
	}

	public String getBldesc() {
		return bldesc;
	}

	public void setBldesc(String bldesc) {
		this.bldesc = bldesc;
	}

	public String getYbtype() {
		return ybtype;
	}

	public void setYbtype(String ybtype) {
		this.ybtype = ybtype;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getZfr() {
		return zfr;
	}

	public void setZfr(String zfr) {
		this.zfr = zfr;
	}

	public String getZfdesc() {
		return zfdesc;
	}

	public void setZfdesc(String zfdesc) {
		this.zfdesc = zfdesc;
	}

	public String getYbtypeName() {
		return ybtypeName;
	}

	public void setYbtypeName(String ybtypeName) {
		this.ybtypeName = ybtypeName;
	}
}
