/*
 * Drives the meeting-room screens under Robolectric against the test server: a user books a room
 * through the form, approvers agree or refuse, and the results are checked in the lists, detail
 * screens and month calendar. Static helpers open the activity a screen has just started, read
 * list rows as "room|state|reason|name|date time" strings, switch the approval list's status
 * popup, fill the booking form through its own dialogs and read the answering dialog. Two helpers
 * control timing. unanswered parks a request on a silent socket so its reply can be made to fail
 * later, and fetched joins the calendar's worker threads and then drains the main looper.
 * RequestsTest reuses state and unanswered.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.meeting.ApproveMeetingInfoActivity;
import com.garbeno.jdzjj.activity.meeting.MeetingApproveActivity;
import com.garbeno.jdzjj.activity.meeting.MeetingApproveInfoActivity;
import com.garbeno.jdzjj.activity.meeting.MeetingInfoActivity;
import com.garbeno.jdzjj.activity.meeting.MeetingScheduleActivity;
import com.garbeno.jdzjj.activity.meeting.MyMeetingActivity;
import com.garbeno.jdzjj.activity.meeting.SaveMeetingActivity;
import com.garbeno.jdzjj.common.StaticParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Meeting rooms: booking, the calendar, approval. */
public class MeetingTest extends AppTest {
	/** The activity the given one started last, set up, with its controller (to resume it later). */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// getNextStartedActivity hands back the oldest started intent not yet read, so each call
		// pairs with one startActivity in order. The class-name check fails at once when the tap
		// opened a different screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The same intent is given to the new activity so its extras reach it, and setup() runs
		// create, start and resume before the caller gets the controller.
		return Robolectric.buildActivity(type, i).setup();
	}

	/** The list's rows once loaded, as the adapter shows them: "room|state|reason|name|date time". */
	static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// A footer is on the list while a page loads, and a footer count of 0 is taken as the page
		// having come, so rows never reads a half-loaded list.
		waitFor(() -> lv.getFooterViewsCount() == 0);
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows scrolled off
			// screen are read too.
			View v = lv.getAdapter().getView(i, null, lv);
			// Empty text views still add their field, so a blank name gives "||", as on my own
			// bookings where the name column is empty.
			r.add(tv(v, R.id.tv_room) + "|" + tv(v, R.id.tv_state) + "|" + tv(v, R.id.tv_reason) + "|" + tv(v, R.id.tv_name) + "|" + tv(v, R.id.tv_time));
		}
		return r;
	}

	/**
	 * Text of the TextView with the given id inside a row or screen; a view of another kind fails
	 * with ClassCastException.
	 */
	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the first row that shows the given text. */
	static void tapRow(Activity a, String text) {
		List<String> r = rows(a);
		for (int i = 0; i < r.size(); i++) {
			// contains matches any part of the joined row, so a reason such as 系统培训 finds its row
			// whatever the room or date.
			if (r.get(i).contains(text)) {
				// The index found in rows is the ListView position, because rows was read after
				// the footer had gone.
				shadowOf((ListView) a.findViewById(R.id.listView_doc)).performItemClick(i);
				return;
			}
		}
		// The failure message lists the rows seen, so it shows what was on screen.
		fail(text + " not in " + r);
	}

	/** Picks a state in the title's popup (0 pending, 1 agreed, 2 refused, 3 my bookings). */
	static void state(Activity a, int which) {
		click(a, R.id.top_text);
		// which indexes this array, so a value outside 0..3 throws ArrayIndexOutOfBoundsException
		// after the title tap and before any choice.
		int[] ids = {R.id.layoutSeclect1, R.id.layoutSeclect2, R.id.layoutSeclect3, R.id.layoutSeclect4};
		// The popup is taken as the latest one the application has shown, which is the one the
		// title tap just opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(ids[which]).performClick();
	}

	/**
	 * Today moved by whole months, then by days. Calendar clamps the day when a month is shorter,
	 * so January 31 plus one month gives the last day of February before the days are added.
	 * day(0, -1) is yesterday and day(0, 2) the day after tomorrow.
	 */
	static Calendar day(int months, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** Fills the booking form as a user does (room by its place in the list, times in hours) and submits it. */
	static void book(SaveMeetingActivity s, int room, Calendar day, int from, int to, String reason) {
		// The room list may not be ready at once. Each time the condition is checked it taps the
		// room field again and looks for a showing dialog titled 选择会议室, so a tap made too early is
		// made again.
		waitFor(() -> {
			click(s, R.id.tv_room);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "选择会议室".equals(String.valueOf(shadowOf(d).getTitle()));
		});
		// room is the item's position in that dialog; in these tests position 1 shows as 二号会议室.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(room);
		click(s, R.id.tv_usedate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH and DatePicker both count months from 0, so the month passes through
		// unchanged.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pairs of field id and hour. The loop takes i = 0 and 2, so from goes to the start time
		// and to goes to the end time, both on the hour: book(..., 14, 15, ...) picks 14:00 and
		// 15:00.
		int[] times = {R.id.tv_starttime, from, R.id.tv_endtime, to};
		for (int i = 0; i < 4; i += 2) {
			click(s, times[i]);
			TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
			t.updateTime(times[i + 1], 0);
			t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		((EditText) s.findViewById(R.id.et_sy)).setText(reason);
		// Only taps save; answer reads the reply.
		click(s, R.id.tv_save);
	}

	/** The message of the dialog the screen shows once the server has answered (or a check has failed); closes it by its button. */
	static String answer(Activity a) {
		// After a submit the screen either closes itself after a success or shows a message
		// dialog. shown() ignores progress dialogs and dialogs without a message.
		waitFor(() -> a.isFinishing() || shown() != null);
		// A closing screen yields the word "closed" in place of a message, even when a dialog is
		// up as well.
		String m = a.isFinishing() ? "closed" : String.valueOf(shadowOf(shown()).getMessage());
		if (shown() != null) {
			// Closing the dialog and waiting until none is shown keeps the next answer call from
			// reading the same message again.
			shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shown() == null);
		}
		return m;
	}

	/**
	 * Runs the step with the app pointed at a server that takes the request the step starts and answers nothing;
	 * returns that request's connection, which fails the request once closed.
	 */
	static Socket unanswered(Runnable step) throws IOException {
		// The URL is saved here and put back in finally, because the step runs with API_URL aimed
		// at the silent socket. It is restored even if the step or accept throws.
		String url = StaticParam.API_URL;
		try (ServerSocket silent = hang()) {
			step.run();
			// Running the main looper's queued work lets the step's request start before accept
			// blocks waiting for its connection.
			shadowOf(Looper.getMainLooper()).idle();
			// Leaving the try closes the server socket, but the accepted connection stays open and
			// is returned. It never gets a reply, so the request stays in flight until the caller
			// closes it.
			return silent.accept();
		} finally {
			StaticParam.API_URL = url;
		}
	}

	/** Waits for the calendar's fetches to end, then lets the screen handle their replies. */
	static void fetched() throws InterruptedException {
		// Only threads whose class is nested in MeetingScheduleActivity are joined, so the
		// calendar's fetches have ended whether they succeeded or failed; other threads are left
		// running.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(MeetingScheduleActivity.class.getName() + "$"))
				t.join();
		// The fetches hand their replies to the main thread, so the looper is idled after the
		// joins to apply them to the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The latest alert dialog only while it is showing, is not a ProgressDialog and has a message;
	 * otherwise null, which the tests check to prove that no error was shown.
	 */
	static AlertDialog shown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && !(d instanceof ProgressDialog) && shadowOf(d).getMessage() != null ? d : null;
	}

	@Test
	public void aBookedFreeRoomShowsInMyListTheApproversAndTheCalendar() throws Exception {
		login("zhangsan");
		MeetingApproveActivity home = Robolectric.buildActivity(MeetingApproveActivity.class).setup().get();
		// Index 3 of the popup opens my own bookings as a new screen, which open then picks up.
		state(home, 3);
		ActivityController<MyMeetingActivity> mine = open(home, MyMeetingActivity.class);
		click(mine.get(), R.id.tv_add);
		MeetingScheduleActivity schedule = open(mine.get(), MeetingScheduleActivity.class).get();
		click(schedule, R.id.tv_add);
		SaveMeetingActivity save = open(schedule, SaveMeetingActivity.class).get();
		// The 15th of next month is in the future, so it passes the form's past-time check, and it
		// is a cell of the month shown after goNextMonth.
		Calendar day = day(1, 0);
		day.set(Calendar.DAY_OF_MONTH, 15);
		// Room position 1, from 14:00 to 15:00.
		book(save, 1, day, 14, 15, "季度总结会");
		assertEquals("申请成功", answer(save));
		assertTrue(save.isFinishing());

		// The View argument is not needed here; changing month makes the calendar fetch that
		// month's bookings.
		schedule.goNextMonth(null);
		ViewGroup grid = (ViewGroup) schedule.findViewById(R.id.calender);
		TextView[] cell = new TextView[1];
		// The grid holds rows of seven day cells. The last cell reading 15 is kept, and the check
		// repeats until that cell turns red, which marks a day with a booking once the month's
		// fetch has come back.
		waitFor(() -> {
			for (int r = 0; r < grid.getChildCount(); r++)
				for (int c = 0; c < 7; c++) {
					TextView t = (TextView) ((ViewGroup) grid.getChildAt(r)).getChildAt(c);
					if (t.getText().toString().equals("15"))
						cell[0] = t;
				}
			return cell[0] != null && cell[0].getCurrentTextColor() == Color.RED;
		});
		cell[0].performClick();
		// Tapping the day lists its bookings, each on a line that begins with a newline, as
		// start-end, room and reason.
		assertEquals("\n14:00-15:00 二号会议室 季度总结会", text(schedule, R.id.tv_record));

		// Pausing and resuming my bookings reloads the list, so the new booking shows as pending,
		// with the name column empty on this list.
		mine.pause().resume();
		// %tF formats the day as yyyy-MM-dd, followed by the stored start and end times with
		// seconds.
		String when = String.format("%tF 14:00:00-15:00:00", day);
		assertTrue(rows(mine.get()).toString(), rows(mine.get()).contains("二号会议室|待批准|季度总结会||" + when));

		// The approver's pending list shows the same booking with the applicant and department
		// filled in.
		login("lisi");
		MeetingApproveActivity approver = Robolectric.buildActivity(MeetingApproveActivity.class).setup().get();
		assertTrue(rows(approver).toString(), rows(approver).contains("二号会议室|待批准|季度总结会|张三 办公室|" + when));
	}

	@Test
	public void bookingATakenSlotSaysTheRoomIsTaken() throws Exception {
		login("zhangsan");
		SaveMeetingActivity save = Robolectric.buildActivity(SaveMeetingActivity.class).setup().get();
		// Room position 0, from 10:00 to 11:00 two days ahead, which overlaps an approved booking
		// of that room.
		book(save, 0, day(0, 2), 10, 11, "临时会议");
		assertEquals("该时间段,会议室已被使用,请重新选择!", answer(save));
		// The approved booking of that room starts at 09:00: an hour that ends then is free.
		book(save, 0, day(0, 2), 8, 9, "临时会议");
		assertEquals("申请成功", answer(save));
	}

	@Test
	public void theApproverAgreesABooking() throws Exception {
		login("lisi");
		MeetingApproveActivity list = Robolectric.buildActivity(MeetingApproveActivity.class).setup().get();
		tapRow(list, "系统培训");
		MeetingApproveInfoActivity info = open(list, MeetingApproveInfoActivity.class).get();
		assertEquals("赵六", text(info, R.id.tv_2));
		// No choice is made before submitting, and the booking ends up under agreed, so the form's
		// starting choice is agreement.
		click(info, R.id.btn_submit);
		assertEquals("处理成功", answer(info));
		// Status 1 lists agreed bookings, and the one just agreed is first.
		state(list, 1);
		assertTrue(rows(list).toString(), rows(list).get(0).startsWith("二号会议室|同意|系统培训|赵六 办公室"));
	}

	@Test
	public void aRefusalReasonShowsInTheBookingsDetail() throws Exception {
		login("lisi");
		MeetingApproveActivity list = Robolectric.buildActivity(MeetingApproveActivity.class).setup().get();
		tapRow(list, "档案整理");
		MeetingApproveInfoActivity info = open(list, MeetingApproveInfoActivity.class).get();
		// rb_dg is the refusal choice, whose reason is typed into et_content next.
		click(info, R.id.rb_dg);
		((EditText) info.findViewById(R.id.et_content)).setText("会议室检修");
		click(info, R.id.btn_submit);
		assertEquals("处理成功", answer(info));
		state(list, 2);
		tapRow(list, "档案整理");
		ApproveMeetingInfoActivity done = open(list, ApproveMeetingInfoActivity.class).get();
		// The refused booking's detail screen shows the decision in tv_8 and the reason in tv_9.
		assertEquals("不同意", text(done, R.id.tv_8));
		assertEquals("会议室检修", text(done, R.id.tv_9));

		// The applicant sees the same decision and reason on their own detail screen.
		login("zhangsan");
		MyMeetingActivity mine = Robolectric.buildActivity(MyMeetingActivity.class).setup().get();
		tapRow(mine, "档案整理");
		MeetingInfoActivity detail = open(mine, MeetingInfoActivity.class).get();
		assertEquals("张三", text(detail, R.id.tv_2));
		assertEquals("办公室", text(detail, R.id.tv_3));
		assertEquals("不同意", text(detail, R.id.tv_8));
		assertEquals("会议室检修", text(detail, R.id.tv_9));
	}

	@Test
	public void aRefusalNeedsAReasonAndAnApprovedBookingBlocksAnother() throws Exception {
		login("zhangsan");
		SaveMeetingActivity save = Robolectric.buildActivity(SaveMeetingActivity.class).setup().get();
		// Pending bookings may overlap: zhaoliu's 14:00-16:00 in the same room is not yet approved.
		book(save, 1, day(0, 3), 15, 17, "对接会");
		assertEquals("申请成功", answer(save));

		login("lisi");
		MeetingApproveActivity list = Robolectric.buildActivity(MeetingApproveActivity.class).setup().get();
		tapRow(list, "系统培训");
		MeetingApproveInfoActivity first = open(list, MeetingApproveInfoActivity.class).get();
		// Agreeing 系统培训 first makes the room's 14:00-16:00 held by an approved booking.
		click(first, R.id.btn_submit);
		assertEquals("处理成功", answer(first));
		tapRow(list, "对接会");
		MeetingApproveInfoActivity second = open(list, MeetingApproveInfoActivity.class).get();
		// A refusal without a reason is stopped on the screen with a toast.
		click(second, R.id.rb_dg);
		click(second, R.id.btn_submit);
		assertTrue(toastIs("请填写审批意见"));
		click(second, R.id.rb_ag);
		click(second, R.id.btn_submit);
		// Agreeing now fails because an approved booking overlaps it. The booking stays pending,
		// as the check under status 0 shows.
		assertEquals("该时间段,会议室已被使用,请重新选择!", answer(second));
		state(list, 0);
		assertTrue(rows(list).toString(), rows(list).get(0).startsWith("二号会议室|待批准|对接会|张三"));
	}

	@Test
	public void theFormChecksItsFieldsAndADepartmentNeedsALeader() throws Exception {
		login("fenju");
		SaveMeetingActivity save = Robolectric.buildActivity(SaveMeetingActivity.class).setup().get();
		// Nothing is filled in, and the room is the field checked first.
		click(save, R.id.tv_save);
		assertEquals("请点击选择会议室！", answer(save));
		// End hour 10 is before start hour 11.
		book(save, 2, day(0, 1), 11, 10, "分局例会");
		assertEquals("会议室使用的结束时间,不能在开始时间之前！", answer(save));
		// Yesterday, so the start lies before now.
		book(save, 2, day(0, -1), 10, 11, "分局例会");
		assertEquals("会议室使用的开始时间,不能再当前时间之前！", answer(save));
		// 一分局 has no leader to approve it.
		book(save, 2, day(0, 1), 10, 11, "分局例会");
		assertEquals("当前部门没有部门领导，申请失败", answer(save));
	}

	@Test
	public void aStatusPickedWhileAPageLoadsShowsItsOwnRowsAndTheLoadingRowOpensNothing() throws Exception {
		login("lisi");
		MeetingApproveActivity list = Robolectric.buildActivity(MeetingApproveActivity.class).setup().get();
		List<String> pending = rows(list);
		// lisi has two pending bookings at this point.
		assertEquals(2, pending.size());
		// The agreed page is still on its way when the pending status is picked again.
		Socket agreed = unanswered(() -> state(list, 1));
		// Picking status 0 again starts its own page, so its loading row is the only row for now.
		state(list, 0);
		RequestsTest.tapLoadingRow(list);
		// Closing the agreed page's connection makes that older request fail. The list must still
		// show the pending rows, not replaced and with no error.
		agreed.close();
		assertEquals(pending, rows(list));
		// My bookings reload on resume, and a tap on their loading row opens nothing either.
		ActivityController<MyMeetingActivity> mine = Robolectric.buildActivity(MyMeetingActivity.class).setup();
		mine.pause().resume();
		RequestsTest.tapLoadingRow(mine.get());
	}

	@Test
	public void aMonthLeftWhileItLoadsAndAClosedCalendarShowNothingOfTheirReplies() throws Exception {
		login("zhangsan");
		MeetingScheduleActivity schedule = Robolectric.buildActivity(MeetingScheduleActivity.class).setup().get();
		// Lets the current month's first fetch finish before the month changes.
		fetched();
		// The next month's reply fails only after the user has come back to this month.
		Socket next = unanswered(() -> schedule.goNextMonth(null));
		schedule.goPervMonth(null);
		// The user is back on this month when the next month's request fails, and that failure
		// must show no dialog.
		next.close();
		fetched();
		assertNull(shown());
		// A fetch that fails after the calendar is closed.
		oa.stop();
		schedule.goNextMonth(null);
		click(schedule, R.id.back_btn);
		fetched();
		assertNull(shown());
	}
}
