package com.garbeno.jdzjj.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garbeno.jdzjj.bean.ChannelItem;

import java.util.List;

/**
 * The app's settings in its default SharedPreferences.
 */
public class PreferenceUtils {
	private static final String MAIN_ID = "main_id";
	private static final String USER_COLUMN = "user_column";
	private static final String OTHER_COLUMN = "other_column";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getPrefString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/** The chosen home screen: "0" list, "1" grid; "" when never chosen. */
	public static String getMain_id(Context context) {
		return prefs(context).getString(MAIN_ID, "");
	}

	public static void saveMain_id(Context context, String id) {
		prefs(context).edit().putString(MAIN_ID, id).commit();
	}

	/** The menus shown, as their names joined by commas. */
	public static void saveColumn(Context context, List<ChannelItem> list) {
		prefs(context).edit().putString(USER_COLUMN, join(list)).commit();
	}

	/** The menus not shown, as their names joined by commas. */
	public static void saveOtherColmn(Context context, List<ChannelItem> list) {
		prefs(context).edit().putString(OTHER_COLUMN, join(list)).commit();
	}

	private static String join(List<ChannelItem> list) {
		StringBuilder sb = new StringBuilder();
		for (ChannelItem ci : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(ci.getName());
		}
		return sb.toString();
	}
}
