package com.garbeno.jdzjj.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garbeno.jdzjj.common.OpenCustom;
import com.garbeno.jdzjj.common.StaticParam;

import java.io.File;

/**
 * Files kept under StaticParam.FILE_BASE_PATH and opening them with another app.
 */
public class FileUtil {

	/** Where a downloaded installer is kept, e.g. ("WPS", 1, ".apk") gives FILE_BASE_PATH/WPS_1.apk. */
	public static String apkPath(String name, int version, String suffix) {
		return StaticParam.FILE_BASE_PATH + "/" + name + "_" + version + suffix;
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	/** Opens the file with the app that views its type. */
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), OpenCustom.getMIMEType(file));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
