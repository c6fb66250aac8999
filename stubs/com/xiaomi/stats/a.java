// Stand-in for the push SDK's per-channel stats hook that com.xiaomi.stats.h attaches to the push service.
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.y;

public class a {
	public a(XMPushService service, y.b config) {
	}

	// No push channel runs here, so attaching only logs.
	public void a() {
		com.xiaomi.channel.commonutils.logger.b.d("stats attached to push service");
	}
}
