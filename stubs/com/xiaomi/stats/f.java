// Stand-in for the push SDK's stats collector used by com.xiaomi.stats.h: gathers items into a package and hands it out.
package com.xiaomi.stats;

import com.xiaomi.push.thrift.b;
import com.xiaomi.push.thrift.c;

public class f {
	private static final f instance = new f();
	private c pending;

	public static f a() {
		return instance;
	}

	public b f() {
		return new b();
	}

	public synchronized void a(b item) {
		if (pending == null)
			pending = new c();
		pending.items.add(item);
	}

	// The pending package, which is then cleared; null when nothing was recorded since.
	public synchronized c e() {
		c pkg = pending;
		pending = null;
		return pkg;
	}
}
