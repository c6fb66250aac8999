/*
 * Follows a document through its dealing screen against the OA server: reading it with an opinion,
 * transferring it through the recipient pickers, and signing it by hand through an outside office
 * app. It borrows DocumentsTest's document helpers (open, deal, tab, settle, list, titles, search,
 * call) and adds its own. toTransfer brings the clerk zhouqi to DOC13's dealing screen, pick opens
 * the picker that the chosen radio button selects, dept and tick work a picker's tree and list,
 * and assertPicked reads what a picker returns. Where the dealing screen must see a picker's
 * result, the test hands it back with receiveResult.
 */
package com.garbeno.jdzjj;

import static com.garbeno.jdzjj.DocumentsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garbeno.jdzjj.activity.documentTab.DZDocTabActivity;
import com.garbeno.jdzjj.activity.documentTab.DSDocTabActivity;
import com.garbeno.jdzjj.activity.documentTab.DocInfoMainActivity;
import com.garbeno.jdzjj.activity.documentTab.DocTabMainActivty;
import com.garbeno.jdzjj.activity.documentTab.YBDocTabActivity;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.fragment.DocDealFragment;
import com.garbeno.jdzjj.person.PersonDeptListActivity;
import com.garbeno.jdzjj.person.PersonDeptsListActivity;
import com.garbeno.jdzjj.person.PersonGroupListActivity;
import com.garbeno.jdzjj.person.select.SelectPersonsAct;
import com.garbeno.jdzjj.person.select1.SelectPersonAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oaserver.OaServer;

/** Dealing with a document: reading, transferring, the recipient pickers, the handwritten sign-off. */
public class DocumentDealTest extends AppTest {
	/**
	 * Title of the document opened by the key DOC3.
	 */
	static final String DOC3 = "关于报送年度工作总结的通知";

	@Test
	public void readingWithAnOpinionMovesItFromToDoToDone() throws Exception {
		login("zhangsan");
		DocDealFragment deal = deal(open("DOC3", "待阅公文", "YB3"));
		// A second screen on the same document, opened before the reading, is kept so a stale save
		// can be tried later.
		DocDealFragment stale = deal(open("DOC3", "待阅公文", "YB3"));
		((EditText) deal.findViewById(R.id.doc_et_input)).setText("已阅，按要求报送");
		click(deal, R.id.doc_save);
		// A successful reading shows a toast and closes the dealing screen.
		waitFor(() -> toastIs("阅办成功") && deal.isFinishing());
		DocTabMainActivty tabs = Robolectric.buildActivity(DocTabMainActivty.class).setup().get();
		// Tab 0 lists the documents still to read and tab 1 those done; after the reading, DOC3
		// moves from the first to the second.
		Activity ds = tab(tabs, "0", DSDocTabActivity.class), yb = tab(tabs, "1", YBDocTabActivity.class);
		settle(ds);
		settle(yb);
		assertFalse(titles(list(ds)).contains(DOC3));
		assertTrue(titles(list(yb)).contains(DOC3));
		// The copy opened from the done list shows the saved opinion after its label.
		assertEquals("办理意见：已阅，按要求报送", text(deal(open("DOC3", "已办公文", null)), R.id.tv_ybyj));
		// A screen opened before the reading cannot read it again, though its star, asked just before, is taken.
		synchronized (oa) {
			click(stale, R.id.rl_favourite);
			click(stale, R.id.doc_save);
		}
		// The stale save is refused with a dialog and its screen stays open, while the star
		// request sent just before it still succeeds.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && text(stale, R.id.tv_favourite).equals("已收藏"));
		assertFalse(stale.isFinishing());
	}

	@Test
	public void transferringToTwoPickedPersonsGivesEachOfThemAToDo() throws Exception {
		DocDealFragment deal = toTransfer();
		PersonDeptListActivity p = pick(deal, PersonDeptListActivity.class);
		tick(p.findViewById(R.id.lvListView), "李四", "张三");
		click(p, R.id.btnsubmit);
		// Robolectric does not deliver a finished activity's result on its own, so it is passed to
		// the dealing screen here before the names are read.
		shadowOf(deal).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("李四,张三", text(deal, R.id.doc_tv_name));
		click(deal, R.id.doc_save);
		waitFor(() -> toastIs("转办成功") && deal.isFinishing());
		// Each recipient's to-do list on the server, fetched as that user in d1, must now hold
		// DOC13.
		for (String u : asList("u1", "u2"))
			assertTrue(titles(call("getDsAndDbList", "userid", u, "depid", "d1", "sRow", 1, "eRow", 20).getJSONObject("result")
					.getJSONArray("dbDocList")).contains(DOC13));
	}

