/*
 * Plain holder that groups one document's parts: the DocInfoItem, YbyjDao and YblcDao objects, the
 * attachment list and the favourite mark.
 */
package com.garbeno.jdzjj.bean;

import java.util.ArrayList;

/**
 * One document with its flow, attachments and favourite mark.
 */
public class DocDetailDao {
	private DocInfoItem deDao;
	private YbyjDao ybDao;
	private YblcDao yDao;
	/**
	 * The list is stored and returned as the same reference, so changes made through the getter
	 * change this object's list.
	 */
	private ArrayList<DocAttachmentDao> dadDao;
	/**
	 * isFavorite is held as a string, not a boolean.
	 */
	private String isFavorite;

	public DocInfoItem getDeDao() {
		return deDao;
	}

	public void setDeDao(DocInfoItem deDao) {
		this.deDao = deDao;
	}

	public YbyjDao getYbDao() {
		return ybDao;
	}

	public void setYbDao(YbyjDao ybDao) {
		this.ybDao = ybDao;
	}

	/**
	 * The accessors for yDao are named getyDao and setyDao, after the field name.
	 */
	public YblcDao getyDao() {
		return yDao;
	}

	public void setyDao(YblcDao yDao) {
		this.yDao = yDao;
	}

	public ArrayList<DocAttachmentDao> getDadDao() {
		return dadDao;
	}

	public void setDadDao(ArrayList<DocAttachmentDao> dadDao) {
		this.dadDao = dadDao;
	}

	public String getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}
}
