package com.garbeno.jdzjj.common;

import java.util.Calendar;
import java.util.Locale;

/**
 * Today's date parts and the "yyyy-MM-dd" text of a picked date (month 0-11).
 */
public class MyTime {

	public static String getDate(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** Month 1-12. */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