	@Test
	public void eachPickerReturnsWhatIsTickedInIt() throws Exception {
		DocDealFragment deal = toTransfer();
		// radio2 switches the picker to departments, so the result holds department ids and names.
		click(deal, R.id.doc_radio2);
		PersonGroupListActivity g = pick(deal, PersonGroupListActivity.class);
		tick(g.findViewById(R.id.lvListView), "办公室", "信息科");
		click(g, R.id.btnsubmit);
		assertPicked(g, "d1,d3", "办公室,信息科");
		click(deal, R.id.doc_radio4);
		SelectPersonsAct s = pick(deal, SelectPersonsAct.class);
		dept(s, 1, 0);
		tick(s.findViewById(R.id.lv_main), "张三");
		// btn_clear drops 张三, so only the persons ticked afterwards are returned.
		click(s, R.id.btn_clear);
		dept(s, 1, 0);
		tick(s.findViewById(R.id.lv_main), "李四");
		dept(s, 1, 1);
		tick(s.findViewById(R.id.lv_main), "陈八");
		click(s, R.id.tv_confirm);
		// Each person comes back as department id, underscore, user id, so 李四 of d1 is d1_u2.
		assertPicked(s, "d1_u2,d2_u6", "李四,陈八");
		// For a leader's circulation: the first person of a leaders' department, the clerk of a unit.
		SelectPersonAct one = Robolectric.buildActivity(SelectPersonAct.class).setup().get();
		dept(one, 0, 0);
		dept(one, 2, 0);
		click(one, R.id.tv_confirm);
		// This picker ends each id and each name with a comma, so both lists keep a trailing one.
		assertPicked(one, "leaders_u3,d5_u7,", "王五,一分局公文收发员,");
	}

	@Test
	public void theSectionPickerReturnsWhatIsTickedAfterAClearAndASwitch() throws Exception {
		login("zhangsan");
		PersonDeptsListActivity p = Robolectric.buildActivity(PersonDeptsListActivity.class,
				new Intent().putExtra("deptID", "d1").putExtra("name", "办公室")).setup().get();
		ListView lv = (ListView) p.findViewById(R.id.lvListView1);
		click(p, R.id.btnSelectAll);
		click(p, R.id.btnSelectAll);
		// Cancel all leaves nothing ticked before 张三 is ticked.
		click(p, R.id.btnCancleAll);
		tick(lv, "张三");
		// To the section 文书科 and back, then 张三 unticked.
		((ExpandableListView) p.findViewById(R.id.expandablelist)).performItemClick(null, 0, 0);
		click(p, R.id.depname);
		// 张三 is still ticked after the switch, so this tick takes him off and only 李四 remains.
		tick(lv, "张三", "李四");
		click(p, R.id.btnsubmit);
		assertPicked(p, "d1_u2", "李四");
	}

	@Test
	public void aLeadersDepartmentWithoutPersonsAddsNoOneToTheCirculation() throws Exception {
		Path seed = Files.createTempFile("seed", ".json");
		// The seed's 局领导 entry, used as the anchor for inserting a new one before it.
		String leaders = "{\"id\": \"leaders\", \"departname\": \"局领导\", \"parentdepartid\": \"402881356ece7ede016ecfb9bc4b000e\", ";
		// The copied seed gains a department 局长办 with id office, under the same parent as 局领导,
		// with org_type 3 and px 2, written just before the leaders entry and given no persons.
		Files.writeString(seed, Files.readString(Paths.get("stubs/oa-server/seed.json")).replace(leaders,
				leaders.replace("leaders", "office").replace("局领导", "局长办") + "\"px\": \"2\", \"org_type\": \"3\"},\n" + leaders));
		oa.stop();
		// Port 0 lets the server take a free port, so the API URL is rebuilt from the port it
		// reports before logging in again.
		oa = new OaServer(0, seed.toString()).start();
		StaticParam.API_URL = "http://127.0.0.1:" + oa.getPort() + "/";
		login("zhangsan");
		SelectPersonAct one = Robolectric.buildActivity(SelectPersonAct.class).setup().get();
		// Both departments of group 0 are tapped. The new empty one adds nothing, and only 王五 of
		// 局领导 is returned.
		dept(one, 0, 1);
		dept(one, 0, 0);
		click(one, R.id.tv_confirm);
		assertPicked(one, "leaders_u3,", "王五,");
	}

	@Test
	public void aTransferNeedsRecipientsExceptForAProposal() throws Exception {
		DocDealFragment deal = toTransfer();
		// With no recipient picked, the save is refused and the screen stays open.
		click(deal, R.id.doc_save);
		assertTrue(toastIs("请选择部门或人员"));
		assertFalse(deal.isFinishing());
		// radio3, the proposal, needs no recipient; after saving it, d1's to-transfer list on the
		// server is empty.
		click(deal, R.id.doc_radio3);
		click(deal, R.id.doc_save);
		waitFor(() -> toastIs("转办成功"));
		assertEquals(0, call("getDocDzList", "depid", "d1", "sRow", 1, "eRow", 10).getJSONArray("result").length());
	}

