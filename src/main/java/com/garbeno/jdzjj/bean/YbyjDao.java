/*
 * Holds three strings about the user's own handling of one document. Only dbType has a getter
 * here.
 */
package com.garbeno.jdzjj.bean;

/**
 * The user's own handling of a document.
 */
public class YbyjDao {
	private String dbType;
	private String swTime;
	private String ybyj;

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setSwTime(String swTime) {
		this.swTime = swTime;
	}

	public void setYbyj(String ybyj) {
		this.ybyj = ybyj;
	}
}
