/*
 * Tests the home screens: the document list home with its paging, counts and search, its drawer,
 * the grid home, the change-view setting and the channel editor. resetHome runs before and after
 * every test to clear the static home state: the main view id, the other-channel list and both
 * Main_active flags. This keeps one test's home from steering the next login. names builds each
 * row with the adapter and reads a TextView, or takes the adapter item itself as a String when the
 * id is 0; clickRow clicks a row found that way. Tests that hold the server's lock keep replies
 * back to check how the home handles them.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.activity.MainGridView;
import com.garbeno.jdzjj.activity.book.BookActivity;
import com.garbeno.jdzjj.activity.document.DocumentInfoActivity;
import com.garbeno.jdzjj.activity.leave.LeaveApproveActivity;
import com.garbeno.jdzjj.activity.setting.ChangeViewActivity;
import com.garbeno.jdzjj.activity.setting.ChannelActivity;
import com.garbeno.jdzjj.activity.setting.SettingActivity;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screens: the document list with its counts, the drawer, the grid home, change view, the channel editor. */
public class HomeTest extends AppTest {
	@Before
	@After
	public void resetHome() {
		StaticParam.MAINVIEW_ID = 0;
		StaticParam.OTHERCHANNElLIST.clear();
		MainActivity.Main_active = false;
		MainGridView.Main_active = false;
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static int rows(ListView lv) {
		// Footer views are subtracted, so the loading row is never counted as a document.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	/** The names shown by a list or grid of the home, each row built by its adapter. */
	static List<String> names(AdapterView<?> v, int nameId) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			View row = v.getAdapter().getView(i, null, (ViewGroup) v);
			// An id of 0 means the adapter's items are plain strings, as in the grid home.
			l.add(nameId == 0 ? (String) v.getAdapter().getItem(i) : ((TextView) row.findViewById(nameId)).getText().toString());
		}
		return l;
	}

	static ListView drawer(MainActivity home) {
		// The drawer's list is looked up in the window's decor view and may appear later than the
		// home's content, hence the wait.
		waitFor(() -> home.getWindow().getDecorView().findViewById(R.id.lv_cd) != null);
		return (ListView) home.getWindow().getDecorView().findViewById(R.id.lv_cd);
	}

	static void clickRow(AdapterView<?> v, String name, int nameId) {
		int i = names(v, nameId).indexOf(name);
		assertTrue(name, i >= 0);
		// The row's position is passed as its id as well.
		v.performItemClick(v.getAdapter().getView(i, null, (ViewGroup) v), i, i);
		waitFor(() -> true);
	}

	@Test
	public void homeListPagesCountsAndSwitches() throws Exception {
		// The launcher takes the badge broadcast.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = launcher.resolvePackageName = "launcher";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
		MainActivity home = next(login("zhangsan"), MainActivity.class);
		ListView lv = (ListView) home.findViewById(R.id.listView_doc);
		// The first page holds 10 rows; selecting row 9 reaches the end and brings the rest, 14 in
		// all, with no footer left.
		waitFor(() -> rows(lv) == 10);
		lv.setSelection(9);
		waitFor(() -> rows(lv) == 14);
		assertEquals(0, lv.getFooterViewsCount());
		// Counts: 2 to receive + 12 to read, on the drawer row and the launcher icon; 1 unread mail.
		ListView menu = drawer(home);
		View row = menu.getAdapter().getView(0, null, menu);
		// The count badge is child 1 of the parent that holds tv_ud.
		TextView badge = (TextView) ((ViewGroup) row.findViewById(R.id.tv_ud).getParent()).getChildAt(1);
		// The drawer count 14 is the 2 to receive plus the 12 to read.
		assertEquals("14", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", StaticParam.UNREAD_MAIL);
		boolean badged = false;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			badged |= i.getIntExtra("badge_count", -1) == 14;
		assertTrue(badged);
		// A row opens the document: the newest one the department has to receive.
		lv.performItemClick(null, 0, 0);
		Intent doc = shadowOf(home).getNextStartedActivity();
		assertEquals(DocumentInfoActivity.class.getName(), doc.getComponent().getClassName());
		assertEquals("DOC15", doc.getStringExtra("docuid"));
		assertEquals("LZ2", doc.getStringExtra("lzid"));
		// The popup switches to the documents done; a search without match shows the empty text.
		click(home, R.id.top_text);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutSeclect2).performClick();
		waitFor(() -> rows(lv) == 1);
		assertEquals("已办公文", text(home, R.id.top_title));
		EditText search = (EditText) home.findViewById(R.id.txt_search);
		search.setText("无此标题");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The search matches nothing, so the empty-text view shows and no document rows remain.
		waitFor(() -> home.findViewById(R.id.listview_nulltext).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(lv));
	}