	@Test
	public void theHandwrittenSignOffUploadsTheFileTheServerThenHolds() throws Exception {
		login("wangwu");
		DocDealFragment deal = deal(open("DOC4", "待阅公文", "YB15"));
		click(deal, R.id.rl_write);
		// The office app is started only after the document is downloaded, so its start is awaited
		// rather than expected at once.
		waitFor(() -> shadowOf(deal).peekNextStartedActivity() != null
				&& "android.intent.action.StartEIOffice_1".equals(shadowOf(deal).peekNextStartedActivity().getAction()));
		Intent office = shadowOf(deal).getNextStartedActivity();
		// The office app opens the downloaded file, signs it and saves it in place.
		String path = office.getStringExtra("File_Path");
		assertTrue(Files.size(Paths.get(path)) > 0);
		// A file the office app left missing or empty is no sign-off.
		Files.delete(Paths.get(path));
		// With the file missing, the submit fails with the load-failure dialog.
		shadowOf(deal).receiveResult(office, Activity.RESULT_OK, new Intent().putExtra("OpReturn", "Submit"));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("信息详情加载失败，请确保网络、服务正常！", shadowOf(failed).getMessage().toString());
		// An empty file fails too: a new dialog replaces the first and no success toast appears.
		Files.write(Paths.get(path), new byte[0]);
		shadowOf(deal).receiveResult(office, Activity.RESULT_OK, new Intent().putExtra("OpReturn", "Submit"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
		assertFalse(toastIs("签批成功"));
		byte[] signed = "signed by 王五".getBytes("UTF-8");
		// Nonempty content is uploaded, and reading HANDWRITE_URL back must give exactly these
		// bytes.
		Files.write(Paths.get(path), signed);
		shadowOf(deal).receiveResult(office, Activity.RESULT_OK, new Intent().putExtra("OpReturn", "Submit"));
		waitFor(() -> toastIs("签批成功"));
		try (InputStream in = new URL(StaticParam.HANDWRITE_URL).openStream()) {
			assertArrayEquals(signed, in.readAllBytes());
		}
	}

	/** zhouqi, the clerk, opens the document waiting in the to-transfer tab. */
	DocDealFragment toTransfer() throws Exception {
		StaticParam.PER_NUMS = 1;
		login("zhouqi");
		DZDocTabActivity dz = tab(Robolectric.buildActivity(DocTabMainActivty.class).setup().get(), "2", DZDocTabActivity.class);
		settle(dz);
		// After the last row of the first load is tapped, a search for a title that does not exist
		// must leave no rows and no footer; an empty search then brings the list back.
		tapRow(list(dz), list(dz).getCount() - 1);
		search(dz, "没有这样的公文");
		assertEquals(asList(), titles(list(dz)));
		assertEquals(0, list(dz).getFooterViewsCount());
		search(dz, "");
		// DOC13 is found by its title's index, so its place in the list need not be fixed.
		shadowOf(list(dz)).performItemClick(titles(list(dz)).indexOf(DOC13));
		return deal(shown(next(dz, DocInfoMainActivity.class)));
	}

	static <T extends Activity> T pick(DocDealFragment deal, Class<T> type) {
		click(deal, R.id.doc_bt_ryxz);
		return next(deal, type);
	}

	/** Taps a department (group, child) of a picker's tree. */
	static void dept(Activity a, int group, int child) {
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elv_main);
		// The child view is drawn fresh and its own click handler fires, without the group being
		// expanded.
		elv.getExpandableListAdapter().getChildView(group, child, false, null, elv).performClick();
	}

	/** Ticks the rows of a picker's list shown under these names. */
	static void tick(View v, String... names) {
		ListView lv = (ListView) v;
		// lv_main lists are titled by select_person_title and ticked by clicking the row view; the
		// other pickers use chose_title and an item click on the list.
		int id = lv.getId() == R.id.lv_main ? R.id.select_person_title : R.id.chose_title;
		// Every row whose title matches is clicked, and a name with no row is passed over. A
		// second tick on an already ticked row takes it off again.
		for (String n : names)
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (row(lv, i, id).equals(n) && id == R.id.chose_title)
					shadowOf(lv).performItemClick(i);
				else if (row(lv, i, id).equals(n))
					lv.getAdapter().getView(i, null, lv).performClick();
	}

	static void assertPicked(Activity picker, String uids, String names) {
		// Every picker here must finish with result code -2, with UIDS and NAMES giving the ids
		// and names in the same order.
		assertEquals(-2, shadowOf(picker).getResultCode());
		assertEquals(uids, shadowOf(picker).getResultIntent().getStringExtra("UIDS"));
		assertEquals(names, shadowOf(picker).getResultIntent().getStringExtra("NAMES"));
	}
}
