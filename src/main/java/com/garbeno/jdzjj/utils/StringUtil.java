package com.garbeno.jdzjj.utils;

/**
 * String checks.
 */
public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}
}
