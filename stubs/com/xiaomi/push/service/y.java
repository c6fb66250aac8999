// Stand-in for the push SDK's channel registry; its nested b (a channel's settings) is named only by com.xiaomi.stats.h.
package com.xiaomi.push.service;

public class y {
	public static class b {
	}
}
