package com.garbeno.jdzjj.common;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * MIME type of a downloaded file, to open it with a viewing app.
 */
public class OpenCustom {
	/**
	 * Each entry pairs a lowercase extension with its type. The table is checked before the
	 * platform map, so these entries win for their extensions.
	 */
	private static final String[][] TYPES = {
			{"doc", "application/msword"},
			{"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{"xls", "application/vnd.ms-excel"},
			{"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
			{"ppt", "application/vnd.ms-powerpoint"},
			{"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
			{"pdf", "application/pdf"}, {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
			{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
			{"mp3", "audio/mpeg"}, {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
			{"apk", "application/vnd.android.package-archive"}};

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "*/*";
		}
		// Lower-casing with Locale.ROOT lets "Report.PDF" match "pdf" whatever the device locale
		// is.
		String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		// A linear scan over the small table; the first matching extension decides the type.
		for (String[] t : TYPES) {
			if (t[0].equals(ext)) {
				return t[1];
			}
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
