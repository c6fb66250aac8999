/*
 * Drives chat between two accounts inside one test process. The app under test logs in as zhangsan
 * through login, while other() starts extra XXService instances logged in as lisi or wangwu that
 * send and receive through the same chat server. All the services write into one ChatProvider, so
 * rows() reads each side's copy by the peer jid, and notifications() reads what the shared
 * NotificationManager holds. use() must run before building a screen that should act as the second
 * user, because it changes which binder bindService hands out. stopOthers destroys every extra
 * service and resets two static flags after each test.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.MainGridView;
import com.garbeno.jdzjj.activity.chat.ChatActivity;
import com.garbeno.jdzjj.activity.chat.ChatMainActivity;
import com.garbeno.jdzjj.activity.chat.RecentChatActivity;
import com.garbeno.jdzjj.activity.system.ImageShower;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.ChatProvider;
import com.garbeno.jdzjj.person.PersonInfoActivity;
import com.garbeno.jdzjj.service.XXService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Chat between two users logged in to the chat server: conversations, recent chats, notifications. */
public class ChatTest extends AppTest {
	/**
	 * Full jids as the chat server addresses the two users; rows() selects stored messages by this
	 * value in the jid column.
	 */
	private static final String ZHANGSAN = "zhangsan@127.0.0.1", LISI = "lisi@127.0.0.1";
	/**
	 * Every service made by other(), kept so that stopOthers can destroy it. JUnit builds a new
	 * instance for each test, so the list starts empty each time.
	 */
	private final List<XXService> others = new ArrayList<XXService>();

	@After
	public void stopOthers() {
		// Static fields outlive a test, so the chat state is set back to 0 and the home screen's
		// active flag to false; otherwise the next test would start with whatever this one left
		// behind.
		for (XXService s : others) s.onDestroy();
		StaticParam.CHAT_STATE = 0;
		MainGridView.Main_active = false;
	}

	/** A second user's chat service, logged in as the app does, with a connection callback. */
	private XXService other(String account) {
		XXService s = Robolectric.buildService(XXService.class).create().get();
		others.add(s);
		// A one-element array lets the lambda write the status. The value 1 means no callback has
		// come yet, and the login must end in 0, so any other final value fails the assert below.
		final int[] state = {1};
		s.registerConnectionStatusCallback((st, reason) -> state[0] = st);
		// Logs in with the account name as both the user and the password.
		s.Login(account, account);
		waitFor(() -> state[0] != 1);
		assertEquals(0, state[0]);
		return s;
	}

	/** Screens bound from now on get this user's chat service, as on that user's device. */
	private static void use(XXService s) {
		// Robolectric hands this binder to every later bindService for XXService, so a
		// ChatActivity built afterwards talks through this user's service instead of the app's
		// own. Call it before building the screen, not after.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), XXService.class), s.onBind(new Intent()));
	}

