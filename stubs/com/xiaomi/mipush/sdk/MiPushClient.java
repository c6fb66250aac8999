// Stand-in for Xiaomi push's MiPushClient: records the alias in the app's preferences, no network.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	public static void setAlias(Context context, String alias, String category) {
		context.getSharedPreferences("mipush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
	}
}
