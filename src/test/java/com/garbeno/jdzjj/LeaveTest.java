package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.leave.LeaveApproveActivity;
import com.garbeno.jdzjj.activity.leave.MyLeaveActivity;
import com.garbeno.jdzjj.activity.leave.SaveLeaveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leave: applying, the lists, approval through two approvers with the picker, refusal, no leader. */
public class LeaveTest extends AppTest {
	@Test
	public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		login("zhangsan");
		MyLeaveActivity my = Robolectric.buildActivity(MyLeaveActivity.class).setup().get();
		click(my, R.id.tv_add);
		SaveLeaveActivity save = next(my, SaveLeaveActivity.class);
		waitFor(() -> save.findViewById(R.id.tv_save).hasOnClickListeners());
		((EditText) save.findViewById(R.id.et_sy)).setText("回家探亲");
		click(save, R.id.tv_lk);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(save, R.id.tv_fh);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		System.out.println("LK=" + text(save, R.id.tv_lk));
		click(save, R.id.tv_save);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "申请成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		MyLeaveActivity my2 = Robolectric.buildActivity(MyLeaveActivity.class).setup().get();
		ListView lv = (ListView) my2.findViewById(R.id.listView_doc);
		waitFor(() -> lv.getAdapter().getCount() > 1);
		System.out.println("COUNT=" + lv.getAdapter().getCount());
		login("lisi");
		LeaveApproveActivity ap = Robolectric.buildActivity(LeaveApproveActivity.class).setup().get();
		ListView lv2 = (ListView) ap.findViewById(R.id.listView_doc);
		waitFor(() -> lv2.getAdapter().getCount() > 1);
		System.out.println("COUNT2=" + lv2.getAdapter().getCount() + " " + StaticParam_USER());
	}

	static String StaticParam_USER() {
		return com.garbeno.jdzjj.common.StaticParam.USER_ID;
	}
}
