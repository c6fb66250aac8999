/*
 * Tests the leave workflow across several accounts. A request is filed through a form and read
 * back in the applicant's list and the approvers' pending lists. It can be passed on through a
 * person picker, refused, decided twice, or fail when the department has no leader or the server
 * is down. fill sets the reason and both times and saves; decide chooses an opinion and submits.
 * pickFrom relays result code 4 from a picker's child screen back through the picker to the
 * caller. rows and texts flatten each row's views into one space-joined string for prefix checks.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.leave.LeaveApproveActivity;
import com.garbeno.jdzjj.activity.leave.LeaveApproveInfoActivity;
import com.garbeno.jdzjj.activity.leave.LeaveInfoActivity;
import com.garbeno.jdzjj.activity.leave.MyLeaveActivity;
import com.garbeno.jdzjj.activity.leave.SaveLeaveActivity;
import com.garbeno.jdzjj.activity.leave.SaveLeaveLeaderActivity;
import com.garbeno.jdzjj.activity.person.PersonDeptSelectActivity;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.activity.person.SearchSelectPernonnel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oaserver.OaServer;

/** Leave: applying, the lists, approval through two approvers with the picker, refusal, no leader. */
public class LeaveTest extends AppTest {
	@Test
	public void aRequestShowsInMyRequestsAndTheLeadersPendingList() throws Exception {
		login("zhangsan");
		SaveLeaveActivity save = next(start(MyLeaveActivity.class, R.id.tv_add), SaveLeaveActivity.class);
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		Spinner types = (Spinner) save.findViewById(R.id.spinner);
		// The type spinner offers four leave types, and the second is chosen.
		assertEquals(4, types.getCount());
		types.setSelection(1);
		fill(save, "回家探亲");
		waitFor(() -> dialogSays("申请成功"));
		// loading taps the loading row while the reply is held back; the first row then reads
		// reason, status and a date starting with four digits and a dash.
		assertTrue(rows(loading(oa, MyLeaveActivity.class, 0)).get(0).matches("回家探亲 审批中 \\d{4}-.*"));
		login("lisi");
		// The leader account sees the request in its pending list with the applicant and the
		// chosen type.
		assertTrue(rows(start(LeaveApproveActivity.class, 0)).get(0).startsWith("回家探亲 张三 病假"));
	}

