package com.garbeno.jdzjj;

import static com.garbeno.jdzjj.LeaveTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.garbeno.jdzjj.activity.car.CarApproveActivity;
import com.garbeno.jdzjj.activity.car.CarApproveInfoActivity;
import com.garbeno.jdzjj.activity.car.CarInfoActivity;
import com.garbeno.jdzjj.activity.car.MyCarActivity;
import com.garbeno.jdzjj.activity.car.SaveCarActivity;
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
import com.garbeno.jdzjj.activity.leave.MyLeaveActivity;
import com.garbeno.jdzjj.activity.person.PersonSelectActivity;
import com.garbeno.jdzjj.activity.person.SearchSelectPernonnel;
import com.garbeno.jdzjj.activity.supplies.MySuppliesActivity;
import com.garbeno.jdzjj.activity.supplies.SaveSuppliesActivity;
import com.garbeno.jdzjj.activity.supplies.SaveSuppliesLeaderActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesApproveActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesApproveInfoActivity;
import com.garbeno.jdzjj.activity.supplies.SuppliesInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Travel, meal, supplies and car requests: the forms, the lists, approval and the detail screens. */
public class RequestsTest extends AppTest {
	@Test
	public void travelIsAgreedAndShownAsTravel() throws Exception {
		login("zhangsan");
		SaveCCActivity save = next(start(MyCCActivity.class, R.id.tv_add), SaveCCActivity.class);
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		Spinner types = (Spinner) save.findViewById(R.id.spinner);
		assertEquals(3, types.getCount());
		types.setSelection(2);
		fill(save, "赴省厅汇报");
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(loading(oa, MyCCActivity.class, 0)).get(0).startsWith("赴省厅汇报 审批中"));
		assertTrue(rows(start(MyLeaveActivity.class, 0)).isEmpty());
		login("lisi");
		CCApproveActivity list = loading(oa, CCApproveActivity.class, R.id.layoutSeclect2);
		assertTrue(rows(list).isEmpty());
		menu(list, R.id.layoutSeclect1);
		assertTrue(rows(list).get(0).startsWith("赴省厅汇报 张三 省外出差"));
		assertTrue(decide(open(list, 0, CCApproveInfoActivity.class), R.id.rb_ag, "同意"));
		login("zhangsan");
		MyCCActivity my = start(MyCCActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("赴省厅汇报 已通过"));
		CCInfoActivity info = open(my, 0, CCInfoActivity.class);
		waitFor(() -> rows(info, R.id.cListView).size() == 1);
		assertEquals("省外出差", text(info, R.id.tv_type));
		assertTrue(rows(info, R.id.cListView).get(0).startsWith("李四 已通过 同意"));
	}

	@Test
	public void aLeadersTravelRequestIsStoredAsTravel() throws Exception {
		login("lisi");
		SaveCCLeaderActivity save = next(start(MyCCActivity.class, R.id.tv_add), SaveCCLeaderActivity.class);
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		click(save, R.id.tv_ld);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fill(save, "赴京学习");
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyCCActivity.class, 0)).get(0).startsWith("赴京学习 审批中"));
		assertTrue(rows(start(MyLeaveActivity.class, 0)).isEmpty());
		login("wangwu");
		assertTrue(rows(start(CCApproveActivity.class, 0)).get(0).startsWith("赴京学习 李四 市内出差"));
	}

	@Test
	public void aMealIsPassedToASecondApproverAndAgreed() throws Exception {
		login("zhangsan");
		SaveDinnerActivity save = next(start(MyDinnerActivity.class, R.id.tv_add), SaveDinnerActivity.class);
		meal(save, "6");
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyDinnerActivity.class, 0)).get(0).matches("接待检查组 审批中 \\d{4}-.*"));
		login("lisi");
		DinnerApproveInfoActivity info = open(start(DinnerApproveActivity.class, 0), 0, DinnerApproveInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_name).equals("张三"));
		assertEquals("6", text(info, R.id.tv_num));
		PersonSelectActivity picker = next(clicked(info, R.id.btn_chose), PersonSelectActivity.class);
		SearchSelectPernonnel search = next(clicked(picker, R.id.listview_searchedit), SearchSelectPernonnel.class);
		((EditText) search.findViewById(R.id.searchpersonnel_searchedit)).setText("王五");
		pickFrom(info, picker, search, R.id.searchpersonnel_list, R.id.searchpersonnel_list_context_btn, "王五(局领导)");
		decide(info, R.id.rb_ag, "同意");
		login("wangwu");
		decide(open(start(DinnerApproveActivity.class, 0), 0, DinnerApproveInfoActivity.class), R.id.rb_ag, "同意安排");
		login("zhangsan");
		MyDinnerActivity my = start(MyDinnerActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("接待检查组 已通过"));
		DinnerInfoActivity done = open(my, 0, DinnerInfoActivity.class);
		waitFor(() -> rows(done, R.id.cListView).size() == 2);
		assertEquals("省交通厅", text(done, R.id.tv_dep));
		assertEquals("清淡", text(done, R.id.tv_tip));
		assertTrue(rows(done, R.id.cListView).get(1).startsWith("王五 已通过 同意安排"));
	}

	@Test
	public void aRefusedMealRequestShowsTheFailureDialog() throws Exception {
		login("zhangsan");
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
		assertTrue(rows(loading(oa, MySuppliesActivity.class, 0)).get(0).startsWith("打印纸 审批中"));
		login("lisi");
		SuppliesApproveActivity list = loading(oa, SuppliesApproveActivity.class, R.id.layoutSeclect3);
		assertTrue(rows(list).isEmpty());
		menu(list, R.id.layoutSeclect1);
		SuppliesApproveInfoActivity info = open(list, 0, SuppliesApproveInfoActivity.class);
		waitFor(() -> text(info, R.id.tv_mc).equals("打印纸"));
		assertEquals("张三", text(info, R.id.tv_sqr));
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
		SaveCarActivity save = next(start(MyCarActivity.class, R.id.tv_add), SaveCarActivity.class);
		type(save, R.id.et_sy, "赴工地检查");
		type(save, R.id.et_jsy, "刘师傅");
		type(save, R.id.et_dd, "城南工地");
		pickTime(save, R.id.tv_date);
		click(save, R.id.tv_save);
		waitFor(() -> dialogSays("申请成功"));
		assertTrue(rows(start(MyCarActivity.class, 0)).get(0).startsWith("赴工地检查 审批中"));
		login("lisi");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarApproveActivity.class).putExtra("type", 1);
		CarApproveActivity list = Robolectric.buildActivity(CarApproveActivity.class, intent).setup().get();
		assertTrue(rows(list).get(0).startsWith("赴工地检查 张三"));
		decide(open(list, 0, CarApproveInfoActivity.class), R.id.rb_ag, "同意");
		login("zhangsan");
		MyCarActivity my = start(MyCarActivity.class, 0);
		assertTrue(rows(my).get(0).startsWith("赴工地检查 已通过"));
		CarInfoActivity done = open(my, 0, CarInfoActivity.class);
		waitFor(() -> rows(done, R.id.cListView).size() == 1);
		assertEquals("刘师傅", text(done, R.id.tv_driver));
		assertTrue(rows(done, R.id.cListView).get(0).startsWith("李四 已通过 同意"));
	}

	@Test
	public void theFormsTellOfAnUnreachableServer() throws Exception {
		login("lisi");
		SaveCCActivity plain = start(SaveCCActivity.class, 0);
		SaveCCLeaderActivity leader = start(SaveCCLeaderActivity.class, 0);
		Activity supplies = start(SaveSuppliesActivity.class, 0), suppliesLeader = start(SaveSuppliesLeaderActivity.class, 0);
		waitFor(() -> plain.findViewById(R.id.tv_save).hasOnClickListeners() && leader.findViewById(R.id.tv_save).hasOnClickListeners());
		for (Activity save : Arrays.asList(leader, suppliesLeader)) {
			click(save, R.id.tv_ld);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		}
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
		for (Class<? extends Activity> form : Arrays.asList(SaveCCActivity.class, SaveCCLeaderActivity.class)) {
			start(form, 0);
			shown("获取请假类型失败，请重试");
		}
	}

	/** Fills the meal form with the given number of persons and submits it. */
	static void meal(Activity save, String persons) {
		type(save, R.id.et_sy, "接待检查组");
		type(save, R.id.et_rs, persons);
		type(save, R.id.et_dw, "省交通厅");
		type(save, R.id.et_bz, "清淡");
		pickTime(save, R.id.tv_date);
		click(save, R.id.tv_save);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