	@Test
	public void theHomeTakesTheMenuButtonBeforeItsCountsAndKeepsEachReplyApart() throws Exception {
		// The intent login started is the one the home is built from.
		Intent i = shadowOf(login("zhangsan")).getNextStartedActivity();
		ActivityController<MainActivity> c;
		// The server answers one request at a time: holding it holds every reply.
		synchronized (oa) {
			// Under the lock the setup's requests get no reply, so the menu button is clicked
			// before any count arrives.
			c = Robolectric.buildActivity(MainActivity.class, i).setup();
			c.get().findViewById(R.id.back_btn).performClick();
		}
		MainActivity home = c.get();
		ListView lv = (ListView) home.findViewById(R.id.listView_doc);
		waitFor(() -> rows(lv) == 10);
		click(home, R.id.top_text);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutSeclect2).performClick();
		waitFor(() -> rows(lv) == 1);
		// Back on the home, the list and the counts are fetched again; both replies land before either is handled.
		StaticParam.UNREAD_DOC = "";
		synchronized (oa) {
			// Pause and resume refetch the list and the counts while the lock is held; idling
			// sends both requests before any reply.
			c.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The sleep lets both replies arrive before either is handled; the wait then needs the
		// done list's single row and the count together, so neither reply took the other's place.
		Thread.sleep(1000);
		waitFor(() -> rows(lv) == 1 && "14".equals(StaticParam.UNREAD_DOC));
	}

	@Test
	public void theLoadingRowTakesNoTapAndASearchDuringAFetchShowsOnlyItsOwnRows() throws Exception {
		// Pages of 5 make the loading footer the sixth position.
		StaticParam.PER_NUMS = 5;
		MainActivity home = next(login("zhangsan"), MainActivity.class);
		ListView lv = (ListView) home.findViewById(R.id.listView_doc);
		waitFor(() -> rows(lv) == 5);
		tapRow(lv, lv.getCount() - 1);
		// Tapping the footer starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		// The next page is being fetched when the search starts.
		lv.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		EditText search = (EditText) home.findViewById(R.id.txt_search);
		search.setText("无此标题");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		View empty = home.findViewById(R.id.listview_nulltext);
		// The wait ends on either outcome, so the assertion after it fails if the late page added
		// rows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE || rows(lv) > 0);
		assertEquals(0, rows(lv));
		// The search cleared shows the list again.
		search.setText("");
		search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor(() -> rows(lv) == 5);
	}

	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		MainActivity home = next(login("zhangsan"), MainActivity.class);
		ListView menu = drawer(home);
		clickRow(menu, "政务期刊", R.id.c_name);
		next(home, BookActivity.class);
		// The settings entry is looked up in the decor view, like the drawer.
		home.getWindow().getDecorView().findViewById(R.id.ab_rl).performClick();
		next(home, SettingActivity.class);
	}

	@Test
	public void gridHomeOpensAModule() throws Exception {
		// A saved main id of "1" makes login open the grid home.
		PreferenceUtils.saveMain_id(app(), "1");
		MainGridView grid = next(login("zhangsan"), MainGridView.class);
		GridView gv = (GridView) grid.findViewById(R.id.gv_main);
		waitFor(() -> "14".equals(StaticParam.UNREAD_DOC));
		assertTrue(names(gv, 0).containsAll(Arrays.asList("公文处理", "政务期刊", "会议通知", "财政新闻", "系统设置")));
		ViewGroup docs = (ViewGroup) gv.getAdapter().getView(names(gv, 0).indexOf("公文处理"), null, gv);
		// Child 2 of the document cell shows its count.
		assertEquals("14", ((TextView) docs.getChildAt(2)).getText().toString());
		// An id of 0 makes clickRow match the adapter's string items.
		clickRow(gv, "请假管理", 0);
		next(grid, LeaveApproveActivity.class);
	}

	@Test
	public void changeViewOpensTheGridFromNowOn() throws Exception {
		MainActivity home = next(login("zhangsan"), MainActivity.class);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.rl_qh);
		ChangeViewActivity change = next(settings, ChangeViewActivity.class);
		// Choosing the grid stores main id "1" in preferences at once, before the screens are
		// left.
		click(change, R.id.rl_gv);
		assertEquals("1", PreferenceUtils.getMain_id(app()));
		click(change, R.id.back_btn);
		click(settings, R.id.back_btn);
		next(settings, MainGridView.class);
		// Leaving settings after the change opens the grid and finishes the list home.
		assertTrue(home.isFinishing());
		// The next login opens the grid as well.
		StaticParam.MAINVIEW_ID = 0;
		next(login("zhangsan"), MainGridView.class);
	}

	@Test
	public void channelEditorChangesBothHomes() throws Exception {
		next(login("zhangsan"), MainActivity.class);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(settings, R.id.rl_pz);
		ChannelActivity channels = next(settings, ChannelActivity.class);
		// Tapping a row of the user's channels moves it to the end of the other channels, as the
		// two preference checks show.
		clickRow((ListView) channels.findViewById(R.id.lv_user), "政务邮件", android.R.id.text1);
		assertTrue(PreferenceUtils.getPrefString(app(), "other_column", "").endsWith("政务邮件"));
		assertFalse(PreferenceUtils.getPrefString(app(), "user_column", "").contains("政务邮件"));
		click(channels, R.id.back_btn);
		click(settings, R.id.back_btn);
		MainActivity home = next(settings, MainActivity.class);
		List<String> rows = names(drawer(home), R.id.c_name);
		assertFalse(rows.contains("政务邮件"));
		assertTrue(rows.contains("通知公告"));
		// The grid home, built afresh, reads the same channel preferences as the drawer.
		MainGridView grid = Robolectric.buildActivity(MainGridView.class).setup().get();
		assertFalse(names((GridView) grid.findViewById(R.id.gv_main), 0).contains("政务邮件"));
	}
}
