package com.garbeno.jdzjj.bean;

import java.util.List;

/**
 * The files of a meeting notice (filled by Gson).
 */
public class FileMeet {
	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	/** One file: its title, extension and id on the server. */
	public static class Result {
		private String id;
		private String attachmenttitle;
		private String extend;

		public String getId() {
			return id;
		}

		public String getAttachmenttitle() {
			return attachmenttitle;
		}

		public String getExtend() {
			return extend;
		}
	}
}
