package com.garbeno.jdzjj.bean;

/**
 * A transfer record of a document's flow.
 */
public class ZbDao {
	private String actionlxName;
	private String blruserName;
	private String blresult;
	private String bltime;
	private String flag;
	private String ybtype;
	private String ybtypeName;
	private String zftime;
	private String zfrName;

	public String getActionlxName() {
		return actionlxName;
	}

	public void setActionlxName(String actionlxName) {
		this.actionlxName = actionlxName;
	}

	public String getBlruserName() {
		return blruserName;
	}

	public void setBlruserName(String blruserName) {
		this.blruserName = blruserName;
	}

	public String getBlresult() {
		return blresult;
	}

	public void setBlresult(String blresult) {
		this.blresult = blresult;
	}

	public String getBltime() {
		return bltime;
	}

	public void setBltime(String bltime) {
		this.bltime = bltime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getYbtype() {
		return ybtype;
	}

	public void setYbtype(String ybtype) {
		this.ybtype = ybtype;
	}

	public String getYbtypeName() {
		return ybtypeName;
	}

	public void setYbtypeName(String ybtypeName) {
		this.ybtypeName = ybtypeName;
	}

	public String getZftime() {
		return zftime;
	}

	public void setZftime(String zftime) {
		this.zftime = zftime;
	}

	public String getZfrName() {
		return zfrName;
	}

	public void setZfrName(String zfrName) {
		this.zfrName = zfrName;
	}
}
