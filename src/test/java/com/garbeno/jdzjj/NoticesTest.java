package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garbeno.jdzjj.activity.notice.MeetInfoNoticeActivity;
import com.garbeno.jdzjj.activity.notice.MeetingNoticeActivity;
import com.garbeno.jdzjj.activity.notice.NoticeActivity;
import com.garbeno.jdzjj.activity.notice.NoticeInfoActivity;
import com.garbeno.jdzjj.bean.MeetResult;
import com.garbeno.jdzjj.bean.NoticeItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Notices, meeting notices, news and periodicals. */
public class NoticesTest extends AppTest {
	/** The screen's list once its page has come (the loading footer is gone). */
	static ListAdapter rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView_doc);
		waitFor(() -> lv.getFooterViewsCount() == 0);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static void search(Activity a, String text) {
		EditText e = (EditText) a.findViewById(R.id.txt_search);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void aReadNoticeMovesFromUnreadToRead() throws Exception {
		login("zhangsan");
		ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class).setup();
		NoticeItem n = (NoticeItem) rows(c.get()).getItem(0);
		assertEquals("关于召开全体干部大会的通知", n.getTitle());
		assertEquals("0", n.getFlag());
		shadowOf((ListView) c.get().findViewById(R.id.listView_doc)).performItemClick(0);
		NoticeInfoActivity info = next(c.get(), NoticeInfoActivity.class);
		assertEquals("关于召开全体干部大会的通知", text(info, R.id.notice_view_title));
		info.finish();
		Thread.sleep(500);
		c.pause().resume();
		waitFor(() -> "1".equals(((NoticeItem) rows(c.get()).getItem(0)).getFlag()));
	}

	@Test
	public void noticeSearchFindsByTitle() throws Exception {
		login("zhangsan");
		NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals(10, rows(a).getCount());
		search(a, "公告");
		waitFor(() -> rows(a).getCount() == 2);
		assertEquals("关于安全生产月的公告", ((NoticeItem) rows(a).getItem(0)).getTitle());
	}

	@Test
	public void aMeetingNoticeOpensWithFilesDownloadsOneAndKeepsTheFeedback() throws Exception {
		login("zhangsan");
		ActivityController<MeetingNoticeActivity> c = Robolectric.buildActivity(MeetingNoticeActivity.class).setup();
		ListAdapter l = rows(c.get());
		assertEquals(2, l.getCount());
		MeetResult.Result m = (MeetResult.Result) l.getItem(1);
		assertEquals("全局工作例会", m.getMeet_name());
		assertEquals(0, m.getIs_receive());
		shadowOf((ListView) c.get().findViewById(R.id.listView_doc)).performItemClick(1);
		MeetInfoNoticeActivity info = next(c.get(), MeetInfoNoticeActivity.class);
		ListView files = (ListView) info.findViewById(R.id.tv_4);
		waitFor(() -> files.getAdapter() != null);
		assertEquals(2, files.getAdapter().getCount());
		View row = files.getAdapter().getView(1, null, files);
		assertEquals("会议材料.pdf", ((android.widget.TextView) row.findViewById(R.id.doc_action_item_tag_text)).getText().toString());
		row.findViewById(R.id.doc_action_item_tag_text).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] open = new Intent[1];
		waitFor(() -> (open[0] = shadowOf(info).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, open[0].getAction());
		File f = new File(open[0].getData().getPath());
		assertEquals("File 会议材料.pdf", new String(Files.readAllBytes(f.toPath()), "UTF-8"));

		((EditText) info.findViewById(R.id.tv_6)).setText("请假，由李四参会");
		click(info, R.id.tv_submit);
		waitFor(info::isFinishing);
		assertTrue(toastIs("反馈成功"));
		c.pause().resume();
		waitFor(() -> "请假，由李四参会".equals(((MeetResult.Result) rows(c.get()).getItem(1)).getFeedback()));
		assertEquals(1, ((MeetResult.Result) rows(c.get()).getItem(1)).getIs_receive());
	}

	@Test
	public void aPastMeetingTakesNoFeedbackAndAnEmptyOneIsRefused() throws Exception {
		login("zhangsan");
		MeetingNoticeActivity list = Robolectric.buildActivity(MeetingNoticeActivity.class).setup().get();
		rows(list);
		shadowOf((ListView) list.findViewById(R.id.listView_doc)).performItemClick(0);
		MeetInfoNoticeActivity past = next(list, MeetInfoNoticeActivity.class);
		assertEquals("准时参加", text(past, R.id.tv_6));
		assertEquals(View.GONE, past.findViewById(R.id.tv_submit).getVisibility());
		shadowOf((ListView) list.findViewById(R.id.listView_doc)).performItemClick(1);
		MeetInfoNoticeActivity coming = next(list, MeetInfoNoticeActivity.class);
		click(coming, R.id.tv_submit);
		assertEquals("反馈意见不能为空！", dialogText());
		assertFalse(coming.isFinishing());
	}
}
