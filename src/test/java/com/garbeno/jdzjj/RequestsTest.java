/*
 * Covers travel (CC), meal (dinner), supplies and car requests end to end. An applicant fills a
 * form and submits it, an approver finds the request in a list and decides it, and the applicant
 * then sees the result and the opinions on the detail screen. Users are switched with login, and
 * most screen helpers are static imports from LeaveTest; the status popup and the silent-socket
 * helper come from MeetingTest. requests stores a car and a meal request straight through
 * HttpComm, so list tests need no form. The failure tests stop the test server and check the
 * dialog each form then shows.
 */
package com.garbeno.jdzjj;

import static com.garbeno.jdzjj.LeaveTest.*;
import static com.garbeno.jdzjj.MeetingTest.state;
import static com.garbeno.jdzjj.MeetingTest.unanswered;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garbeno.jdzjj.activity.car.CarApproveActivity;
import com.garbeno.jdzjj.activity.car.CarApproveInfoActivity;
import com.garbeno.jdzjj.activity.car.CarInfoActivity;
import com.garbeno.jdzjj.activity.car.MyCarActivity;
import com.garbeno.jdzjj.activity.car.SaveCarActivity;
import com.garbeno.jdzjj.activity.car.SaveCarLeaderActivity;
import com.garbeno.jdzjj.activity.cc.CCApproveActivity;
import com.garbeno.jdzjj.activity.cc.CCApproveInfoActivity;
import com.garbeno.jdzjj.activity.cc.CCInfoActivity;
import com.garbeno.jdzjj.activity.cc.MyCCActivity;
import com.garbeno.jdzjj.activity.cc.SaveCCActivity;
import com.garbeno.jdzjj.activity.cc.SaveCCLeaderActivity;
import com.garbeno.jdzjj.activity.dinner.DinnerApproveActivity;
import com.garbeno.jdzjj.activity.dinner.DinnerApproveInfoActivity;
import com.garbeno.jdzjj.activity.dinner.DinnerInfoActivity;
import com.garbeno.jdzjj.activity.dinner.MyDinnerActivity;
import com.garbeno.jdzjj.activity.dinner.SaveDinnerActivity;
import com.garbeno.jdzjj.activity.dinner.SaveDinnerLeaderActivity;
import com.garbeno.jdzjj.activity.leave.MyLeaveActivity;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.activity.person.SearchSelectPernonnel;
import com.garbeno.jdzjj.activity.supplies.MySuppliesActivity;
import com.garbeno.jdzjj.activity.supplies.SaveSuppliesActivity;
import com.garbeno.jdzjj.activity.supplies.SaveSuppliesLeaderActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesApproveActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesApproveInfoActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesInfoActivity;
import com.garbeno.jdzjj.utils.HttpComm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Socket;
import java.util.Arrays;