	/** Rows kept for the jid as "from_me read|message". */
	private static List<String> rows(String jid) {
		List<String> rows = new ArrayList<String>();
		// Ordered by _id, so the oldest row comes first; the try block closes the cursor. Example:
		// when zhangsan sends to lisi, lisi's service stores the message under jid zhangsan as "0
		// 0|text" (not from me, unread), and zhangsan's service stores it under jid lisi as "1
		// 1|text".
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[]{"from_me", "read", "message"}, "jid = ?", new String[]{jid}, "_id")) {
			while (c.moveToNext()) rows.add(c.getInt(0) + " " + c.getInt(1) + "|" + c.getString(2));
		}
		return rows;
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	/**
	 * Opens a conversation the way a caller passing all three extras would, bound to whichever
	 * chat service is set at that moment.
	 */
	private static ChatActivity conversation(String pID, String name, String account) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		i.putExtra("pID", pID).putExtra("name", name).putExtra("account", account);
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		waitFor(() -> true);
		return a;
	}

	private static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// A null convertView makes the adapter build a fresh row, so the view reflects the
		// adapter's current data even when the list was never laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void send(ChatActivity conv, String text) {
		((EditText) conv.findViewById(R.id.chat_input)).setText(text);
		click(conv, R.id.chat_send);
	}

	@Test
	public void textFromAConversationArrivesWithANotificationThatOpensIt() throws Exception {
		login("zhangsan");
		XXService lisi = other("lisi");
		// zhangsan opens lisi's card; the card passes pID and name only.
		Intent card = new Intent().putExtra("pID", "u2").putExtra("UserName", "李四").putExtra("TelPhone", "")
				.putExtra("MobilePhone", "").putExtra("Mobile2", "").putExtra("deptName", "").putExtra("groupName", "");
		// The card reads these extras to fill its fields; the phone and department fields stay
		// empty because only the chat button is used.
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, card).setup().get();
		click(info, R.id.management_function_chat);
		ChatActivity conv = next(info, ChatActivity.class);
		waitFor(() -> true);
		assertEquals("李四", text(conv, R.id.top_title));
		send(conv, "下午开会");
		// A sent message clears the input and shows at once as the first row, before the other
		// side has stored it.
		assertEquals("", text(conv, R.id.chat_input));
		assertEquals("下午开会", rowText(row(conv, R.id.chat_list, 0), R.id.tv_chatcontent));

		// Waiting for lisi's copy under jid zhangsan makes sure the message has crossed the server
		// before its read flag and the notification are checked.
		waitFor(() -> rows(ZHANGSAN).size() == 1);
		assertEquals("0 0|下午开会", rows(ZHANGSAN).get(0));
		assertEquals("1 1|下午开会", rows(LISI).get(0));
		// The notification title is the sender's contact name rather than the account, and its
		// text is the message itself.
		Notification n = notifications().get(0);
		assertEquals("张三", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("下午开会", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// lisi taps the notification: the conversation with zhangsan, read, and the notification gone.
		use(lisi);
		// The notification's PendingIntent carries the sender's account, so the screen it opens
		// can find the conversation without pID or name.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("zhangsan", open.getStringExtra("account"));
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// Opening the conversation removes the notification and marks lisi's copy read, which
		// turns "0 0" into "0 1".
		waitFor(() -> notifications().isEmpty());
		assertEquals("张三", text(other, R.id.top_title));
		assertEquals("下午开会", rowText(row(other, R.id.chat_list, 0), R.id.tv_chatcontent));
		assertEquals("0 1|下午开会", rows(ZHANGSAN).get(0));
	}

	@Test
	public void recentChatsShowTheLastMessageAndUnreadCountAndOpenTheConversation() throws Exception {
		login("zhangsan");
		XXService lisi = other("lisi");
		// Both messages go from lisi to zhangsan. Waiting for two rows under jid lisi means
		// zhangsan's side has stored both as unread.
		lisi.sendMessage(ZHANGSAN, "第一条");
		lisi.sendMessage(ZHANGSAN, "第二条");
		waitFor(() -> rows(LISI).size() == 2);

		// The grid home's 内部短信 opens the chats, whose first tab is the recent list.
		MainGridView grid = Robolectric.buildActivity(MainGridView.class).setup().get();
		HomeTest.clickRow((GridView) grid.findViewById(R.id.gv_main), "内部短信", 0);
		ChatMainActivity chats = next(grid, ChatMainActivity.class);
		// The recent list is built directly from the content intent of the tab tagged "0", the
		// first tab of the chats screen.
		ActivityController<RecentChatActivity> c = Robolectric.buildActivity(RecentChatActivity.class,
				Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(chats.getTabHost()).getSpecByTag("0")).getContentAsIntent()).setup();
		RecentChatActivity recent = c.get();
		ListView list = (ListView) recent.findViewById(R.id.recent_listview);
		int pos = -1;
		// Column 5 of the list cursor holds the peer jid. The loop keeps the last matching
		// position, and pos stays -1 if lisi has no row.
		for (int i = 0; i < list.getCount(); i++) {
			if (LISI.equals(((Cursor) list.getItemAtPosition(i)).getString(5))) pos = i;
		}
		View row = row(recent, R.id.recent_listview, pos);
		assertEquals("李四", rowText(row, R.id.recent_name));
		assertEquals("第二条", rowText(row, R.id.recent_msg));
		// The row shows the newest of the two messages and the number of unread ones, here 2.
		assertEquals("2", rowText(row, R.id.recent_unread));

		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		ChatActivity conv = next(recent, ChatActivity.class);
		assertEquals("李四", text(conv, R.id.top_title));
		assertEquals(2, ((ListView) conv.findViewById(R.id.chat_list)).getCount());
		// Pausing and resuming the recent screen makes it show the state after the conversation
		// was opened; with nothing unread left, the badge is gone.
		c.pause().resume();
		assertEquals(View.GONE, row(recent, R.id.recent_listview, pos).findViewById(R.id.recent_unread).getVisibility());
	}

	@Test
	public void pictureFromTheGalleryShowsAtTheOtherUserAndOpensInImageShower() throws Exception {
		login("zhangsan");
		XXService lisi = other("lisi");
		// A 40 by 30 PNG written with desktop ImageIO, since the test runs on the JVM, serves as
		// the image the gallery returns.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
				"png", png);
		ChatActivity conv = conversation("u2", "李四", "lisi");
		click(conv, R.id.chat_picture);
		// The click starts ACTION_PICK for a result. The test answers it itself with the file's
		// URI, as the gallery would.
		Intent pick = shadowOf(conv).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(conv).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(() -> rows(ZHANGSAN).size() == 1);
		// The stored message starts with the picture marker, and the notification shows "[图片]"
		// instead of the raw message.
		assertTrue(rows(ZHANGSAN).get(0).startsWith("0 0|<picture_YY>"));
		assertEquals("[图片]", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		use(lisi);
		ChatActivity other = conversation("u1", "张三", "zhangsan");
		ImageView image = (ImageView) row(other, R.id.chat_list, 0).findViewById(R.id.iv_sendPicture);
		assertNotNull(image.getDrawable());
		image.performClick();
		ImageShower shower = next(other, ImageShower.class);
		String dir = shower.getIntent().getStringExtra("dir");
		// The part of the stored message after its first "@" is the image name. Lisi's side saves
		// the picture under external storage at tzoa/image with that name plus ".jpg", and passes
		// the full path to ImageShower as "dir".
		String name = rows(ZHANGSAN).get(0).split("@")[1];
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "tzoa/image/" + name + ".jpg")
				.getPath(), dir);
		assertTrue(new File(dir).length() > 0);
		assertNotNull(((ImageView) shower.findViewById(R.id.image_shower)).getDrawable());
		// Tapping the full-size image closes ImageShower.
		shower.findViewById(R.id.image_shower).performClick();
		assertTrue(shower.isFinishing());
	}

	@Test
	public void sendingWithoutAChatConnectionKeepsTheTextAndStoresNothing() {
		// No login here, so the chat service has no connection. The send is refused with a toast,
		// the input keeps its text, and nothing is stored under lisi.
		ChatActivity conv = conversation("u2", "李四", "lisi");
		send(conv, "在吗");
		assertTrue(toastIs("发送失败，未连接到聊天服务器"));
		assertEquals("在吗", text(conv, R.id.chat_input));
		assertTrue(rows(LISI).isEmpty());
	}

	@Test
	public void aSenderMissingFromTheContactsIsNotifiedAndOpensByTheAccount() throws Exception {
		login("zhangsan");
		XXService wangwu = other("wangwu");
		// Removing wangwu from the person table leaves no contact name for the sender, so the
		// notification title and the conversation title both fall back to the account.
		new com.garbeno.jdzjj.db.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.delete("person", "account = ?", new String[]{"wangwu"});
		wangwu.sendMessage(ZHANGSAN, "你好");
		waitFor(() -> notifications().size() == 1);
		assertEquals("wangwu", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		RecentChatActivity recent = Robolectric.buildActivity(RecentChatActivity.class).setup().get();
		ListView list = (ListView) recent.findViewById(R.id.recent_listview);
		list.performItemClick(row(recent, R.id.recent_listview, 0), 0, list.getItemIdAtPosition(0));
		assertEquals("wangwu", text(next(recent, ChatActivity.class), R.id.top_title));
	}

	@Test
	public void oneNotificationPerSenderCountsItsMessagesUntilTheConversationOpens() throws Exception {
		login("zhangsan");
		XXService lisi = other("lisi"), wangwu = other("wangwu");
		lisi.sendMessage(ZHANGSAN, "一");
		lisi.sendMessage(ZHANGSAN, "二");
		wangwu.sendMessage(ZHANGSAN, "三");
		// Waits until both senders' notifications are posted and lisi's two rows are stored,
		// before anything is read.
		waitFor(() -> notifications().size() == 2 && rows(LISI).size() == 2);
		Notification fromLisi = null;
		for (Notification n : notifications()) {
			if ("李四".equals(n.extras.getString(Notification.EXTRA_TITLE))) fromLisi = n;
		}
		// There is one notification per sender: lisi's two messages share one whose number is 2
		// and whose text is the latest message.
		assertEquals(2, fromLisi.number);
		assertEquals("二", fromLisi.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("lisi", shadowOf(fromLisi.contentIntent).getSavedIntent().getStringExtra("account"));

		// Opening lisi's conversation clears only lisi's notification and restarts its count; while it
		// is in front, lisi's messages post none.
		ActivityController<ChatActivity> conv = Robolectric.buildActivity(ChatActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("account", "lisi")).setup();
		waitFor(() -> true);
		// Opening the conversation by account alone cancels only lisi's notification and leaves
		// wangwu's, titled with his contact name.
		assertEquals(1, notifications().size());
		assertEquals("王五", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		lisi.sendMessage(ZHANGSAN, "四");
		// The message is stored while the conversation is resumed, yet no notification is added
		// for it.
		waitFor(() -> rows(LISI).size() == 3);
		assertEquals(1, notifications().size());
		// Once paused, the conversation no longer counts as in front, so the next message posts a
		// new notification for lisi.
		conv.pause();
		lisi.sendMessage(ZHANGSAN, "五");
		waitFor(() -> notifications().size() == 2);
		// A number of 0 on lisi's new notification shows that opening the conversation restarted
		// the count.
		for (Notification n : notifications()) {
			if ("李四".equals(n.extras.getString(Notification.EXTRA_TITLE))) assertEquals(0, n.number);
		}
	}
}
