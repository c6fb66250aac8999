/*
 * Robolectric tests for the personal schedule calendar and its add form, the monthly attendance
 * history, and the work-log list, add and view screens, run against the server the base class sets
 * up. Static helpers build dates relative to today, pick a date in the newest date dialog, read
 * and confirm the server's answer dialog, and flatten list rows into strings so a test can compare
 * whole lists. Several tests hold a reply open on a ServerSocket from hang(), which the screen
 * connects to. They then restore StaticParam.API_URL so later requests reach the normal server,
 * and check that a late or failed reply never shows data over a newer month.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.attendance.AttendanceHistoryActivity;
import com.garbeno.jdzjj.activity.log.AddLogActivity;
import com.garbeno.jdzjj.activity.log.LogListActivity;
import com.garbeno.jdzjj.activity.log.LogViewActivity;
import com.garbeno.jdzjj.activity.schedule.ScheduleActivity;
import com.garbeno.jdzjj.activity.schedule.ScheduleAddActivity;
import com.garbeno.jdzjj.adapter.LogListAdapter;
import com.garbeno.jdzjj.bean.LogList;
import com.garbeno.jdzjj.common.StaticParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Personal schedule, attendance history and the work log. */
public class ScheduleLogTest extends AppTest {
	/** Today moved by months, then by days (dayOfMonth > 0 sets the day instead). */
	static Calendar cal(int months, int days, int dayOfMonth) {
		// Calendar.getInstance uses the default time zone, so a test that changes it must call
		// this afterwards to get that zone's today.
		Calendar c = Calendar.getInstance();
		// Months are added before days, so Calendar clamps the day first: on the 31st, moving back
		// one month gives the last day of the shorter month, and the days are added to that.
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DATE, days);
		// Example: cal(-1, 0, 1) is the 1st of last month; cal(0, -1, 0) keeps the computed day
		// and is yesterday.
		if (dayOfMonth > 0) {
			c.set(Calendar.DATE, dayOfMonth);
		}
		return c;
	}

	static String day(int months, int days, String format) {
		// The day of the month is never set here, so day(0, -1, "yyyy-MM-dd") formats yesterday in
		// the default zone and locale.
		return new SimpleDateFormat(format).format(cal(months, days, 0).getTime());
	}

	/** A time zone in which it is now the given hour of the day. */
	static TimeZone at(int hour) {
		// Only the hour is moved; minutes stay the same in every zone.
		int utc = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// The offset is kept in -12..+11 so it is a valid GMT zone. Example: for hour 7 at 22 UTC,
		// floorMod(7 - 22 + 12, 24) - 12 = 9, giving GMT+9, where it is 22 + 9 = 31, that is 7 the
		// next day.
		return TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utc + 12, 24) - 12));
	}

	/** The log of the given day opened as the list opens one of the user's own. */
	static Activity logOf(Activity list, String time) {
		// The screen is built directly from this intent, without the list, so every extra the view
		// reads must be set here.
		Intent i = new Intent(list, LogViewActivity.class).putExtra("flag", "1").putExtra("dailyid", "3")
				.putExtra("name", "李四").putExtra("dep", "").putExtra("time", time);
		return Robolectric.buildActivity(LogViewActivity.class, i).setup().get();
	}

	/** Picks a date in the date dialog the screen has just opened. */
	static void pickDate(Calendar c) {
		// This cast fails unless the last dialog opened is the date picker, so call it right after
		// the click that opens one.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The message of the dialog the screen shows once the server has answered; OK is pressed. */
	static String answer() {
		// shown() skips progress dialogs and message-less dialogs, so the loading spinner is not
		// taken for the answer.
		waitFor(() -> shown() != null);
		AlertDialog d = shown();
		// The message is read before OK is pressed, because the click dismisses the dialog.
		String m = String.valueOf(shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		return m;
	}

	static AlertDialog shown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no dialog, when it is hidden, when it is a ProgressDialog, or
		// when it has no message.
		return d != null && d.isShowing() && !(d instanceof ProgressDialog) && shadowOf(d).getMessage() != null ? d : null;
	}

	/** The list's rows as drawn, each the texts of the given views joined by spaces. */
	static List<String> rows(ListView lv, int... ids) {
		// Example: with ids tv_1, tv_2, tv_3 showing "2024-03-01", "上午签到", "08:55", the row
		// becomes "2024-03-01 上午签到 08:55".
		List<String> r = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// A missing adapter yields an empty list rather than an error.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Passing null as convertView builds a fresh view for each position, so a row shows
			// only its own data.
			View v = a.getView(i, null, lv);
			// Views without the first id, such as rows of another layout, are skipped. At least
			// one id must be given, or ids[0] throws.
			if (v instanceof ViewGroup && v.findViewById(ids[0]) != null) {
				StringBuilder b = new StringBuilder();
				for (int id : ids) {
					b.append(b.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText().toString().trim());
				}
				r.add(b.toString());
			}
		}
		return r;
	}

	static void expectRows(List<String> want, ListView lv, int... ids) {
		// If waiting ends in an AssertionError, the rows are compared again with assertEquals so
		// the failure shows expected and actual rows.
		try {
			waitFor(() -> rows(lv, ids).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, rows(lv, ids));
		}
	}

	/** The calendar's cell of the given day of the shown month (days 15-22 occur once in the grid). */
	static TextView cell(ScheduleActivity s, int day) {
		ViewGroup table = (ViewGroup) s.findViewById(R.id.calender);
		// Rows are expected to be ViewGroups whose children are all TextViews; the first cell
		// whose text equals the day wins.
		for (int r = 0; r < table.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView tv = (TextView) row.getChildAt(c);
				if (tv.getText().toString().equals(String.valueOf(day))) {
					return tv;
				}
			}
		}
		throw new AssertionError("no cell " + day);
	}

	@Test
	public void anAddedScheduleEntryShowsOnItsCalendarDay() throws Exception {
		login("zhangsan");
		ActivityController<ScheduleActivity> c = Robolectric.buildActivity(ScheduleActivity.class).setup();
		ScheduleActivity s = c.get();
		// The title uses the non-padded month, e.g. "2024年3月".
		assertEquals(day(0, 0, "yyyy年M月"), text(s, R.id.tvCalTitle));
		click(s, R.id.tv_add);
		ScheduleAddActivity add = next(s, ScheduleAddActivity.class);
		((EditText) add.findViewById(R.id.et_rc)).setText("走访企业");
		click(add, R.id.tv_date);
		pickDate(cal(0, 0, 15));
		click(add, R.id.tv_time);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(14, 30);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// The form stores the picked date padded, so the 15th always ends in "-15".
		assertEquals(day(0, 0, "yyyy-MM-") + "15", text(add, R.id.tv_date));
		// The picked 14:30 is shown with seconds added.
		assertEquals("14:30:00", text(add, R.id.tv_time));
		click(add, R.id.tv_sub);
		assertEquals("添加成功", answer());
		assertTrue(add.isFinishing());
		// Pausing and resuming makes the calendar load its marks again, so the new entry shows.
		c.pause().resume();
		// A red cell marks a day that has an entry.
		waitFor(() -> cell(s, 15).getCurrentTextColor() == Color.RED);
		cell(s, 15).performClick();
		// The record shows the time without seconds, on its own line after a break.
		assertTrue(text(s, R.id.tv_record), text(s, R.id.tv_record).contains("\n14:30 走访企业"));
		cell(s, 16).performClick();
		assertFalse(text(s, R.id.tv_record).contains("走访企业"));
		// Another month shows its own marks, and coming back shows the entry again.
		s.goNextMonth(null);
		assertEquals(day(1, 0, "yyyy年M月"), text(s, R.id.tvCalTitle));
		waitFor(() -> cell(s, 15).getCurrentTextColor() != Color.RED);
		s.goPervMonth(null);
		waitFor(() -> cell(s, 15).getCurrentTextColor() == Color.RED);
		// A month left before its slow reply comes drops that reply when it comes last.
		String base = StaticParam.API_URL;
		// The number of reply log lines before the switch tells when the reply for the returning
		// month has arrived.
		int loads = ShadowLog.getLogsForTag("返回字段--------").size();
		ServerSocket slow = hang();
		s.goNextMonth(null);
		// accept blocks until the next-month request connects, so the URL is restored only after
		// that request has left.
		Socket late = slow.accept();
		StaticParam.API_URL = base;
		s.goPervMonth(null);
		waitFor(() -> ShadowLog.getLogsForTag("返回字段--------").size() > loads);
		late.close();
		slow.close();
		// The late next-month connection has been closed before this point, so its outcome arrives
		// after the current month's reply and must not replace its marks.
		landed();
		assertEquals(Color.RED, cell(s, 15).getCurrentTextColor());
		// No dialog means the dropped reply raised no error either.
		assertNull(shown());
		// A month whose reply fails shows none of the marks of the month before.
		oa.stop();
		s.goNextMonth(null);
		// The failure text is compared through NoticesTest's dialog helper.
		waitFor(() -> "信息详情加载失败，请确保网络、服务正常！".equals(NoticesTest.dialogText()));
		assertNotEquals(Color.RED, cell(s, 15).getCurrentTextColor());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A reply that comes after the screen is closed shows nothing.
		slow = hang();
		// A fresh screen whose first request goes to the held socket; it is closed by back before
		// that socket closes.
		ScheduleActivity closed = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
		click(closed, R.id.back_btn);
		slow.close();
		landed();
		assertNull(shown());
	}

	@Test
	public void aScheduleEntryNeedsContentDateAndTimeBeforeItIsSent() {
		ScheduleAddActivity add = Robolectric.buildActivity(ScheduleAddActivity.class).setup().get();
		// The checks run in the order content, date, time; each click shows only the first missing
		// one.
		click(add, R.id.tv_sub);
		assertTrue(toastIs("请填写日程安排"));
		((EditText) add.findViewById(R.id.et_rc)).setText("走访企业");
		click(add, R.id.tv_sub);
		assertTrue(toastIs("请选择日程日期"));
		((TextView) add.findViewById(R.id.tv_date)).setText("2020-01-02");
		click(add, R.id.tv_sub);
		assertTrue(toastIs("请选择日程时间"));
		// No dialog of any kind opened, so none of the three incomplete forms reached the point of
		// showing a progress or answer dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theAttendanceMonthListsItsRecordsAndOtherMonthsTheirOwn() throws Exception {
		login("zhangsan");
		AttendanceHistoryActivity a = Robolectric.buildActivity(AttendanceHistoryActivity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// m0 and m1 are this and last month's "yyyy-MM-" prefixes, which the rows' dates start
		// with.
		String m0 = day(0, 0, "yyyy-MM-"), m1 = day(-1, 0, "yyyy-MM-");
		expectRows(List.of(m0 + "01 上午签到 08:55", m0 + "01 下午签到 17:35", m0 + "02 上午签到 08:58"), lv, R.id.tv_1, R.id.tv_2, R.id.tv_3);
		// The title opens the month picker; the chosen day inside the month does not matter.
		click(a, R.id.top_title);
		pickDate(cal(-1, 0, 1));
		assertEquals(day(-1, 0, "yyyy年M月"), text(a, R.id.top_title));
		expectRows(List.of(m1 + "14 上午签到 08:52", m1 + "14 下午签到 17:40", m1 + "15 上午签到 08:47"), lv, R.id.tv_1, R.id.tv_2, R.id.tv_3);
		click(a, R.id.top_title);
		pickDate(cal(1, 0, 1));
		// Next month has no records, so the empty text replaces the list.
		waitFor(() -> a.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void anAttendanceMonthPickedDuringASlowPageShowsItsRowsAndOneThatFailsNoneOfTheOld() throws Exception {
		login("zhangsan");
		String base = StaticParam.API_URL, m1 = day(-1, 0, "yyyy-MM-");
		ServerSocket slow = hang();
		AttendanceHistoryActivity a = Robolectric.buildActivity(AttendanceHistoryActivity.class).setup().get();
		// The first page's request is held open until page.close() below.
		Socket page = slow.accept();
		StaticParam.API_URL = base;
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// A device whose date picker is a calendar (the Material one) opens the month picker as well.
		a.setTheme(android.R.style.Theme_Material_Light);
		click(a, R.id.top_title);
		pickDate(cal(-1, 0, 1));
		List<String> old = List.of(m1 + "14 上午签到 08:52", m1 + "14 下午签到 17:40", m1 + "15 上午签到 08:47");
		expectRows(old, lv, R.id.tv_1, R.id.tv_2, R.id.tv_3);
		// The first page only fails after the newer month is on screen, and the assertion below
		// checks that it leaves those rows.
		page.close();
		slow.close();
		landed();
		assertEquals(old, rows(lv, R.id.tv_1, R.id.tv_2, R.id.tv_3));
		// A month whose reply fails shows none of the rows of the month before.
		slow = hang();
		click(a, R.id.top_title);
		// The current month's request goes to the new held socket, whose close makes it fail.
		pickDate(cal(0, 0, 1));
		slow.close();
		landed();
		assertEquals(List.of(), rows(lv, R.id.tv_1));
	}

	@Test
	public void aLogWrittenWithAddLogShowsInTheMonthListAndOpens() throws Exception {
		login("zhangsan");
		ActivityController<LogListActivity> c = Robolectric.buildActivity(LogListActivity.class).setup();
		LogListActivity l = c.get();
		ListView lv = (ListView) l.findViewById(R.id.lp_lv);
		// The list's first load must end before the add screen opens.
		waitFor(() -> lv.getAdapter() != null);
		click(l, R.id.tv_add);
		AddLogActivity add = next(l, AddLogActivity.class);
		// The add form starts on today's date.
		assertEquals(day(0, 0, "yyyy-MM-dd"), text(add, R.id.tv_date));
		((EditText) add.findViewById(R.id.et_am)).setText("走访企业");
		((EditText) add.findViewById(R.id.et_pm)).setText("整理走访材料");
		click(add, R.id.tv_save);
		assertEquals("添加成功", answer());
		assertTrue(add.isFinishing());
		// Resuming reloads the month, so the new log appears.
		c.pause().resume();
		waitFor(() -> rows(lv, R.id.log_time).contains(day(0, 0, "MM月dd日")));
		// A row reads "MM月dd日" followed by the morning and afternoon texts.
		assertEquals(day(0, 0, "MM月dd日") + " 走访企业 整理走访材料", rows(lv, R.id.log_time, R.id.amcontent, R.id.pmcontent).get(0));
		// A row drawn again for a log with an empty half shows that half empty.
		LogList full = new LogList(), half = new LogList();
		full.setAdd_time("2024-03-01");
		full.setAm_content("走访企业");
		full.setPm_content("整理走访材料");
		half.setAdd_time("2024-03-02");
		half.setAm_content("");
		half.setPm_content("");
		LogListAdapter two = new LogListAdapter(l, List.of(full, half));
		// Row 0's view is passed back as convertView for row 1, so empty texts must overwrite the
		// earlier values.
		View row = two.getView(1, two.getView(0, null, lv), lv);
		assertEquals("", ((TextView) row.findViewById(R.id.amcontent)).getText() + "" + ((TextView) row.findViewById(R.id.pmcontent)).getText());
		// The next month has no log yet; stepping back shows this one again.
		click(l, R.id.log_go);
		// This title pads the month to two digits, e.g. "2024年03月工作日志".
		assertEquals(day(1, 0, "yyyy年MM月工作日志"), text(l, R.id.log_person_time));
		// Waits for the loading dialog to close before reading the empty list.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(), rows(lv, R.id.log_time));
		click(l, R.id.log_back);
		waitFor(() -> rows(lv, R.id.log_time).contains(day(0, 0, "MM月dd日")));
		shadowOf(lv).performItemClick(0);
		LogViewActivity v = next(l, LogViewActivity.class);
		// The viewed texts start with two spaces.
		waitFor(() -> text(v, R.id.lv_am).equals("  走访企业"));
		assertEquals("  整理走访材料", text(v, R.id.lv_pm));
		assertEquals("姓名 : 张三", text(v, R.id.lv_name));
		assertEquals("部门 : 办公室", text(v, R.id.lv_dep));
		// The user's own log of today opens with the edit link.
		assertEquals(View.VISIBLE, v.findViewById(R.id.logview_change).getVisibility());
	}

	@Test
	public void anEditRefusedByTheServerShowsItsErrorDescAndOldLogsStayReadOnly() throws Exception {
		login("lisi");
		LogListActivity l = Robolectric.buildActivity(LogListActivity.class).setup().get();
		ListView lv = (ListView) l.findViewById(R.id.lp_lv);
		// lisi's log of today is expected on the server.
		waitFor(() -> rows(lv, R.id.log_time).contains(day(0, 0, "MM月dd日")));
		shadowOf(lv).performItemClick(0);
		LogViewActivity v = next(l, LogViewActivity.class);
		EditText am = (EditText) v.findViewById(R.id.lv_am), pm = (EditText) v.findViewById(R.id.lv_pm);
		waitFor(() -> am.getText().toString().equals("  准备例会材料"));
		click(v, R.id.logview_change);
		// Only the half that holds text opens for editing.
		assertEquals("完成", text(v, R.id.logview_change));
		assertTrue(am.isEnabled());
		assertFalse(pm.isEnabled());
		am.setText("");
		click(v, R.id.logview_change);
		// The emptied half is sent, and the refusal comes back as the server's message in the
		// answer dialog.
		assertEquals("日志内容不能为空", answer());
		assertFalse(v.isFinishing());
		// Yesterday's log opens with the edit link until nine in the morning (here at seven, then at eleven); one
		// dated tomorrow never has it.
		TimeZone zone = TimeZone.getDefault();
		try {
			for (int hour : new int[] {7, 11}) {
				// The default zone is set before the dates are built, so "yesterday" and
				// "tomorrow" are counted in the zone where it is 7 or 11.
				TimeZone.setDefault(at(hour));
				Activity y = logOf(l, day(0, -1, "yyyy-MM-dd"));
				assertEquals(hour < 9 ? View.VISIBLE : View.GONE, y.findViewById(R.id.logview_change).getVisibility());
				waitFor(() -> text(y, R.id.lv_am).equals("  部署科室工作"));
				assertEquals(View.GONE, logOf(l, day(0, 1, "yyyy-MM-dd")).findViewById(R.id.logview_change).getVisibility());
			}
		} finally {
			// The original zone is restored even on failure, so later tests see their own today.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theLogMonthsStepAndArePickedAfterAFailedLoad() throws Exception {
		oa.stop();
		LogListActivity l = Robolectric.buildActivity(LogListActivity.class).setup().get();
		waitFor(() -> "信息详情加载失败，请确保网络、服务正常！".equals(NoticesTest.dialogText()));
		// Each month's failed load ends before the next step, as its dialog holds the screen until then.
		BooleanSupplier loaded = () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
		click(l, R.id.log_back);
		waitFor(loaded);
		click(l, R.id.log_go);
		waitFor(loaded);
		click(l, R.id.log_selectdate);
		pickDate(cal(-1, 0, 1));
		// This title uses the non-padded month, unlike the one the forward step shows.
		assertEquals(day(-1, 0, "yyyy年M月工作日志"), text(l, R.id.log_person_time));
	}

	@Test
	public void addLogRefusesEmptyTextAndADayThatHasALog() throws Exception {
		login("zhangsan");
		AddLogActivity add = Robolectric.buildActivity(AddLogActivity.class).setup().get();
		click(add, R.id.tv_save);
		// With both halves empty, the save is refused before any request.
		assertTrue(toastIs("请填写日志内容"));
		((EditText) add.findViewById(R.id.et_pm)).setText("补记");
		click(add, R.id.tv_date);
		// Only the afternoon half is filled, and yesterday already has a log on the server.
		pickDate(cal(0, -1, 0));
		assertEquals(day(0, -1, "yyyy-MM-dd"), text(add, R.id.tv_date));
		click(add, R.id.tv_save);
		assertEquals("该日已有日志", answer());
		// The refusal keeps the form open.
		assertFalse(add.isFinishing());
	}
}
