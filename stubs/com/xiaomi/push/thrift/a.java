// Stand-in for the push SDK's stats event kinds used by com.xiaomi.stats.h; a() is the code sent.
package com.xiaomi.push.thrift;

public enum a {
	PING_RTT(1), CHANNEL_STATS_COUNTER(2), GSLB_REQUEST_SUCCESS(3), GSLB_ERR(4), CONN_ERR(5), CHANNEL_ERR(6);

	private final int code;

	a(int code) {
		this.code = code;
	}

	public int a() {
		return code;
	}
}
