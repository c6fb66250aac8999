/*
 * Tests the document lists, the detail screen, attachments, the favourite star and receiving, and
 * holds static helpers that other test classes import. tab builds the activity behind a TabHost
 * spec from that spec's intent. settle and fetched read each screen's private mThread field by
 * reflection to wait for its background list loads. search, more, source and menu act on the UI
 * and then settle. call turns alternating key and value arguments into a JSON object and sends it
 * through HttpComm.getData, so tests can read or change server state directly. Tests set
 * StaticParam.PER_NUMS before building a screen to fix its page size.
 */
package com.garbeno.jdzjj;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.document.DocumentMainActivty;
import com.garbeno.jdzjj.activity.documentTab.DSDocTabActivity;
import com.garbeno.jdzjj.activity.documentTab.DocInfoMainActivity;
import com.garbeno.jdzjj.activity.documentTab.DocTabMainActivty;
import com.garbeno.jdzjj.activity.documentTab.YBDocTabActivity;
import com.garbeno.jdzjj.adapter.DocAttachAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.fragment.DocAttachFragment;
import com.garbeno.jdzjj.fragment.DocDealFragment;
import com.garbeno.jdzjj.fragment.DocFlowFragment;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Documents: the lists, opening one, its flow and attachments, the favourite star, receiving. */
public class DocumentsTest extends AppTest {
	/**
	 * Titles used to find a row's position in a list and to check lists fetched from the server.
	 */
	static final String DOC1 = "关于开展安全生产大检查的通知", DOC13 = "关于上报统计报表的通知", DOC14 = "关于召开全市交通工作会议的通知";

	@Test
	public void tabListsPageAndSearchByTitle() throws Exception {
		// Pages of 2 rows, so every scroll to the end adds at most two titles.
		StaticParam.PER_NUMS = 2;
		login("zhangsan");
		DocTabMainActivty tabs = Robolectric.buildActivity(DocTabMainActivty.class).setup().get();
		// This account's tab host has no tab tagged 2.
		assertNull(shadowOf(tabs.getTabHost()).getSpecByTag("2"));
		DSDocTabActivity ds = tab(tabs, "0", DSDocTabActivity.class);
		settle(ds);
		assertEquals(2, titles(list(ds)).size());
		// The loading footer takes no tap; a search while a page is on its way shows its own rows.
		tapRow(list(ds), list(ds).getCount() - 1);
		fetched(ds, 1);
		search(ds, "");
		// A scroll to the end from a row up, while a page is on its way, asks for no page again.
		fetched(ds, 1);
		fetched(ds, 2);
		more(ds);
		more(ds);
		// With pages of 2, six titles means three pages have been shown.
		assertEquals(6, titles(list(ds)).size());
		search(ds, "节能");
		assertEquals(asList("关于开展节能宣传周活动的通知"), titles(list(ds)));
		// The keyword search has a single match, and its list has no loading footer.
		assertEquals(0, list(ds).getFooterViewsCount());
		// The second tab is built after this, so its pages hold one row each.
		StaticParam.PER_NUMS = 1;
		YBDocTabActivity yb = tab(tabs, "1", YBDocTabActivity.class);
		settle(yb);
		fetched(yb, 1);
		search(yb, "");
		assertEquals(asList(DOC13), titles(list(yb)));
		// After a one-row page the loading footer stays in the list.
		assertEquals(1, list(yb).getFooterViewsCount());
	}

	@Test
	public void documentMainSwitchesListAndSource() throws Exception {
		// Pages of 4: the first page shows 4 rows and the next adds 2, giving the 6 checked below.
		StaticParam.PER_NUMS = 4;
		login("zhangsan");
		DocumentMainActivty doc = Robolectric.buildActivity(DocumentMainActivty.class).setup().get();
		settle(doc);
		tapRow(list(doc), list(doc).getCount() - 1);
		fetched(doc, 1);
		search(doc, "");
		assertEquals(1, list(doc).getFooterViewsCount());
		more(doc);
		assertEquals(6, titles(list(doc)).size());
		// The popup's second row switches the screen to the done list, whose title changes with
		// it.
		menu(doc, R.id.layoutSeclect2);
		assertEquals("已办公文", text(doc, R.id.top_title));
		assertEquals(asList(DOC13), titles(list(doc)));
		menu(doc, R.id.layoutSeclect1);
		// Source 1 adds documents not listed under source 0, DOC1 among them, so one more page
		// reaches 8.
		source(doc, 1);
		more(doc);
		assertEquals(8, titles(list(doc)).size());
		assertTrue(titles(list(doc)).contains(DOC1));
	}