/** Travel, meal, supplies and car requests: the forms, the lists, approval and the detail screens. */
public class RequestsTest extends AppTest {
	@Test
	public void travelIsAgreedAndShownAsTravel() throws Exception {
		login("zhangsan");
		// Tapping add on my travel list opens the plain form for an ordinary user.
		SaveCCActivity save = next(start(MyCCActivity.class, R.id.tv_add), SaveCCActivity.class);
		// The save button gets its listener only once the form has loaded its types, so filling
		// starts after that.
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		Spinner types = (Spinner) save.findViewById(R.id.spinner);
		// There are three travel types, and position 2 shows later as 省外出差.
		assertEquals(3, types.getCount());
		types.setSelection(2);
		fill(save, "赴省厅汇报");
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(loading(oa, MyCCActivity.class, 0)).get(0).startsWith("赴省厅汇报 审批中"));
		// Travel is stored apart from leave, so the leave list stays empty.
		assertTrue(rows(start(MyLeaveActivity.class, 0)).isEmpty());
		login("lisi");
		// Opened on the second status, which holds nothing yet, while the first status holds the
		// new request.
		CCApproveActivity list = loading(oa, CCApproveActivity.class, R.id.layoutSeclect2);
		assertTrue(rows(list).isEmpty());
		menu(list, R.id.layoutSeclect1);
		assertTrue(rows(list).get(0).startsWith("赴省厅汇报 张三 省外出差"));
		// Agreed with the opinion 同意.
		assertTrue(decide(open(list, 0, CCApproveInfoActivity.class), R.id.rb_ag, "同意"));
		login("zhangsan");
		MyCCActivity my = start(MyCCActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("赴省厅汇报 已通过"));
		CCInfoActivity info = open(my, 0, CCInfoActivity.class);
		// Once loaded, the detail's opinion list has one entry: the approver, the result and the
		// opinion.
		waitFor(() -> rows(info, R.id.cListView).size() == 1);
		assertEquals("省外出差", text(info, R.id.tv_type));
		assertTrue(rows(info, R.id.cListView).get(0).startsWith("李四 已通过 同意"));
	}

	@Test
	public void aLeadersTravelRequestIsStoredAsTravel() throws Exception {
		login("lisi");
		// For lisi, tapping add opens the leader form, where the approver is picked from tv_ld's
		// dialog at its first entry.
		SaveCCLeaderActivity save = next(start(MyCCActivity.class, R.id.tv_add), SaveCCLeaderActivity.class);
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		click(save, R.id.tv_ld);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fill(save, "赴京学习");
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyCCActivity.class, 0)).get(0).startsWith("赴京学习 审批中"));
		assertTrue(rows(start(MyLeaveActivity.class, 0)).isEmpty());
		login("wangwu");
		// wangwu, the picked approver, sees the request. Its type was left unchanged and shows as
		// 市内出差.
		assertTrue(rows(start(CCApproveActivity.class, 0)).get(0).startsWith("赴京学习 李四 市内出差"));
	}

	@Test
	public void aMealIsPassedToASecondApproverAndAgreed() throws Exception {
		login("zhangsan");
		SaveDinnerActivity save = next(start(MyDinnerActivity.class, R.id.tv_add), SaveDinnerActivity.class);
		// Six persons, given as a number.
		meal(save, "6");
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyDinnerActivity.class, 0)).get(0).matches("接待检查组 审批中 \\d{4}-.*"));
		login("lisi");
		DinnerApproveInfoActivity info = open(start(DinnerApproveActivity.class, 0), 0, DinnerApproveInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_name).equals("张三"));
		assertEquals("6", text(info, R.id.tv_num));
		// btn_chose opens the person picker, and its search field opens the search screen, where
		// 王五 is looked up and picked as the next approver.
		PersonSelectActivity picker = next(clicked(info, R.id.btn_chose), PersonSelectActivity.class);
		SearchSelectPernonnel search = next(clicked(picker, R.id.listview_searchedit), SearchSelectPernonnel.class);
		((EditText) search.findViewById(R.id.searchpersonnel_searchedit)).setText("王五");
		pickFrom(info, picker, search, R.id.searchpersonnel_list, R.id.searchpersonnel_list_context_btn, "王五(局领导)");
		// lisi's agreement passes the request on to 王五 and does not end it.
		decide(info, R.id.rb_ag, "同意");
		login("wangwu");
		assertTrue(decide(open(start(DinnerApproveActivity.class, 0), 0, DinnerApproveInfoActivity.class), R.id.rb_ag, "同意安排"));
		login("zhangsan");
		MyDinnerActivity my = start(MyDinnerActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("接待检查组 已通过"));
		DinnerInfoActivity done = open(my, 0, DinnerInfoActivity.class);
		// Once loaded there are two opinions, lisi's and then wangwu's.
		waitFor(() -> rows(done, R.id.cListView).size() == 2);
		assertEquals("省交通厅", text(done, R.id.tv_dep));
		assertEquals("清淡", text(done, R.id.tv_tip));
		assertTrue(rows(done, R.id.cListView).get(1).startsWith("王五 已通过 同意安排"));
	}

	@Test
	public void aRefusedMealRequestShowsTheFailureDialog() throws Exception {
		login("zhangsan");
		// The person count 六 is not a number, so the request fails and nothing is stored.
		meal(Robolectric.buildActivity(SaveDinnerActivity.class).setup().get(), "六");
		waitFor(() -> dialogSays("申请失败"));
		assertTrue(rows(start(MyDinnerActivity.class, 0)).isEmpty());
	}

	@Test
	public void suppliesAreRefused() throws Exception {
		login("zhangsan");
		SaveSuppliesActivity save = next(start(MySuppliesActivity.class, R.id.tv_add), SaveSuppliesActivity.class);
		type(save, R.id.et_mc, "打印纸");
		type(save, R.id.et_sl, "10");
		type(save, R.id.et_jz, "250");
		click(save, R.id.tv_save);
		waitFor(() -> dialogSays("申请成功"));
		// The new request is first on my list, pending.
		assertTrue(rows(loading(oa, MySuppliesActivity.class, 0)).get(0).startsWith("打印纸 审批中"));
		login("lisi");
		// Opened on the third status, which is empty; the first status holds the request.
		SuppliesApproveActivity list = loading(oa, SuppliesApproveActivity.class, R.id.layoutSeclect3);
		assertTrue(rows(list).isEmpty());
		menu(list, R.id.layoutSeclect1);
		SuppliesApproveInfoActivity info = open(list, 0, SuppliesApproveInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_mc).equals("打印纸"));
		assertEquals("张三", text(info, R.id.tv_sqr));
		// Refused with the reason 库存充足, and the applicant's list then shows 已驳回.
		assertTrue(decide(info, R.id.rb_dg, "库存充足"));
		login("zhangsan");
		MySuppliesActivity my = start(MySuppliesActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("打印纸 已驳回"));
		SuppliesInfoActivity done = open(my, 0, SuppliesInfoActivity.class);
		waitFor(() -> rows(done, R.id.cListView).size() == 1);
		assertEquals("250", text(done, R.id.tv_jz));
		assertTrue(rows(done, R.id.cListView).get(0).startsWith("李四 已驳回 库存充足"));
	}

	@Test
	public void aCarIsAgreed() throws Exception {
		login("zhangsan");
		car(next(start(MyCarActivity.class, R.id.tv_add), SaveCarActivity.class));
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyCarActivity.class, 0)).get(0).startsWith("赴工地检查 审批中"));
		login("lisi");
		// The car approval list is started with the extra type set to 1, in this test and in the
		// status test below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarApproveActivity.class).putExtra("type", 1);
		CarApproveActivity list = Robolectric.buildActivity(CarApproveActivity.class, intent).setup().get();
		assertTrue(rows(list).get(0).startsWith("赴工地检查 张三"));
		assertTrue(decide(open(list, 0, CarApproveInfoActivity.class), R.id.rb_ag, "同意"));
		login("zhangsan");
		MyCarActivity my = start(MyCarActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("赴工地检查 已通过"));
		CarInfoActivity done = open(my, 0, CarInfoActivity.class);
		waitFor(() -> rows(done, R.id.cListView).size() == 1);
		assertEquals("刘师傅", text(done, R.id.tv_driver));
		assertTrue(rows(done, R.id.cListView).get(0).startsWith("李四 已通过 同意"));
	}

	@Test
	public void aRequestThatCannotReachTheServerSaysItFailed() throws Exception {
		login("lisi");
		oa.stop();
		// Two car forms and two meal forms, each in a plain and a leader kind. The leader forms
		// need an approver picked first, and the class name chooses which filler runs.
		for (Class<? extends Activity> form : asList(SaveCarActivity.class, SaveCarLeaderActivity.class, SaveDinnerActivity.class, SaveDinnerLeaderActivity.class)) {
			Activity save = Robolectric.buildActivity(form).setup().get();
			if (form.getSimpleName().contains("Leader")) {
				click(save, R.id.tv_ld);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			}
			if (form.getSimpleName().contains("Car"))
				car(save);
			else
				meal(save, "6");
			waitFor(() -> dialogSays("申请失败"));
		}
	}

	@Test
	public void aTapOnTheLoadingRowOpensNothingAndARequestAddedSinceShowsOnReturn() throws Exception {
		login("zhangsan");
		ActivityController<MyCarActivity> cars = Robolectric.buildActivity(MyCarActivity.class).setup();
		ActivityController<MyDinnerActivity> meals = Robolectric.buildActivity(MyDinnerActivity.class).setup();
		// zhangsan starts with no car or meal requests.
		assertTrue(rows(cars.get()).isEmpty() && rows(meals.get()).isEmpty());
		// Stored straight on the server after both lists have loaded, so the requests show only
		// after a reload.
		requests();
		for (ActivityController<? extends Activity> my : asList(cars, meals)) {
			// Back on the screen: it reloads, and only the loading row is there until the page comes.
			my.pause().resume();
			tapLoadingRow(my.get());
			// Once the page comes, the stored request is the one row.
			assertEquals(1, rows(my.get()).size());
		}
	}

	@Test
	public void aStatusPickedWhileAPageLoadsShowsItsOwnRows() throws Exception {
		login("lisi");
		// Stores one car and one meal request for lisi to approve.
		requests();
		Intent car = new Intent(RuntimeEnvironment.getApplication(), CarApproveActivity.class).putExtra("type", 1);
		for (Activity list : asList(Robolectric.buildActivity(CarApproveActivity.class, car).setup().get(), start(DinnerApproveActivity.class, 0))) {
			assertEquals(1, rows(list).size());
			// The agreed page is still on its way when the pending status is picked again.
			Socket agreed = unanswered(() -> state(list, 1));
			state(list, 0);
			tapLoadingRow(list);
			agreed.close();
			// After the agreed page has failed, the list still shows the single pending row.
			assertEquals(1, rows(list).size());
		}
	}

	/** Taps the loading row of a list that is loading its first page: nothing opens. */
	static void tapLoadingRow(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// A list on its first page has only the loading row.
		assertEquals(1, lv.getCount());
		while (shadowOf(a).getNextStartedActivity() != null) ; // forgets the screens started before
		// Position 0 is the loading row.
		tapRow(lv, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Stores a car and a meal request of zhangsan's (u1, 办公室, approved by lisi) as their forms send them. */
	static void requests() throws Exception {
		// The keys are the ones the addCar and addMeal calls take, with values matching those the
		// car and meal fillers type.
		JSONObject car = new JSONObject().put("userid", "u1").put("depid", "d1").put("usereason", "赴工地检查").put("usedate", "2030-01-02 08:00")
				.put("driver", "刘师傅").put("address", "城南工地");
		JSONObject meal = new JSONObject().put("userid", "u1").put("depid", "d1").put("yc_reason", "接待检查组").put("l_person", "6")
				.put("l_depart", "省交通厅").put("use_time", "2030-01-02 12:00");
		// The two errorCode values are added, and the sum is asserted to be 0.
		assertEquals(0, HttpComm.getData("addCar", car).getInt("errorCode") + HttpComm.getData("addMeal", meal).getInt("errorCode"));
	}

	/** Fills a car form and submits it. */
	static void car(Activity save) {
		type(save, R.id.et_sy, "赴工地检查");
		type(save, R.id.et_jsy, "刘师傅");
		type(save, R.id.et_dd, "城南工地");
		// pickTime sets the use date through the form's own picker.
		pickTime(save, R.id.tv_date);
		click(save, R.id.tv_save);
	}

	@Test
	public void theFormsTellOfAnUnreachableServer() throws Exception {
		login("lisi");
		// All four forms open while the server runs, so their setup loads succeed.
		SaveCCActivity plain = start(SaveCCActivity.class, 0);
		SaveCCLeaderActivity leader = start(SaveCCLeaderActivity.class, 0);
		Activity supplies = start(SaveSuppliesActivity.class, 0), suppliesLeader = start(SaveSuppliesLeaderActivity.class, 0);
		// The travel forms' save buttons get listeners once their types have loaded.
		waitFor(() -> plain.findViewById(R.id.tv_save).hasOnClickListeners() && leader.findViewById(R.id.tv_save).hasOnClickListeners());
		for (Activity save : Arrays.asList(leader, suppliesLeader)) {
			click(save, R.id.tv_ld);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
		// Stopping the server after setup makes only the submits fail.
		oa.stop();
		fill(plain, "赴京学习");
		shown("申请失败");
		fill(leader, "赴京学习");
		shown("申请失败");
		for (Activity save : Arrays.asList(supplies, suppliesLeader)) {
			type(save, R.id.et_mc, "打印纸");
			type(save, R.id.et_sl, "10");
			type(save, R.id.et_jz, "250");
			click(save, R.id.tv_save);
			shown("申请失败");
		}
		// Opening a travel form with the server down fails its type fetch, which shows its own
		// message.
		for (Class<? extends Activity> form : Arrays.asList(SaveCCActivity.class, SaveCCLeaderActivity.class)) {
			start(form, 0);
			shown("获取请假类型失败，请重试");
		}
	}

	/** Fills the meal form with the given number of persons and submits it. */
	static void meal(Activity save, String persons) {
		// The persons text is typed as given, so a non-number such as 六 reaches the form
		// unchanged.
		type(save, R.id.et_sy, "接待检查组");
		type(save, R.id.et_rs, persons);
		type(save, R.id.et_dw, "省交通厅");
		type(save, R.id.et_bz, "清淡");
		pickTime(save, R.id.tv_date);
		click(save, R.id.tv_save);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
