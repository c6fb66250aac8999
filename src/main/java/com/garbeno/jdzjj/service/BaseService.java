/*
 * Abstract base for the app's long-running services that posts one chat notification per sender.
 * onCreate obtains the vibrator, a partial wake lock and the notification manager; notifyClient
 * needs these, so it may be called only after onCreate. For each message, notifyClient rebuilds
 * the shared mNotification in setNotification, adds LED settings, then posts it under the sender's
 * id. Two per-sender maps hold each sender's notification id and message count.
 * resetNotificationCounter and clearNotification are the only ways to reset them.
 */
package com.garbeno.jdzjj.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.L;
import com.garbeno.jdzjj.utils.PreferenceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseService extends Service {
    private static final String TAG = "BaseService";

    protected static int SERVICE_NOTIFICATION = 1;

    private Map<String,Integer> mNotificationCount;
    private Map<String,Integer> mNotificationId;
    /**
     * Pre-incremented before use, so the first sender gets id 3 and the next gets id 4; ids 1 and
     * 2 are never handed to senders.
     */
    private int mLastNotificationId = 2;
    private NotificationManager mNotificationManager;
    private static final String APP_NAME = "xx";
    /**
     * Longest message prefix, in characters, shown in the ticker text.
     */
    private static final int MAX_TICKER_MSG_LEN = 50;

    private Intent mNotificationIntent;
    /**
     * Shared between setNotification, setLEDNotification and notifyClient. Each message replaces
     * it, so those three must run in that order for a single message.
     */
    private Notification mNotification;
    protected PowerManager.WakeLock mWakeLock;
    private Vibrator mVibrator;

    public BaseService() {
        this.mNotificationCount = new HashMap<String, Integer>(2);
        this.mNotificationId = new HashMap<String, Integer>(2);
    }

    /**
     * Returning null means clients cannot bind to this base service unless a subclass overrides
     * this method.
     */
    public IBinder onBind(Intent intent) {
        L.i(TAG, "called onBind()");
        return null;
    }

	public boolean onUnbind(Intent intent) {
        L.i(TAG, "called onUnbind()");
        return super.onUnbind(intent);
    }

    public void onRebind(Intent intent) {
        L.i(TAG, "called onRebind()");
        super.onRebind(intent);
    }

    public void onCreate() {
        L.i(TAG, "called onCreate()");
        super.onCreate();

        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may stay off.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);

        addNotificationMGR();
    }

    @Override
    public void onDestroy() {
        L.i(TAG, "called onDestroy()");
        super.onDestroy();
    }

	public int onStartCommand(Intent intent, int flags, int startId) {
        L.i(TAG, "called onStartCommand()");
        // START_STICKY asks the system to recreate the service after killing it; a restart without
        // pending intents delivers a null intent.
        return Service.START_STICKY;
    }

    private void addNotificationMGR() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(this, MainActivity.class);
    }

    protected void notifyClient(String fromJid, String fromUserName, String message,boolean showNotification) {
        if (!showNotification) {
            return;
        }
        // The CPU is held awake from building the notification until it is posted.
        mWakeLock.acquire();

        int notifyId;
        setNotification(fromJid, fromUserName, message);

        setLEDNotification();

        // 发出通知id信息
        if (mNotificationId.containsKey(fromJid)) {
            // Reusing the sender's id makes a new message replace that sender's earlier
            // notification instead of adding another.
            notifyId = mNotificationId.get(fromJid);
        } else {
            notifyId = ++mLastNotificationId;
            mNotificationId.put(fromJid, notifyId);
        }

        // Vibration is on when the preference has never been set; it lasts 400 ms.
        boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
        if (vibraNotify) {
            mVibrator.vibrate(400);
        }

        mNotificationManager.notify(notifyId, mNotification);

        mWakeLock.release();
    }


    private void setNotification(String fromJid, String fromUserName, String message) {
        // Get the old # of notifications
        int notificationCount = 0;
        if (this.mNotificationCount.containsKey(fromJid)) {
            notificationCount = this.mNotificationCount.get(fromJid);
        }
        // The count grows by one per message from this sender until resetNotificationCounter
        // removes it.
        notificationCount++;
        this.mNotificationCount.put(fromJid, notificationCount);

        String title = null;
        // A null or empty display name falls back to the raw jid as the title.
        if (fromUserName != null && fromUserName.length() != 0) {
            title = fromUserName;
        } else {
            title = fromJid;
        }

        // 根据设置是否显示文本信息
        String ticker = null;
        if (PreferenceUtils.getPrefBoolean(this, "ticker", true)) {
            String messageSummary = message;
            // limit starts at the index of the first newline, or 0 if there is none. It becomes 50
            // when the message or the first line is longer than 50 characters. Examples:
            // "hi\nthere" gives limit 2, so the summary is "hi [...]". An 80-character line gives
            // its first 50 characters plus " [...]". A 20-character line gives limit 0, so the
            // message is shown whole. message must be non-null.
            int newline = message.indexOf('\n');
            int limit = newline >= 0 ? newline : 0;

            if (limit > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN) {
                limit = MAX_TICKER_MSG_LEN;
            }

            if (limit > 0) {
                messageSummary = message.substring(0, limit) + " [...]";
            }
            ticker = title + ":\n" + messageSummary;
        } else {
            ticker = title;
        }

        // On API 16 and above, this object is replaced by the builder below; only its
        // contentIntent is carried over.
        mNotification = new Notification(R.drawable.app_icon, ticker, System.currentTimeMillis());

        // The account is the part of fromJid before '@'. Without a local person for that account
        // the chat opens by the account alone, under the title.
        String[] temp = fromJid.split("@");
        Intent notificationIntent = new Intent();
        notificationIntent.setClass(this, ChatActivity.class);
        List<PersonDao> list = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // The person is looked up by account through a fresh helper; only the first match's pID is
        // passed on.
        list = helper.queryPersonPid(db,temp[0]);
        if (!list.isEmpty()) {
            notificationIntent.putExtra("pID", list.get(0).getpID());
        }
        notificationIntent.putExtra("name", title);
        notificationIntent.putExtra("account", temp[0]);


        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing ChatActivity so the tap
        // returns to that instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One PendingIntent per sender (its jid's hash as request code), so each notification
        // opens its own sender's chat; FLAG_UPDATE_CURRENT keeps the sender's extras current.
        mNotification.contentIntent = PendingIntent.getActivity(this, fromJid.hashCode(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 低版本通过反射调用setLatestEventInfo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Class<? extends Notification> clazz = mNotification.getClass();
            try {
                // The private method is looked up by reflection; any failure is printed, and the
                // notification is posted without title or text.
                Method method = clazz.getDeclaredMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                method.invoke(mNotification, this, title, message, mNotification.contentIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mNotification = new Notification.Builder(this)
                    .setAutoCancel(true)//设置为true，意味着当通知被用户点击的时候就会自动跳转到你设定的页面后，该通知自动消失。若是false，通知必须设置notification.flags, Notification.FLAG_AUTO_CANCEL才会自动消失，否则一直停留在状态栏。
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(mNotification.contentIntent)
                    .setSmallIcon(R.drawable.app_icon)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }

        // Number of events
        if (notificationCount > 1) {
            // The badge number appears only from the second unreset message onward; a single
            // message shows none.
            mNotification.number = notificationCount;
        }
        // 点击通知后自动清除
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Runs after setNotification, whose last step replaces flags with FLAG_AUTO_CANCEL. OR-ing
     * here keeps auto-cancel and adds the light flag. The LED is on when the preference is unset.
     */
    private void setLEDNotification()  {
        boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
        if (isLEDNotify) {
            // LED颜色与闪烁间隔
            mNotification.ledARGB = 0xffff00ff;
            // The light is on for 300 ms and off for 1000 ms per cycle.
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            // The LED fields apply only with FLAG_SHOW_LIGHTS.
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }

    /**
     * Only the count is dropped; the sender keeps its notification id, so the next message
     * replaces the same notification with no badge.
     */
    public void resetNotificationCounter(String userJid) {
        mNotificationCount.remove(userJid);
    }

    /**
     * An unknown jid does nothing. The id mapping and count are kept, so later messages reuse the
     * same id.
     */
    public void clearNotification(String jid) {
        int notifyId;
        if (mNotificationId.containsKey(jid)) {
            notifyId = mNotificationId.get(jid);
            mNotificationManager.cancel(notifyId);
        }
    }
}
