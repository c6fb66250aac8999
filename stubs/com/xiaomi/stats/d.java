// Stand-in for the push SDK's error classifier used by com.xiaomi.stats.h: an event kind and a code from an exception.
package com.xiaomi.stats;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class d {
	// The code is 1 + the index of the first kind the exception is, 0 for any other.
	private static final Class<?>[] KINDS = { SocketTimeoutException.class, UnknownHostException.class,
			ConnectException.class, SocketException.class, IOException.class };

	public static class a {
		public com.xiaomi.push.thrift.a a;
		public int b;
	}

	// Errors of a server-list (GSLB) request.
	public static a a(Exception e) {
		return of(com.xiaomi.push.thrift.a.GSLB_ERR, e);
	}

	// Errors while connecting to a host.
	public static a b(Exception e) {
		return of(com.xiaomi.push.thrift.a.CONN_ERR, e);
	}

	// Errors on an established channel.
	public static a d(Exception e) {
		return of(com.xiaomi.push.thrift.a.CHANNEL_ERR, e);
	}

	private static a of(com.xiaomi.push.thrift.a kind, Exception e) {
		a info = new a();
		info.a = kind;
		for (int i = 0; i < KINDS.length; i++) {
			if (KINDS[i].isInstance(e)) {
				info.b = i + 1;
				break;
			}
		}
		return info;
	}
}
