// Stand-in for the push SDK's string codec used by com.xiaomi.stats.h: Base64-encodes bytes.
package com.xiaomi.channel.commonutils.string;

import java.util.Base64;

public class a {
	public static byte[] a(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}
