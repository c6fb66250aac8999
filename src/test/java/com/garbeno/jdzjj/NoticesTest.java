/*
 * Exercises the notice, meeting-notice, news and periodical screens under Robolectric against the
 * test server. Lists load in pages, title searches filter them, detail screens mark items read,
 * meeting notices download attachments and take feedback, and the periodical shelf flips through
 * page images. rows waits for the loading footer to leave and returns the list's wrapped adapter,
 * so tests read the screens' beans (NoticeItem, News, MeetResult.Result) and not views. search
 * types a title and fires the keyboard's done action. searchDuringASlowPage parks a reload on a
 * silent socket to check that a search started meanwhile keeps its own rows.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.book.BookActivity;
import com.garbeno.jdzjj.activity.book.BookInfoActivity;
import com.garbeno.jdzjj.activity.news.NewsActivity;
import com.garbeno.jdzjj.activity.news.NewsInfoActivity;
import com.garbeno.jdzjj.activity.notice.MeetInfoNoticeActivity;
import com.garbeno.jdzjj.activity.notice.MeetingNoticeActivity;
import com.garbeno.jdzjj.activity.notice.NoticeActivity;
import com.garbeno.jdzjj.activity.notice.NoticeInfoActivity;
import com.garbeno.jdzjj.bean.MeetResult;
import com.garbeno.jdzjj.bean.News;
import com.garbeno.jdzjj.bean.NoticeItem;
import com.garbeno.jdzjj.common.StaticParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;

import se.emilsjolander.flipview.FlipView;

/** Notices, meeting notices, news and periodicals. */
public class NoticesTest extends AppTest {
	/** The screen's list once its page has come (the loading footer is gone). */
	static void tap(Activity a, int row) {
		// Clicks the list position directly, so the page must already be loaded for the position
		// to name an item.
		shadowOf((ListView) a.findViewById(R.id.listView_doc)).performItemClick(row);
	}

