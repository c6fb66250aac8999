/*
 * Exercises the mail screens: the folder list, a mail's content and attachment tabs, writing with
 * the department and section pickers, replying, forwarding and drafts. Static helpers act as a
 * user would, through popup menu entries, list taps and picker submits. Results are checked twice:
 * on screen through the list adapter, and on the server by calling the mailList endpoint directly
 * through HttpComm. A picker's result is passed back to the calling screen by hand with
 * receiveResult. Every test but the last logs in first. The last one stops the server to test the
 * failure path.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbeno.jdzjj.activity.mail.MailActivity;
import com.garbeno.jdzjj.activity.mail.MailAddActivity;
import com.garbeno.jdzjj.activity.mail.MailInfoActivity;
import com.garbeno.jdzjj.activity.mail.MailUnsendActivity;
import com.garbeno.jdzjj.activity.mail.MailhfActivity;
import com.garbeno.jdzjj.activity.mail.MailzfActivity;
import com.garbeno.jdzjj.bean.MailItem;
import com.garbeno.jdzjj.fragment.DocAttachFragment;
import com.garbeno.jdzjj.fragment.MailInfoFragment;
import com.garbeno.jdzjj.person.MailDeptListActivity;
import com.garbeno.jdzjj.person.MailDeptsListActivity;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/** Mail: folders, reading, writing, replying, forwarding, drafts. */
public class MailTest extends AppTest {
	static List<String> titles(Activity a) {
		ListAdapter rows = NoticesTest.rows(a);
		// Each adapter row is cast to MailItem. A list with no rows gives an empty result.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++)
			l.add(((MailItem) rows.getItem(i)).getTitle());
		return l;
	}

	/** Picks an entry of the screen's popup menu (folders of the mail list, actions of a mail). */
	static void menu(Activity a, int entry) {
		// The top bar opens the popup. If the entry id is not in that popup, findViewById gives
		// null and the click throws.
		click(a, R.id.top_text);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Titles in a user's folder as the server holds it. */
	static List<String> folder(String user, String recFlag) throws Exception {
		// rec_flag 0 is the inbox in these tests. Start 1 and end 50 ask for one page, which
		// covers the short seeded folders.
		JSONObject p = new JSONObject().put("userid", user).put("rec_flag", recFlag).put("start", 1).put("end", 50);
		JSONArray a = HttpComm.getData("mailList", p).getJSONArray("result");
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString("title"));
		return l;
	}

