package com.garbeno.jdzjj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.LoginActivity;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.service.XXService;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.jivesoftware.smack.SmackConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import chatserver.ChatServer;
import oaserver.OaServer;

/** Starts the OA server replacement for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected OaServer oa;
	protected XXService chat;
	protected ChatServer chatServer;

	@Before
	public void startServer() throws Exception {
		// Retrofit posts its callbacks to the main thread only where it finds Android's VM, as on a device.
		System.setProperty("java.vm.name", "Dalvik");
		oa = new OaServer(0).start();
		StaticParam.API_URL = "http://127.0.0.1:" + oa.getPort() + "/";
		StaticParam.HANDWRITE_URL = StaticParam.API_URL;
		// What the system does when LoginActivity binds the chat service.
		chat = Robolectric.buildService(XXService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), XXService.class), chat.onBind(new Intent()));
	}

	@After
	public void stopServer() {
		chat.onDestroy();
		if (chatServer != null) {
			chatServer.stop();
		}
		oa.stop();
		StaticParam.PER_NUMS = 10;
	}

	/** Starts the chat server on a free port and points the app's "server" setting at it. */
	protected void startChat() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		chatServer = new ChatServer(ChatServer.accountsOf(new File("stubs/oa-server/seed.json")));
		chatServer.start(port);
		StaticParam.CHAT_URL = "127.0.0.1:" + port;
		// The first chat login of a test run loads the whole client and server: give it more than a device's wait.
		SmackConfiguration.setDefaultReplyTimeout(15000);
	}

	/** Logs in on the login screen as a user does (password = account); returns the login screen, finished. */
	protected LoginActivity login(String account) throws Exception {
		if (chatServer == null) {
			startChat();
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.cardNumAuto)).setText(account);
		((EditText) login.findViewById(R.id.passwordET)).setText(account);
		click(login, R.id.login);
		waitFor(login::isFinishing);
		return login;
	}

	/** What the system does when FileDownloader binds its download service (one bound by an earlier test is gone). */
	protected static void bindDownloadService() {
		FileDownloader.setup(RuntimeEnvironment.getApplication());
		FileDownloader.getImpl().unBindService();
		FileDownloadService svc = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(
				RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class), svc.onBind(new Intent()));
		// The service, in its own process on a device, takes over this process's message flow: give it back to the app's side.
		MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
	}

	/** Runs the main looper until the condition holds, waiting for the app's worker threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Points the app at a link that takes requests (accept() waits for one) and answers none; closed, they fail as with no network. */
	static ServerSocket hang() throws IOException {
		ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		s.setSoTimeout(30000);
		StaticParam.API_URL = "http://127.0.0.1:" + s.getLocalPort() + "/";
		return s;
	}

	/** Waits for a worker's reply to reach the main thread, and handles it. */
	static void landed() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(10))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no reply in time");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the given one started last, created and shown. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + i);
		}
		T a = Robolectric.buildActivity(type, i).setup().get();
		// Started for a result, the screen knows its caller, as on a device.
		if (r != null && r.requestCode >= 0) {
			shadowOf(a).setCallingActivity(from.getComponentName());
		}
		return a;
	}

	/** Taps a list row as a finger does: a row that the adapter disables, such as a footer added as not selectable, takes no tap. */
	public static void tapRow(ListView list, int position) {
		if (list.getAdapter().isEnabled(position)) {
			shadowOf(list).performItemClick(position);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
