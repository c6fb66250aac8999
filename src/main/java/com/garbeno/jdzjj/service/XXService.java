package com.garbeno.jdzjj.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.ChatProvider;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.utils.L;
import com.garbeno.jdzjj.utils.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.List;

/**
 * The chat connection (XMPP over Smack): logs in, sends messages and keeps arriving ones in ChatProvider.
 */
public class XXService extends BaseService {
	private static final String TAG = "XXService";
	private static final int DEFAULT_PORT = 5222;

	private final IBinder mBinder = new XXBinder();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private IConnectionStatusCallback mConnectionStatusCallback;
	private volatile XMPPTCPConnection mConnection;
	/** The jid whose conversation is in front, or null. */
	private String mShownJid;

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// No client is bound any more, so none is left to tell.
		mConnectionStatusCallback = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		final XMPPTCPConnection connection = mConnection;
		mConnection = null;
		if (connection != null) {
			new Thread() {
				public void run() {
					connection.disconnect();
				}
			}.start();
		}
		super.onDestroy();
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		mConnectionStatusCallback = callback;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	/** Messages from this jid post no notification while its conversation is in front. */
	public void setShownJid(String jid) {
		mShownJid = jid;
	}

	/** The chat server from the "server" preference: "host" or "host:port". */
	private static String server(Context context) {
		return PreferenceUtils.getPrefString(context, "server", StaticParam.CHAT_URL);
	}

	/** The chat address of an account: account@host. */
	public static String getJid(Context context, String account) {
		return account + "@" + server(context).split(":")[0];
	}

	/** Connects and logs in on a worker thread; the callback hears 1 (connecting), then 0 or -1 with the reason. */
	public void Login(final String account, final String password) {
		postConnectionStatus(1, "");
		final String[] server = server(this).split(":");
		new Thread() {
			public void run() {
				XMPPTCPConnection connection = null;
				try {
					XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
							.setHostAddress(InetAddress.getByName(server[0]))
							.setPort(server.length > 1 ? Integer.parseInt(server[1]) : DEFAULT_PORT)
							.setXmppDomain(server[0])
							.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
							.addEnabledSaslMechanism("PLAIN")
							.setUsernameAndPassword(account, password)
							.build();
					connection = new XMPPTCPConnection(config);
					connection.addSyncStanzaListener(new StanzaListener() {
						@Override
						public void processStanza(Stanza stanza) {
							messageArrived((Message) stanza);
						}
					}, new AndFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageWithBodiesFilter.INSTANCE));
					connection.connect();
					connection.login();
					XMPPTCPConnection old = mConnection;
					mConnection = connection;
					if (old != null) {
						old.disconnect();
					}
					postConnectionStatus(0, "");
				} catch (Exception e) {
					L.i(TAG, "login failed: " + e);
					if (connection != null) {
						connection.disconnect();
					}
					postConnectionStatus(-1, e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
		}.start();
	}

	/** Sends a message to the jid and keeps it as sent; false when there is no chat connection. */
	public boolean sendMessage(String jid, String message) {
		XMPPTCPConnection connection = mConnection;
		if (connection == null || !connection.isAuthenticated()) {
			return false;
		}
		try {
			connection.sendStanza(connection.getStanzaFactory().buildMessageStanza()
					.to(JidCreate.entityBareFrom(jid)).ofType(Message.Type.chat).setBody(message).build());
		} catch (Exception e) {
			L.i(TAG, "send failed: " + e);
			return false;
		}
		saveMessage(jid, message, 1);
		return true;
	}

	private void saveMessage(String jid, String message, int fromMe) {
		ContentValues values = new ContentValues();
		values.put("date", System.currentTimeMillis());
		values.put("message", message);
		values.put("from_me", fromMe);
		// What this user sent counts as read.
		values.put("read", fromMe);
		values.put("jid", jid);
		getContentResolver().insert(ChatProvider.CONTENT_URI, values);
	}

	private void messageArrived(Message message) {
		final String jid = message.getFrom().asBareJid().toString();
		final String body = message.getBody();
		mMainHandler.post(new Runnable() {
			public void run() {
				saveMessage(jid, body, 0);
				String text = body.contains("<picture_YY>") ? "[图片]" : body.contains("<voice_YY>") ? "[语音]" : body;
				notifyClient(jid, nameOf(jid.split("@")[0]), text, !jid.equals(mShownJid));
			}
		});
	}

	/** The person's name in the contacts for an account, or the account. */
	private String nameOf(String account) {
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
		List<PersonDao> persons = helper.queryPersonPid(helper.getReadableDatabase(), account);
		helper.close();
		return persons.isEmpty() ? account : persons.get(0).getUserName();
	}

	private void postConnectionStatus(final int state, final String reason) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mConnectionStatusCallback != null) {
					mConnectionStatusCallback.connectionStatusChanged(state, reason);
				}
			}
		});
	}
}
