// Stand-in for the push SDK's push service type, which com.xiaomi.stats.h names only.
package com.xiaomi.push.service;

import android.app.Service;

public abstract class XMPushService extends Service {
}