	static ListAdapter rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// No footer means the page has come. The adapter is unwrapped from the
		// HeaderViewListAdapter around it, so getItem returns the screen's own beans.
		waitFor(() -> lv.getFooterViewsCount() == 0);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static void search(Activity a, String text) {
		EditText e = (EditText) a.findViewById(R.id.txt_search);
		e.setText(text);
		// The search runs on the keyboard's done action and not on each change of text.
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Searches while a reload's page is slow to come: its loading row takes no tap, the search's own rows show, the slow reply is dropped. */
	static void searchDuringASlowPage(Activity a, String text, int count) throws Exception {
		String base = StaticParam.API_URL;
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// From here until API_URL is set back, requests go to this socket, which never answers.
		ServerSocket slow = hang();
		// An empty search reloads the whole list, and its page request goes to the silent socket.
		search(a, "");
		tapRow(lv, lv.getCount() - 1);
		// accept returns once the reload's request has connected, so the search below surely comes
		// after it.
		Socket page = slow.accept();
		// The URL is set back before searching, so only the reload is held and the search goes to
		// the real server.
		StaticParam.API_URL = base;
		search(a, text);
		waitFor(() -> lv.getFooterViewsCount() == 0);
		// Closing the held connection makes the reload fail after the search's rows are in. The
		// count is checked after landed(), once the dropped reply has had its chance to change the
		// list.
		page.close();
		slow.close();
		landed();
		assertEquals(count, rows(a).getCount());
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// null when no alert dialog has been shown; otherwise the latest one's message, whether or
		// not it is still showing.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void aReadNoticeMovesFromUnreadToRead() throws Exception {
		login("zhangsan");
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
		// The first notice is unread: its flag is "0".
		NoticeItem n = (NoticeItem) rows(c.get()).getItem(0);
		assertEquals("关于召开全体干部大会的通知", n.getTitle());
		assertEquals("0", n.getFlag());
		tap(c.get(), 0);
		NoticeInfoActivity info = next(c.get(), NoticeInfoActivity.class);
		assertEquals("关于召开全体干部大会的通知", text(info, R.id.notice_view_title));
		// The detail screen logs the server's answer under this tag. An entry means the detail's
		// request has been answered before the list reloads on resume.
		waitFor(() -> !ShadowLog.getLogsForTag("返回字段--------").isEmpty());
		c.pause().resume();
		// After the reload the same notice has flag "1".
		waitFor(() -> "1".equals(((NoticeItem) rows(c.get()).getItem(0)).getFlag()));
	}

	@Test
	public void noticesNewsAndMeetingsAreSearchedByTitle() throws Exception {
		login("zhangsan");
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		// The first page holds 10 notices.
		assertEquals(10, rows(notices).getCount());
		search(notices, "没有这个标题");
		// A search with no match shows the empty-list text in place of rows.
		waitFor(() -> notices.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE);
		search(notices, "公告");
		waitFor(() -> rows(notices).getCount() == 2);
		assertEquals("关于安全生产月的公告", ((NoticeItem) rows(notices).getItem(0)).getTitle());
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		assertEquals(10, rows(news).getCount());
		search(news, "安全");
		waitFor(() -> rows(news).getCount() == 2);
		assertEquals("网络安全宣传进机关", ((News) rows(news).getItem(0)).getTitle());
		MeetingNoticeActivity meetings = Robolectric.buildActivity(MeetingNoticeActivity.class).setup().get();
		assertEquals(2, rows(meetings).getCount());
		search(meetings, "例会");
		waitFor(() -> rows(meetings).getCount() == 1);
		assertEquals("全局工作例会", ((MeetResult.Result) rows(meetings).getItem(0)).getMeet_name());
		// The slow-page checks run on screens that have already searched, with 2 news items and 1
		// meeting matching.
		searchDuringASlowPage(news, "安全", 2);
		search(meetings, "没有这个标题");
		waitFor(() -> meetings.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE);
		searchDuringASlowPage(meetings, "例会", 1);
		// With the server stopped, an empty search fails and the screen shows a toast.
		oa.stop();
		search(meetings, "");
		waitFor(() -> toastIs("数据加载失败，请确保网络、服务正常！"));
	}

	@Test
	public void aMeetingNoticeOpensWithFilesDownloadsOneAndKeepsTheFeedback() throws Exception {
		login("zhangsan");
		ActivityController<MeetingNoticeActivity> c = Robolectric.buildActivity(MeetingNoticeActivity.class).setup();
		ListAdapter l = rows(c.get());
		assertEquals(2, l.getCount());
		// Item 1 is a meeting not yet answered, with is_receive 0.
		MeetResult.Result m = (MeetResult.Result) l.getItem(1);
		assertEquals("全局工作例会", m.getMeet_name());
		assertEquals(0, m.getIs_receive());
		tap(c.get(), 1);
		MeetInfoNoticeActivity info = next(c.get(), MeetInfoNoticeActivity.class);
		// tv_4 lists the attachment files, and its adapter is set once the detail's reply has
		// come.
		ListView files = (ListView) info.findViewById(R.id.tv_4);
		waitFor(() -> files.getAdapter() != null);
		assertEquals(2, files.getAdapter().getCount());
		View row = files.getAdapter().getView(1, null, files);
		assertEquals("会议材料.pdf", ((TextView) row.findViewById(R.id.doc_action_item_tag_text)).getText().toString());
		// The download service is bound before the file name is tapped and the confirm dialog's
		// positive button starts the download.
		bindDownloadService();
		row.findViewById(R.id.doc_action_item_tag_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] open = new Intent[1];
		// Repeats until the next started activity is an ACTION_VIEW intent for the downloaded
		// file; other started intents are read and dropped.
		waitFor(() -> {
			// The library hands its callbacks to the main thread 10 ms apart: let that time pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent i = shadowOf(info).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals((open[0] = i).getAction());
		});
		// The file named by the view intent is read back, and the server's test file holds "File "
		// followed by its name.
		File f = new File(open[0].getData().getPath());
		assertEquals("File 会议材料.pdf", new String(Files.readAllBytes(f.toPath()), "UTF-8"));

		((EditText) info.findViewById(R.id.tv_6)).setText("请假，由李四参会");
		// The feedback typed into tv_6 is submitted, and success closes the screen and shows a
		// toast.
		click(info, R.id.tv_submit);
		waitFor(info::isFinishing);
		assertTrue(toastIs("反馈成功"));
		c.pause().resume();
		// After the reload the meeting counts as answered (is_receive 1), and reopening it shows
		// the saved feedback.
		waitFor(() -> ((MeetResult.Result) rows(c.get()).getItem(1)).getIs_receive() == 1);
		tap(c.get(), 1);
		assertEquals("请假，由李四参会", text(next(c.get(), MeetInfoNoticeActivity.class), R.id.tv_6));
	}

	@Test
	public void aPastMeetingTakesNoFeedbackAndAnEmptyOneIsRefused() throws Exception {
		login("zhangsan");
		MeetingNoticeActivity list = Robolectric.buildActivity(MeetingNoticeActivity.class).setup().get();
		rows(list);
		tap(list, 0);
		MeetInfoNoticeActivity past = next(list, MeetInfoNoticeActivity.class);
		// A past meeting shows its stored feedback, and its submit button is gone.
		assertEquals("准时参加", text(past, R.id.tv_6));
		assertEquals(View.GONE, past.findViewById(R.id.tv_submit).getVisibility());
		// A file whose name leads out of the download folder is refused before any download.
		ListView files = (ListView) past.findViewById(R.id.tv_4);
		waitFor(() -> files.getAdapter() != null);
		files.getAdapter().getView(1, null, files).findViewById(R.id.doc_action_item_tag_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failure shows in a dialog, and no file appears one folder above FILE_BASE_PATH.
		waitFor(() -> "附件下载失败！".equals(dialogText()));
		assertFalse(new File(StaticParam.FILE_BASE_PATH, "../会议签到表.xlsx").exists());
		tap(list, 1);
		MeetInfoNoticeActivity coming = next(list, MeetInfoNoticeActivity.class);
		// Submitting empty feedback on a coming meeting shows a dialog and keeps the screen open.
		click(coming, R.id.tv_submit);
		assertEquals("反馈意见不能为空！", dialogText());
		assertFalse(coming.isFinishing());
	}

	@Test
	public void theNewsListPagesAndOpensAnItem() throws Exception {
		login("zhangsan");
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		assertEquals(10, rows(a).getCount());
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		// Selecting the tenth row brings the list to its end, which loads the next page: two more
		// news items, 12 in all.
		lv.setSelection(9);
		waitFor(() -> rows(a).getCount() == 12);
		assertEquals("全市交通工作会议召开", ((News) rows(a).getItem(11)).getTitle());
		shadowOf(lv).performItemClick(11);
		NewsInfoActivity info = next(a, NewsInfoActivity.class);
		assertEquals("全市交通工作会议召开", text(info, R.id.notice_view_title));
		assertTrue(text(info, R.id.notice_view_time).startsWith("办公室      张三"));
	}

	/** A picture the image loader has put in place of the placeholder (the server's are 60 x 80). */
	static boolean loaded(ImageView iv) {
		// Anything other than a BitmapDrawable, or a bitmap of another height, counts as not yet
		// loaded.
		return iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight() == 80;
	}

	static void swipeUp(View v) {
		// Down at y 300, a move to y 200 and up at y 100, 10 ms apart at x 100: an upward drag of
		// 200 pixels that the flip view takes as a turn to the next page.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void theShelfShowsCoversAndAPeriodicalFlipsThroughItsPages() throws Exception {
		login("zhangsan");
		BookActivity shelf = Robolectric.buildActivity(BookActivity.class).setup().get();
		GridView g = (GridView) shelf.findViewById(R.id.bookShelf);
		// Two covers are on the shelf, and the second one's picture has loaded.
		waitFor(() -> g.getChildCount() == 2 && loaded((ImageView) g.getChildAt(1).findViewById(R.id.iv_pic)));
		assertEquals("交通月刊 第一期", ((TextView) g.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		g.performItemClick(g.getChildAt(0), 0, 0);
		BookInfoActivity book = next(shelf, BookInfoActivity.class);
		FlipView flip = (FlipView) book.findViewById(R.id.flip_view);
		// Pages 1 to 4 each must show their image and number before the swipe to the next one.
		for (int page = 1; page <= 4; page++) {
			waitFor(() -> flip.getChildCount() == 1 && loaded((ImageView) flip.findViewById(R.id.page_image)));
			assertEquals(String.valueOf(page), text(book, R.id.page_number));
			swipeUp(flip);
		}
		// The fourth swipe goes past the last page, so after the main looper runs the page number
		// stays 4.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("4", text(book, R.id.page_number));
	}

	@Test
	public void aNoticeTheServerDoesNotKnowShowsTheFailure() throws Exception {
		// The server does not know the id N99, so the detail request fails.
		Intent i = new Intent().putExtra("id", "N99").putExtra("rec_flag", "0").putExtra("type", "1").putExtra("content", "<p></p>");
		Robolectric.buildActivity(NoticeInfoActivity.class, i).setup();
		waitFor(() -> "信息详情加载失败，请确保网络、服务正常！".equals(dialogText()));
	}
}