	@Test
	public void openingFromTheListShowsDetailsFlowAndAttachments() throws Exception {
		login("zhangsan");
		DSDocTabActivity ds = tab(Robolectric.buildActivity(DocTabMainActivty.class).setup().get(), "0", DSDocTabActivity.class);
		settle(ds);
		// DOC1 is listed only after switching to source 1.
		source(ds, 1);
		// The index in titles equals the list position because titles skips only non-DocListItem
		// entries such as the trailing footer.
		shadowOf(list(ds)).performItemClick(titles(list(ds)).indexOf(DOC1));
		DocInfoMainActivity info = shown(next(ds, DocInfoMainActivity.class));
		DocDealFragment deal = deal(info);
		// Title and document number are joined into one string so both are checked in one
		// comparison.
		assertEquals(DOC1 + "发文号：交办发〔2020〕1号", text(deal, R.id.doc_title) + text(deal, R.id.doc_no));
		assertEquals(2, ((ListView) deal.findViewById(R.id.lv_attachment)).getCount());
		// Readings (张三 and 李四, unread), then 周七's transfer.
		ListView flow = (ListView) tab(info, "2", DocFlowFragment.class).findViewById(R.id.lv_tab);
		assertEquals(5, flow.getCount());
		assertEquals("张三:( 未阅 )", row(flow, 1, R.id.doc_action_item_blr) + row(flow, 1, R.id.doc_action_item_blyj));
		assertEquals("转办流程", row(flow, 3, R.id.doc_action_item_tag_text));
		assertTrue(row(flow, 4, R.id.doc_action_item_zfdesc).startsWith("转办人：周七"));
		ListView att = (ListView) tab(info, "1", DocAttachFragment.class).findViewById(R.id.lv_tab);
		assertEquals("检查表.xlsx", row(att, 1, R.id.tv_attach_title));
	}

	@Test
	public void downloadingAnAttachmentWritesTheServedFileAndOpensIt() throws Exception {
		login("zhangsan");
		// Opens the detail screen straight from intent extras and builds its attachment tab, tag
		// 1.
		DocAttachFragment att = tab(open("DOC1", "待阅公文", "YB1"), "1", DocAttachFragment.class);
		ListView lv = (ListView) att.findViewById(R.id.lv_tab);
		// A second attachment confirmed while the first downloads (the server, its lock held, answers nothing) leaves the first to open.
		Field busy = DocAttachAdapter.class.getDeclaredField("is_downing");
		busy.setAccessible(true);
		// While this lock is held the server answers nothing, so the first download cannot finish
		// before the second is confirmed.
		synchronized (oa) {
			download(lv, 0);
			// Spins until the flag is set, so the second confirmation lands during the first
			// download.
			while (!busy.getBoolean(lv.getAdapter()))
				waitFor(() -> true);
			download(lv, 1);
			waitFor(() -> true);
		}
		// The download is done once an ACTION_VIEW intent is the next activity the fragment
		// starts.
		waitFor(() -> shadowOf(att).peekNextStartedActivity() != null && Intent.ACTION_VIEW.equals(shadowOf(att).peekNextStartedActivity().getAction()));
		File f = new File(shadowOf(att).getNextStartedActivity().getData().getPath());
		assertEquals("安全生产检查方案.docx", f.getName());
		// Fetches the same file straight from the server and compares it byte for byte with the
		// written file.
		try (InputStream in = new URL(StaticParam.API_URL + "service.do?viewFile&fileid=1").openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(f.toPath()));
		}
		// With the server gone, a download ends in the warning.
		oa.stop();
		// With the server stopped, the same confirmation ends in the network warning dialog.
		download(lv, 1);
		waitFor(() -> "请检查网络连接，附件下载失败。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void theStarAddsTheDocumentToFavouritesAndTakesItOff() throws Exception {
		login("zhangsan");
		DocDealFragment deal = deal(open("DOC3", "待阅公文", "YB3"));
		// The first pass taps the star on and the second taps it off; after each tap the server's
		// isFavorite must match the label.
		for (String star : new String[] {"1", "0"}) {
			click(deal, R.id.rl_favourite);
			waitFor(() -> text(deal, R.id.tv_favourite).equals(star.equals("1") ? "已收藏" : "收藏"));
			assertEquals(star, call("getDocDetial", "docuid", "DOC3", "userid", "u1").getJSONObject("result").getJSONObject("doc").getString("isFavorite"));
		}
	}

