/*
 * Plain data holder for one page: the page label and the image path that TravelAdapter loads.
 */
package com.garbeno.jdzjj.bean;

/**
 * One page of a periodical.
 */
public class BookItem {
	private String page;
	/**
	 * TravelAdapter starts no load when this is null.
	 */
	private String imgPath;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
