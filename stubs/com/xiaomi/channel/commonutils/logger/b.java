// Stand-in for the push SDK's logger used by com.xiaomi.stats.h: writes to the Android log.
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class b {
	public static void d(String msg) {
		Log.d("push-stats", msg);
	}
}
