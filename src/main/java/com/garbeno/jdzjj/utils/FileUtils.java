package com.garbeno.jdzjj.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

/**
 * A file's content as base64 text.
 */
public class FileUtils {

	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < buffer.length && (n = in.read(buffer, off, buffer.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return Base64.encodeToString(buffer, Base64.NO_WRAP);
	}
}
