package com.garbeno.jdzjj.bean;

import java.util.ArrayList;

/**
 * The flow of a document: its reading and transfer records.
 */
public class YblcDao {
	private ArrayList<YbDao> ybDao;
	private ArrayList<ZbDao> zbDao;

	public ArrayList<YbDao> getYbDao() {
		return ybDao;
	}

	public void setYbDao(ArrayList<YbDao> ybDao) {
		this.ybDao = ybDao;
	}

	public ArrayList<ZbDao> getZbDao() {
		return zbDao;
	}

	public void setZbDao(ArrayList<ZbDao> zbDao) {
		this.zbDao = zbDao;
	}
}
