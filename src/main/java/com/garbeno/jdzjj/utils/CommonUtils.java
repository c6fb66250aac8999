package com.garbeno.jdzjj.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat media kept on the device. A picture travels in the message text as
 * "<picture_YY>" + base64 + "@" + name and is kept as tzoa/image/name.jpg; a voice as
 * "<voice_YY>" + base64 + "&" + seconds + "@" + name, kept as TZOACHAT/Record/seconds@name.mp3.
 */
public class CommonUtils {

	private static File imageDir() {
		return new File(Environment.getExternalStorageDirectory(), "tzoa/image");
	}

	private static File voiceDir() {
		return new File(Environment.getExternalStorageDirectory(), "TZOACHAT/Record");
	}

	/** Paths of the chat pictures and voices already on the device. */
	public static List<String> getImagePathFromSD() {
		List<String> list = new ArrayList<String>();
		for (File dir : new File[]{imageDir(), voiceDir()}) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					list.add(f.getPath());
				}
			}
		}
		return list;
	}

	public static boolean contains(List<String> list, String path) {
		return list.contains(path);
	}

	/** Writes a received picture and returns its path. */
	public static String GenerateImage(String base64, String name) {
		return write(base64, new File(imageDir(), name + ".jpg"));
	}

	/** Writes a received voice and returns its path. */
	public static String GenerateVoice(String base64, String name) {
		return write(base64, new File(voiceDir(), name + ".mp3"));
	}

	private static String write(String base64, File file) {
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(Base64.decode(base64, Base64.DEFAULT));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			L.d("chat media not written: " + file + " " + e);
		}
		return file.getPath();
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
