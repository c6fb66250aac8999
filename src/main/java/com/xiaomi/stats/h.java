package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.y;
import com.xiaomi.xmpush.thrift.ae;

import java.util.Hashtable;

public class h {
    private static final int PING_RTT = com.xiaomi.push.thrift.a.PING_RTT.a();

    // Start timestamps keyed by (type << 24) | event
    static class a {
        static Hashtable<Integer, Long> a = new Hashtable();
    }

    public static void b() {
        a(0, PING_RTT, null, -1);
    }

    /**
     * Closes a timing started by a(type, event) under the same key and records the elapsed
     * milliseconds, network and code as one stat item. The start entry is removed, so each start
     * is reported at most once. With no matching start, only a log line is written.
     */
    public static synchronized void a(int type, int event, String network, int code) {
        long current = System.currentTimeMillis();
        // type fills the top 8 bits and event the low 24. For example, type 1 and event 5 give
        // 16777221.
        int key = (type << 24) | event;
        if (a.a.containsKey(key)) {
            com.xiaomi.push.thrift.b item = f.a().f();
            item.a(event);
            // The elapsed time is narrowed to int, so spans longer than Integer.MAX_VALUE
            // milliseconds wrap.
            item.b((int) (current - a.a.get(key)));
            item.b(network);
            // Passing -1 (or any negative code) leaves the code field unset.
            if (code > -1) {
                item.c(code);
            }
            f.a().a(item);
            a.a.remove(key);
            return;
        }
        com.xiaomi.channel.commonutils.logger.b.d("stats key not found");
    }

    /**
     * Returns the pending stats package serialized by ae.a and encoded by string.a.a. Returns null
     * when there is no package or serialization yields null.
     */
    public static String c() {
        com.xiaomi.push.thrift.c pkg = f.a().e();
        if (pkg != null) {
            byte[] bytes = ae.a(pkg);
            if (bytes != null) {
                return new String(com.xiaomi.channel.commonutils.string.a.a(bytes));
            }
        }
        return null;
    }

    public static void a(XMPushService service, y.b config) {
        new com.xiaomi.stats.a(service, config).a();
    }

    /**
     * Records the start time for a later a(type, event, network, code). Starting the same key
     * again overwrites the earlier start.
     */
    public static synchronized void a(int type, int event) {
        // event must fit below the 24-bit limit, otherwise it would overlap the type bits in the
        // key.
        if (event < 16777215) {
            a.a.put((type << 24) | event, System.currentTimeMillis());
        } else {
            com.xiaomi.channel.commonutils.logger.b.d("stats key should less than 16777215");
        }
    }

    /**
     * Starts the ping round-trip timing that b() ends. Both use type 0.
     */
    public static void a() {
        a(0, PING_RTT);
    }

    public static void a(int counter) {
        com.xiaomi.push.thrift.b item = f.a().f();
        item.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
        item.c(counter);
        f.a().a(item);
    }

    public static void a(int service, int channel, int errorCode, String msgId, int chid) {
        com.xiaomi.push.thrift.b item = f.a().f();
        item.a((byte) service);
        item.a(channel);
        item.b(errorCode);
        item.b(msgId);
        item.c(chid);
        f.a().a(item);
    }

    public static void a(String host, Exception exception) {
        // A NullPointerException while building the item drops this stat silently.
        try {
            d.a errInfo = d.b(exception);
            com.xiaomi.push.thrift.b item = f.a().f();
            item.a(errInfo.a.a());
            item.c(errInfo.b);
            item.b(host);
            f.a().a(item);
        } catch (NullPointerException e) {
        }
    }

    public static void b(String host, Exception exception) {
        try {
            d.a errInfo = d.d(exception);
            com.xiaomi.push.thrift.b item = f.a().f();
            item.a(errInfo.a.a());
            item.c(errInfo.b);
            item.b(host);
            f.a().a(item);
        } catch (NullPointerException e) {
        }
    }

    public static void a(String host, int retryCount, Exception exception) {
        com.xiaomi.push.thrift.b item = f.a().f();
        // A positive retryCount is reported as a successful request carrying the retry count.
        // Otherwise the exception is classified and reported as an error.
        if (retryCount > 0) {
            item.a(com.xiaomi.push.thrift.a.GSLB_REQUEST_SUCCESS.a());
            item.b(host);
            item.b(retryCount);
            f.a().a(item);
            return;
        }
        try {
            d.a errInfo = d.a(exception);
            item.a(errInfo.a.a());
            item.c(errInfo.b);
            item.b(host);
            f.a().a(item);
        } catch (NullPointerException e) {
        }
    }
}