	@Test
	public void openingADocumentToReceiveMarksItReceived() throws Exception {
		login("zhangsan");
		DSDocTabActivity ds = tab(Robolectric.buildActivity(DocTabMainActivty.class).setup().get(), "0", DSDocTabActivity.class);
		settle(ds);
		source(ds, 1);
		shadowOf(list(ds)).performItemClick(titles(list(ds)).indexOf(DOC14));
		// Built with create() only, so the loop below drives the main looper itself.
		DocInfoMainActivity info = Robolectric.buildActivity(DocInfoMainActivity.class, shadowOf(ds).getNextStartedActivity()).create().get();
		// The loading dialog stays until the tabs are built, though the receive reply comes first.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Runs one main-thread task at a time until tab 2 exists, asserting between tasks that the
		// dialog still shows and that 15 seconds have not passed; when idle it sleeps so
		// background replies can be posted.
		for (long end = System.currentTimeMillis() + 15000; shadowOf(info.getTabHost()).getSpecByTag("2") == null; ) {
			assertTrue(loading.isShowing() && System.currentTimeMillis() < end);
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(10);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertFalse(loading.isShowing());
		assertEquals(View.GONE, deal(info).findViewById(R.id.rl_ybyj).getVisibility());
		// Received, it waits in the department's list to transfer and is no longer to receive.
		waitFor(() -> dz().contains(DOC14));
		search(ds, "");
		assertFalse(titles(list(ds)).contains(DOC14));
	}

	/**
	 * Fetches rows 1 to 10 of department d1's list for source 2; checked exceptions are wrapped so
	 * it can run inside a waitFor condition.
	 */
	static List<String> dz() {
		try {
			return titles(call("getDocDzList", "depid", "d1", "doc_from", 2, "sRow", 1, "eRow", 10).getJSONArray("result"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void download(ListView lv, int position) {
		// A fresh row view is built for the position and its title tapped; that tap raises a
		// confirmation dialog.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_attach_title).performClick();
		// Pressing the positive button of that dialog starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void menu(Activity a, int row) throws Exception {
		click(a, R.id.top_text);
		// The popup's content holds one view per menu row; clicking the given id switches the
		// list, and settle waits for its reload.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
		settle(a);
	}

	/** DocInfoMainActivity with the extras a list row passes, once its detail has been answered. */
	public static DocInfoMainActivity open(String docuid, String type, String ybid) {
		// lzid is the literal string "null", the value the extras carry here.
		Intent i = new Intent().putExtra("docuid", docuid).putExtra("type", type).putExtra("lzid", "null").putExtra("ybid", ybid);
		return shown(Robolectric.buildActivity(DocInfoMainActivity.class, i).setup().get());
	}

	/** The document screen once its tabs are there. */
	public static <T extends TabActivity> T shown(T a) {
		// Tab 2 is added last, so its presence means every tab exists.
		waitFor(() -> shadowOf(a.getTabHost()).getSpecByTag("2") != null);
		return a;
	}

	public static DocDealFragment deal(TabActivity a) {
		return tab(a, "0", DocDealFragment.class);
	}

	/** The activity a tab shows, built from the tab's intent as the system would. */
	public static <T extends Activity> T tab(TabActivity a, String tag, Class<T> type) {
		// The tab spec's shadow exposes the intent the TabHost would start for that tab.
		Intent i = Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(a.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(type, i).setup().get();
	}

	public static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listView_doc);
	}

	/** Waits until the screen's list requests have ended and their answers are shown. */
	public static void settle(Activity a) throws Exception {
		// Each loop idles the main looper, joins the thread in mThread for up to 15 seconds, and
		// idles again so its posted result is shown.
		Field f = a.getClass().getDeclaredField("mThread");
		f.setAccessible(true);
		Thread t;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			t = (Thread) f.get(a);
			if (t != null)
				t.join(15000);
			shadowOf(Looper.getMainLooper()).idle();
		} while (f.get(a) != t);
	}

	/** Scrolls to the list's end, its last rows shown, and waits until the page asked for has come, without showing it. */
	public static void fetched(Activity a, int rows) throws Exception {
		ListView lv = list(a);
		// onScroll with first visible count minus rows, rows visible and count in total puts the
		// last rows on screen; a count of 3 with rows 1 gives first 2.
		shadowOf(lv).getOnScrollListener().onScroll(lv, lv.getCount() - rows, rows, lv.getCount());
		Field f = a.getClass().getDeclaredField("mThread");
		f.setAccessible(true);
		((Thread) f.get(a)).join(15000);
	}

	/** Scrolls to the list's end, which asks for the next page. */
	public static void more(Activity a) throws Exception {
		ListView lv = list(a);
		// One visible row at the end, the same scroll fetched makes, but here the result is
		// settled and shown.
		shadowOf(lv).getOnScrollListener().onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		settle(a);
	}

	public static void search(Activity a, String title) throws Exception {
		EditText e = (EditText) a.findViewById(R.id.txt_search);
		e.setText(title);
		// IME_ACTION_DONE on the search box starts the search as the keyboard's done key would.
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle(a);
	}

	/** Chooses the source (0 本级来文, 1 上级来文) in the screen's dialog. */
	public static void source(Activity a, int which) throws Exception {
		click(a, R.id.select);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		settle(a);
	}

	public static List<String> titles(ListView lv) {
		List<String> l = new ArrayList<>();
		// A list without an adapter yields an empty list; only DocListItem entries count, so the
		// footer is skipped.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof DocListItem)
				l.add(((DocListItem) lv.getAdapter().getItem(i)).getTitle());
		return l;
	}

	public static List<String> titles(JSONArray a) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString("title"));
		return l;
	}

	public static String row(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** Sends a method to the OA server as the app does. */
	public static JSONObject call(String method, Object... kv) throws Exception {
		JSONObject p = new JSONObject();
		// Arguments go in key then value pairs: call("docCollect", "userid", "u1", "docuid",
		// "DOC13") sends {"userid":"u1","docuid":"DOC13"}. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			p.put((String) kv[i], kv[i + 1]);
		return HttpComm.getData(method, p);
	}
}
