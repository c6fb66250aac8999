// Stand-in for the push SDK's stats item filled by com.xiaomi.stats.h: one event with its value, host or network, and code.
package com.xiaomi.push.thrift;

public class b {
	public byte chid;
	public int type;
	public int value;
	public String host;
	public int code;
	public boolean hasCode;
	public long time = System.currentTimeMillis();

	public void a(byte chid) {
		this.chid = chid;
	}

	public void a(int type) {
		this.type = type;
	}

	public void b(int value) {
		this.value = value;
	}

	public void b(String host) {
		this.host = host;
	}

	public void c(int code) {
		this.code = code;
		hasCode = true;
	}
}
