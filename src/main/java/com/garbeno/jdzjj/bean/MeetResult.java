package com.garbeno.jdzjj.bean;

import java.util.List;

/**
 * The answer of the meeting notice list (filled by Gson).
 */
public class MeetResult {
	private String errorCode;
	private List<Result> result;

	public String getErrorCode() {
		return errorCode;
	}

	public List<Result> getResult() {
		return result;
	}

	/** One meeting notice (id: its receipt, sent back as an int extra); is_receive 0 unread, 1 read. */
	public static class Result {
		private int id;
		private String meet_name;
		private String meet_content;
		private String meet_time;
		private String realname;
		private String feedback;
		private String message_id;
		private int is_receive;

		public int getId() {
			return id;
		}

		public String getMeet_name() {
			return meet_name;
		}

		public String getMeet_content() {
			return meet_content;
		}

		public String getMeet_time() {
			return meet_time;
		}

		public String getRealname() {
			return realname;
		}

		public String getFeedback() {
			return feedback;
		}

		public String getMessage_id() {
			return message_id;
		}

		public int getIs_receive() {
			return is_receive;
		}
	}
}