	/** Picks people of 局机关 / 办公室 (李四, 周七, 张三, 赵六) with the department picker. */
	static void pick(MailAddActivity add, int... persons) {
		click(add, R.id.btn_receiver);
		// Two list dialogs in a row: item 1, then item 0, reach the department whose people the
		// picker lists.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MailDeptListActivity picker = next(add, MailDeptListActivity.class);
		ListView lv = (ListView) picker.findViewById(R.id.lvListView);
		// Each index is a row of the picker. Tapping rows 0 and 1 selects the first and second
		// listed people.
		for (int p : persons)
			shadowOf(lv).performItemClick(p);
		click(picker, R.id.btnsubmit);
		// The picker's own result code and intent are handed to the writing screen as if the
		// system returned them.
		shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void write(MailAddActivity add, String title, String content) {
		((EditText) add.findViewById(R.id.et_title)).setText(title);
		((EditText) add.findViewById(R.id.et_content)).setText(content);
	}

	static void send(MailAddActivity add, int button, String toast) {
		click(add, button);
		// Sending finishes the screen, and only then is the toast checked.
		waitFor(add::isFinishing);
		assertTrue(toastIs(toast));
	}

	/** The activity a tab shows, built from the tab's intent as the system would. */
	static <T extends Activity> T tab(TabActivity a, String tag, Class<T> type) {
		// The tab spec keeps the intent it was given, so the tab's activity is built from exactly
		// that intent.
		Intent i = Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(a.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Opens row i of the list in the mail screen and waits for its content. */
	static MailInfoActivity open(Activity list, int i) {
		NoticesTest.tap(list, i);
		MailInfoActivity info = next(list, MailInfoActivity.class);
		// The wait ends once a tab tagged 1 exists, which is when the loaded mail has its
		// attachment tab.
		waitFor(() -> shadowOf(info.getTabHost()).getSpecByTag("1") != null);
		return info;
	}

	@Test
	public void theInboxShowsAMailWhoseTextAndAttachmentsOpenAndItMovesToRead() throws Exception {
		login("zhangsan");
		ActivityController<MailActivity> c = Robolectric.buildActivity(MailActivity.class).setup();
		assertEquals(List.of("本周工作安排"), titles(c.get()));
		MailInfoActivity info = open(c.get(), 0);
		// The text tab's indicator has no top_text view.
		assertNull(Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(info.getTabHost()).getSpecByTag("0")).getIndicatorAsView().findViewById(R.id.top_text));
		MailInfoFragment text = tab(info, "0", MailInfoFragment.class);
		assertEquals("本周工作安排", text(text, R.id.tv_title));
		assertTrue(text(text, R.id.tv_sender).contains("李四"));
		assertEquals("请于周五前提交工作计划。", text(text, R.id.tv_content));
		DocAttachFragment att = tab(info, "1", DocAttachFragment.class);
		assertEquals(1, ((ListView) att.findViewById(R.id.lv_tab)).getAdapter().getCount());
		// Pausing and resuming reloads the list. The mail has been read, so the inbox is now
		// empty.
		c.pause().resume();
		waitFor(() -> titles(c.get()).isEmpty());
		menu(c.get(), R.id.layoutSeclect2);
		// The read folder (entry 2) now holds the opened mail after the one that was read before.
		assertEquals(List.of("会议纪要", "本周工作安排"), titles(c.get()));
	}

	@Test
	public void aMailToTwoPickedPersonsReachesBothInboxesAndTheSentFolder() throws Exception {
		login("zhangsan");
		MailActivity box = Robolectric.buildActivity(MailActivity.class).setup().get();
		titles(box);
		menu(box, R.id.layoutSeclect4);
		MailAddActivity add = next(box, MailAddActivity.class);
		pick(add, 0);
		// The section picker, which the screen opens for a department of sections (org_type 2), here on 办公室.
		add.startActivityForResult(new Intent(add, MailDeptsListActivity.class).putExtra("deptID", "d1").putExtra("name", "办公室"), 0);
		MailDeptsListActivity sections = next(add, MailDeptsListActivity.class);
		ListView lv = (ListView) sections.findViewById(R.id.lvListView1);
		shadowOf(lv).performItemClick(0);
		// Rows 0 and 3 are ticked, and the receiver line below lists the two matching names.
		shadowOf(lv).performItemClick(3);
		click(sections, R.id.btnsubmit);
		shadowOf(add).receiveResult(sections.getIntent(), shadowOf(sections).getResultCode(), shadowOf(sections).getResultIntent());
		assertEquals("李四,赵六", text(add, R.id.tv_receiver));
		write(add, "周例会改期", "例会改到周四下午。");
		send(add, R.id.btn_send, "发送成功");
		assertTrue(folder("u2", "0").contains("周例会改期"));
		assertTrue(folder("u4", "0").contains("周例会改期"));
		// u5 was not picked, so its inbox must not get the mail.
		assertFalse(folder("u5", "0").contains("周例会改期"));
		menu(box, R.id.layoutSeclect3);
		// Entry 3 of the list menu is the sent folder, where the new mail comes first.
		assertEquals("周例会改期", titles(box).get(0));
	}

	@Test
	public void theSectionPickerReturnsOnlyWhatIsTickedWhenSubmitted() throws Exception {
		login("zhangsan");
		Intent office = new Intent().putExtra("deptID", "d1").putExtra("name", "办公室");
		MailDeptsListActivity p = Robolectric.buildActivity(MailDeptsListActivity.class, office).setup().get();
		click(p, R.id.btnSelectAll);
		// After select-all, tapping row 1 unticks it, which leaves three of the four names.
		shadowOf((ListView) p.findViewById(R.id.lvListView1)).performItemClick(1);
		click(p, R.id.btnsubmit);
		assertEquals("李四,张三,赵六", shadowOf(p).getResultIntent().getStringExtra("NAMES"));
		MailDeptsListActivity q = Robolectric.buildActivity(MailDeptsListActivity.class, office).setup().get();
		click(q, R.id.btnSelectAll);
		click(q, R.id.btnSelectAll);
		// Select-all twice, then cancel-all, must leave nothing ticked, so only the row tapped
		// next is returned.
		click(q, R.id.btnCancleAll);
		shadowOf((ListView) q.findViewById(R.id.lvListView1)).performItemClick(0);
		click(q, R.id.btnsubmit);
		assertEquals("李四", shadowOf(q).getResultIntent().getStringExtra("NAMES"));
	}

	@Test
	public void aReplyReachesTheSender() throws Exception {
		login("zhangsan");
		MailActivity box = Robolectric.buildActivity(MailActivity.class).setup().get();
		titles(box);
		MailInfoActivity info = open(box, 0);
		// In a mail's menu, entry 3 replies and entry 4 forwards.
		menu(info, R.id.layoutSeclect3);
		MailhfActivity reply = next(info, MailhfActivity.class);
		// The reply screen fills in the original sender as the only receiver.
		assertEquals("李四", text(reply, R.id.tv_receiver));
		write(reply, "回复：本周工作安排", "收到，周五前提交。");
		send(reply, R.id.btn_send, "发送成功");
		assertEquals("回复：本周工作安排", folder("u2", "0").get(0));
	}

	@Test
	public void aForwardReachesTheNewRecipients() throws Exception {
		login("zhangsan");
		MailActivity box = Robolectric.buildActivity(MailActivity.class).setup().get();
		titles(box);
		MailInfoActivity info = open(box, 0);
		menu(info, R.id.layoutSeclect4);
		MailzfActivity fwd = next(info, MailzfActivity.class);
		// The forward screen loads the original title asynchronously, so the wait is needed before
		// picking receivers.
		waitFor(() -> text(fwd, R.id.et_title).equals("本周工作安排"));
		pick(fwd, 1);
		send(fwd, R.id.btn_send, "发送成功");
		assertEquals("本周工作安排", folder("u5", "0").get(0));
	}

	@Test
	public void aKeptDraftOpensFromDraftsAndSends() throws Exception {
		login("zhangsan");
		MailActivity box = Robolectric.buildActivity(MailActivity.class).setup().get();
		titles(box);
		menu(box, R.id.layoutSeclect4);
		MailAddActivity add = next(box, MailAddActivity.class);
		pick(add, 1);
		write(add, "值班表", "下周值班表见附件。");
		send(add, R.id.btn_draft, "已存草稿");
		// A kept draft is not delivered.
		assertTrue(folder("u5", "0").isEmpty());
		menu(box, R.id.layoutSeclect5);
		// The drafts folder (entry 5) lists the new draft above the seeded one.
		assertEquals(List.of("值班表", "请假说明"), titles(box));
		NoticesTest.tap(box, 0);
		MailUnsendActivity draft = next(box, MailUnsendActivity.class);
		waitFor(() -> text(draft, R.id.tv_receiver).equals("周七"));
		assertEquals("下周值班表见附件。", text(draft, R.id.et_content));
		send(draft, R.id.btn_send, "发送成功");
		// Sending the draft delivers exactly one mail to u5.
		assertEquals(List.of("值班表"), folder("u5", "0"));
		menu(box, R.id.layoutSeclect5);
		// Once sent, the draft leaves the drafts folder.
		assertEquals(List.of("请假说明"), titles(box));
	}

	@Test
	public void aMailWithoutRecipientsIsNotSentButMayBeKept() throws Exception {
		login("zhangsan");
		MailAddActivity add = Robolectric.buildActivity(MailAddActivity.class).setup().get();
		write(add, "待定", "收件人待定。");
		click(add, R.id.btn_send);
		// Without receivers, send only shows a toast and the screen stays open.
		assertTrue(toastIs("请选择收件人"));
		assertFalse(add.isFinishing());
		send(add, R.id.btn_draft, "已存草稿");
		MailActivity box = Robolectric.buildActivity(MailActivity.class).setup().get();
		titles(box);
		menu(box, R.id.layoutSeclect5);
		assertEquals("待定", titles(box).get(0));
	}

	@Test
	public void theSentFolderSearchesByTitleAndASentMailOffersForwardButNoReply() throws Exception {
		login("zhangsan");
		MailActivity box = Robolectric.buildActivity(MailActivity.class).setup().get();
		titles(box);
		menu(box, R.id.layoutSeclect3);
		NoticesTest.search(box, "报表");
		waitFor(() -> titles(box).equals(List.of("统计报表已上报")));
		MailInfoActivity sent = open(box, 0);
		NoticesTest.search(box, "纪要");
		// The second search empties the list, while the opened mail stays on screen.
		waitFor(() -> titles(box).isEmpty());
		menu(sent, R.id.layoutSeclect1);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A sent mail hides the reply entry and keeps the forward entry.
		assertEquals(View.GONE, menu.findViewById(R.id.layoutSeclect3).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutSeclect4).getVisibility());
		// The slow-page variant of the same search must still end with the single match.
		NoticesTest.searchDuringASlowPage(box, "报表", 1);
		assertEquals(List.of("统计报表已上报"), titles(box));
	}

	@Test
	public void aMailThatFailsToLoadSaysSoAndItsMenuStillOpensNothingAmiss() throws Exception {
		// With the server down, the mail screen is built directly from its mailid and rec_flag
		// extras.
		oa.stop();
		MailInfoActivity info = Robolectric.buildActivity(MailInfoActivity.class, new Intent().putExtra("mailid", "1").putExtra("rec_flag", "0")).setup().get();
		waitFor(() -> "信息详情加载失败，请确保网络、服务正常！".equals(NoticesTest.dialogText()));
		menu(info, R.id.layoutSeclect1);
		menu(info, R.id.layoutSeclect2);
		// Both menu entries work on a mail that failed to load, and the screen stays open.
		assertFalse(info.isFinishing());
	}
}