	@Test
	public void theLeaderPassesItOnAndTheApplicantSeesBothAgreements() throws Exception {
		apply("zhangsan", "回家探亲");
		login("lisi");
		LeaveApproveInfoActivity info = open(start(LeaveApproveActivity.class, 0), 0, LeaveApproveInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_name).equals("张三"));
		assertEquals("回家探亲", text(info, R.id.tv_reason));
		PersonSelectActivity picker = next(clicked(info, R.id.btn_chose), PersonSelectActivity.class);
		ExpandableListAdapter groups = ((ExpandableListView) picker.findViewById(R.id.personnelmanagement_expandableListView)).getExpandableListAdapter();
		// Group 0 of the picker is the leadership group; its child 0 button opens that
		// department's people.
		assertEquals("局领导", ((TextView) groups.getGroupView(0, false, null, null).findViewById(R.id.groupto)).getText().toString());
		groups.getChildView(0, 0, true, null, null).findViewById(R.id.child_btn).performClick();
		pickFrom(info, picker, next(picker, PersonDeptSelectActivity.class), R.id.lv_person, R.id.child_btn, "王五");
		assertEquals("王五", text(info, R.id.tv_leader));
		// decide returns true when the screen stayed open under the success dialog.
		assertTrue(decide(info, R.id.rb_ag, "同意，请王局审批"));
		login("wangwu");
		decide(open(start(LeaveApproveActivity.class, 0), 0, LeaveApproveInfoActivity.class), R.id.rb_ag, "同意");
		login("zhangsan");
		MyLeaveActivity my = start(MyLeaveActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("回家探亲 已通过"));
		LeaveInfoActivity done = open(my, 0, LeaveInfoActivity.class);
		// The applicant's record list holds one entry per approver, in decision order.
		waitFor(() -> ((ListView) done.findViewById(R.id.cListView)).getCount() == 2);
		List<String> records = rows(done, R.id.cListView);
		assertTrue(records.get(0), records.get(0).startsWith("李四 已通过 同意，请王局审批"));
		assertTrue(records.get(1), records.get(1).startsWith("王五 已通过 同意"));
	}

	@Test
	public void aRefusalEndsTheRequest() throws Exception {
		apply("zhangsan", "回家探亲");
		login("lisi");
		// The pending page, asked for before the switch, is not shown as refused.
		LeaveApproveActivity list = loading(oa, LeaveApproveActivity.class, R.id.layoutSeclect3);
		assertTrue(rows(list).isEmpty());
		// Back on the pending list the request is open to decide, and rb_dg refuses it.
		menu(list, R.id.layoutSeclect1);
		decide(open(list, 0, LeaveApproveInfoActivity.class), R.id.rb_dg, "工作繁忙");
		menu(list, R.id.layoutSeclect3);
		assertEquals("已驳回", text(list, R.id.top_title));
		LeaveInfoActivity info = open(list, 0, LeaveInfoActivity.class);
		waitFor(() -> rows(info, R.id.cListView).size() == 1);
		assertTrue(rows(info, R.id.cListView).get(0).startsWith("李四 已驳回 工作繁忙"));
		login("zhangsan");
		assertTrue(rows(start(MyLeaveActivity.class, 0)).get(0).startsWith("回家探亲 已驳回"));
	}

	@Test
	public void aDepartmentWithoutLeaderShowsTheFailureDialog() throws Exception {
		login("fenju");
		// This account's department has no leader, so saving fails with a dialog and the form
		// stays open.
		SaveLeaveActivity save = Robolectric.buildActivity(SaveLeaveActivity.class).setup().get();
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		fill(save, "参加培训");
		waitFor(() -> dialogSays("当前部门没有部门领导，申请失败"));
		assertFalse(save.isFinishing());
		assertTrue(rows(start(MyLeaveActivity.class, 0)).isEmpty());
	}

	@Test
	public void thePickerReturnsThePersonChosenByDepartmentAndBySearch() throws Exception {
		apply("zhangsan", "回家探亲");
		login("lisi");
		LeaveApproveInfoActivity info = open(start(LeaveApproveActivity.class, 0), 0, LeaveApproveInfoActivity.class);
		PersonSelectActivity picker = next(clicked(info, R.id.btn_chose), PersonSelectActivity.class);
		// Without expanding anything, the picker's first child is the approver's own department.
		assertEquals("办公室", text(picker, R.id.childto));
		PersonDeptSelectActivity dept = next(clicked(picker, R.id.child_btn), PersonDeptSelectActivity.class);
		// Each row's texts are joined with spaces: name, post, then the view button.
		assertEquals(Arrays.asList("李四 主任 查看", "周七 文书 查看", "张三 科员 查看", "赵六 科员 查看"), rows(dept, R.id.lv_person));
		pickFrom(info, picker, dept, R.id.lv_person, R.id.child_btn, "周七");
		assertEquals("周七", text(info, R.id.tv_leader));
		picker = next(clicked(info, R.id.btn_chose), PersonSelectActivity.class);
		// Backing out of the search chooses no one: the picker stays for another choice.
		SearchSelectPernonnel search = next(clicked(picker, R.id.listview_searchedit), SearchSelectPernonnel.class);
		// A cancelled result with no data must leave the picker open for another choice.
		shadowOf(picker).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);
		assertFalse(picker.isFinishing());
		search = next(clicked(picker, R.id.listview_searchedit), SearchSelectPernonnel.class);
		((EditText) search.findViewById(R.id.searchpersonnel_searchedit)).setText("王五");
		// Typing alone starts the search; the wait only lets its results arrive.
		waitFor(() -> true);
		// Search rows carry the department in brackets, so the full name with the bracket is
		// matched exactly.
		pickFrom(info, picker, search, R.id.searchpersonnel_list, R.id.searchpersonnel_list_context_btn, "王五(局领导)");
		assertEquals("王五(局领导)", text(info, R.id.tv_leader));
		decide(info, R.id.rb_ag, "同意");
		login("wangwu");
		assertTrue(rows(start(LeaveApproveActivity.class, 0)).get(0).startsWith("回家探亲 张三"));
	}

	@Test
	public void anApprovalNeedsAnOpinionAndIsDecidedOnlyOnce() throws Exception {
		apply("zhangsan", "回家探亲");
		login("lisi");
		LeaveApproveActivity list = start(LeaveApproveActivity.class, 0);
		LeaveApproveInfoActivity first = open(list, 0, LeaveApproveInfoActivity.class);
		// Two detail screens open the same request, so the second submits after the first has
		// decided it.
		LeaveApproveInfoActivity second = open(list, 0, LeaveApproveInfoActivity.class);
		click(first, R.id.btn_submit);
		// Submitting without an opinion is refused with a toast before any request is sent.
		assertTrue(toastIs("请填写审批意见"));
		decide(first, R.id.rb_ag, "同意");
		((EditText) second.findViewById(R.id.et_content)).setText("不同意");
		click(second, R.id.btn_submit);
		// The second decision on a request already decided fails, and its screen stays open.
		waitFor(() -> toastIs("处理失败"));
		assertFalse(second.isFinishing());
		login("zhangsan");
		assertTrue(rows(start(MyLeaveActivity.class, 0)).get(0).startsWith("回家探亲 已通过"));
	}

	@Test
	public void aLeaderAppliesToTheLeaderChosenInHisForm() throws Exception {
		login("lisi");
		// A leader's add button opens the leader form instead of the plain one.
		SaveLeaveLeaderActivity save = next(start(MyLeaveActivity.class, R.id.tv_add), SaveLeaveLeaderActivity.class);
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		fill(save, "年度休假");
		// Saving before a leader is chosen is refused with a toast.
		assertTrue(toastIs("请选择审批领导"));
		click(save, R.id.tv_ld);
		AlertDialog leaders = ShadowAlertDialog.getLatestAlertDialog();
		// The leader dialog lists a single approver.
		assertEquals(1, leaders.getListView().getCount());
		shadowOf(leaders).clickOnItem(0);
		assertEquals("王五", text(save, R.id.tv_ld));
		click(save, R.id.tv_save);
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyLeaveActivity.class, 0)).get(0).startsWith("年度休假 审批中"));
		login("wangwu");
		assertTrue(rows(start(LeaveApproveActivity.class, 0)).get(0).startsWith("年度休假 李四 事假"));
	}

	@Test
	public void theFormsTellOfAnUnreachableServerUnlessLeft() throws Exception {
		login("lisi");
		SaveLeaveActivity plain = start(SaveLeaveActivity.class, 0);
		SaveLeaveLeaderActivity leader = start(SaveLeaveLeaderActivity.class, 0);
		// Both forms must have their types, and the leader form its leader, before the server is
		// stopped.
		waitFor(() -> plain.findViewById(R.id.tv_save).hasOnClickListeners() && leader.findViewById(R.id.tv_save).hasOnClickListeners());
		click(leader, R.id.tv_ld);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		oa.stop();
		// Each filled form then shows the failure dialog, which shown dismisses.
		for (Activity save : Arrays.asList(plain, leader)) {
			fill(save, "年度休假");
			shown("申请失败");
		}
		// A form started with the server stopped cannot load its types and says so.
		for (Class<? extends Activity> form : Arrays.asList(SaveLeaveActivity.class, SaveLeaveLeaderActivity.class)) {
			start(form, 0);
			shown("获取请假类型失败，请重试");
		}
		// A form left before its types arrive says nothing when they fail: a server that takes the request
		// and answers nothing until it closes.
		try (ServerSocket silent = hang()) {
			start(SaveLeaveLeaderActivity.class, 0).onBackPressed();
		}
		landed();
		// The form left early raised no dialog when its types failed.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	// ---- helpers shared with RequestsTest

	/** Logs in and files a leave request through the plain user's form. */
	void apply(String account, String reason) throws Exception {
		login(account);
		// The plain form is built directly, without going through the applicant's list.
		SaveLeaveActivity save = Robolectric.buildActivity(SaveLeaveActivity.class).setup().get();
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		fill(save, reason);
		waitFor(() -> dialogSays("申请成功"));
	}

	/** Fills the reason and both times of a leave or travel form and submits it. */
	static void fill(Activity save, String reason) {
		((EditText) save.findViewById(R.id.et_sy)).setText(reason);
		// Both times take whatever the dialog shows, so they are the current time unless the form
		// sets them.
		pickTime(save, R.id.tv_lk);
		pickTime(save, R.id.tv_fh);
		click(save, R.id.tv_save);
	}

	/** Opens the time dialog of a field and confirms the time it shows. */
	static void pickTime(Activity a, int id) {
		click(a, id);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	static boolean dialogSays(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// False when no dialog exists, when it is hidden, or when its message differs.
		return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
	}

	/** Starts a screen and, if a view id is given, clicks it. */
	static <T extends Activity> T start(Class<T> type, int click) {
		T a = Robolectric.buildActivity(type).setup().get();
		// Resource ids are never 0, so 0 means no click.
		if (click != 0)
			click(a, click);
		return a;
	}

	static Activity clicked(Activity a, int id) {
		click(a, id);
		return a;
	}

	/** Taps a row of a screen's list and builds the screen it starts. */
	static <T extends Activity> T open(Activity list, int position, Class<T> type) {
		ListView lv = (ListView) list.findViewById(R.id.listView_doc);
		// rows waits until the footer is gone, so the tap lands on a loaded row.
		rows(list);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return next(list, type);
	}

	/**
	 * Chooses an opinion and submits it; the screen closes with the success dialog. Returns whether the
	 * screen stayed open under the dialog until it was closed.
	 */
	static boolean decide(Activity info, int choice, String opinion) {
		// The record list fills once the detail has loaded; choosing earlier could act on an empty
		// screen.
		waitFor(() -> ((ListView) info.findViewById(R.id.cListView)).getCount() > 0);
		click(info, choice);
		((EditText) info.findViewById(R.id.et_content)).setText(opinion);
		click(info, R.id.btn_submit);
		waitFor(() -> dialogSays("处理成功"));
		// Read before the dialog's button is pressed, since that press finishes the screen.
		boolean open = !info.isFinishing();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(info::isFinishing);
		return open;
	}

	/** Waits for a dialog with the message and closes it. */
	static void shown(String message) {
		waitFor(() -> dialogSays(message));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/**
	 * Opens a list while the server, whose lock this holds, keeps back its reply as a slow network does;
	 * taps the loading row and, given a menu item, picks it.
	 */
	static <T extends Activity> T loading(OaServer server, Class<T> type, int item) {
		T list;
		// Holding the server's lock keeps every reply back until the block ends, so the tap and
		// the menu act on a list still loading.
		synchronized (server) {
			list = start(type, 0);
			ListView lv = (ListView) list.findViewById(R.id.listView_doc);
			tapRow(lv, lv.getCount() - 1);
			if (item != 0)
				menu(list, item);
		}
		return list;
	}

	/** Picks an item of a list's status menu. */
	static void menu(Activity list, int item) {
		click(list, R.id.top_text);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
	}

	/** Taps the button of the named row in a picker screen and hands its result back through the picker. */
	static void pickFrom(Activity caller, Activity picker, Activity child, int list, int button, String name) {
		ListView lv = (ListView) child.findViewById(list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// A name matches a row that starts with it and a space, or equals it: "周七" matches "周七
			// 文书 查看" but not "周七(局领导)".
			if (texts(row).startsWith(name + " ") || texts(row).equals(name))
				row.findViewById(button).performClick();
		}
		// Result code 4 is what a picker child returns once a person is chosen.
		assertEquals(4, shadowOf(child).getResultCode());
		// The picker receives the child's result as the system would and must then finish with its
		// own result.
		shadowOf(picker).receiveResult(child.getIntent(), 4, shadowOf(child).getResultIntent());
		assertTrue(picker.isFinishing());
		// The picker's result goes on to the screen that opened it.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static List<String> rows(Activity a) {
		return rows(a, R.id.listView_doc);
	}

	/** The rows of a list once it has loaded, each as the texts of its views. */
	static List<String> rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// Waits until the list has no footer, that is, until its load has ended.
		waitFor(() -> lv.getFooterViewsCount() == 0);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(texts(lv.getAdapter().getView(i, null, lv)));
		return l;
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString().trim();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
		// Empty views leave doubled spaces, which are collapsed: "a", "" and "b" give "a  b", then
		// "a b".
		return b.toString().trim().replaceAll(" +", " ");
	}
}
