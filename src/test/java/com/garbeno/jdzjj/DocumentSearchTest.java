/*
 * Drives the document search form and the favourites list through Robolectric, reusing the list
 * helpers imported statically from DocumentsTest. find fills the title, picks a start and an end
 * date through the date dialog, optionally checks the second radio button, submits, and settles
 * the result screen. The tests then page, search and read the result list. The favourites test
 * first marks a document through a direct server call. Then it checks each row's kind and the
 * document screen a row opens. StaticParam.PER_NUMS is set before login so each page holds that
 * many rows.
 */
package com.garbeno.jdzjj;

import static com.garbeno.jdzjj.DocumentsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garbeno.jdzjj.activity.document.DocumentInfoActivity;
import com.garbeno.jdzjj.activity.file.FileSearchActivity;
import com.garbeno.jdzjj.activity.file.FileSearchResultActivity;
import com.garbeno.jdzjj.activity.setting.MyFavoriteActivity;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.fragment.DocDealFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Calendar;

/** Document search by title, number, dates, status and source; the favourites list. */
public class DocumentSearchTest extends AppTest {
	@Test
	public void aSearchByTitleAndDatesListsTheMatchesPageByPage() throws Exception {
		// With pages of 3, the first screen shows exactly three of the matches, and the fourth
		// appears only after one more page.
		StaticParam.PER_NUMS = 3;
		login("zhangsan");
		// The range runs from 11 days before today to 6 days before today, with no done filter.
		FileSearchResultActivity r = find("通知", 11, 6, false);
		assertEquals(asList("关于信息系统升级的通知", "关于规范公务用车管理的通知", "关于开展节能宣传周活动的通知"), titles(list(r)));
		// The last position is the loading footer, and tapping it must start nothing; fetched then
		// asks for the next page with one row visible and waits for it without showing it.
		tapRow(list(r), list(r).getCount() - 1);
		fetched(r, 1);
		// A search started while that page is held back must show only its own rows; more then
		// scrolls to the end to bring in the fourth match.
		search(r, "通知");
		more(r);
		assertEquals("关于公路建设项目资金管理的通知", titles(list(r)).get(3));
		assertEquals(4, titles(list(r)).size());
		// Once the last page is shown, the loading footer is gone.
		assertEquals(0, list(r).getFooterViewsCount());
	}

	@Test
	public void aDoneSearchListsHandledDocumentsAndNoMatchShowsTheEmptyText() throws Exception {
		login("zhangsan");
		// An empty title over the last 30 days, with done set so radio1 is checked, lists the
		// handled documents.
		FileSearchResultActivity r = find("", 30, 0, true);
		assertEquals(asList("关于上报统计报表的通知"), titles(list(r)));
		// A title that matches nothing swaps the list for the empty-text view.
		search(r, "没有这样的公文");
		assertEquals(View.VISIBLE, r.findViewById(R.id.listview_nulltext).getVisibility());
		assertEquals(View.GONE, list(r).getVisibility());
	}

	@Test
	public void favouritesShowWhatWasMarkedByKindAndOpen() throws Exception {
		login("zhangsan");
		// Marks DOC13 for user u1 straight on the server before the favourites screen loads; the
		// other expected row comes from the server's own data.
		call("docCollect", "userid", "u1", "docuid", "DOC13");
		MyFavoriteActivity fav = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		settle(fav);
		ListView lv = list(fav);
		assertEquals(asList("关于做好春运保障工作的通知", "关于上报统计报表的通知"), titles(lv));
		// Each favourite row carries the kind of list it came from, and the two expected kinds
		// differ.
		assertEquals(asList("待阅公文", "已办公文"), asList(((DocListItem) lv.getAdapter().getItem(0)).getType(), ((DocListItem) lv.getAdapter().getItem(1)).getType()));
		// Position 1 is the row of DOC13, as the titles above show.
		shadowOf(lv).performItemClick(1);
		DocumentInfoActivity doc = shown(next(fav, DocumentInfoActivity.class));
		// A tab's indicator is a tab, not another copy of the screen.
		assertNull(Shadow.<ShadowTabHost.ShadowTabSpec>extract(shadowOf(doc.getTabHost()).getSpecByTag("0")).getIndicatorAsView().findViewById(R.id.top_text));
		DocDealFragment deal = deal(doc);
		assertEquals("关于上报统计报表的通知", text(deal, R.id.doc_title));
		assertEquals("已收藏", text(deal, R.id.tv_favourite));
		// For this handled document the rl_yblx row is hidden on the deal tab.
		assertEquals(View.GONE, deal.findViewById(R.id.rl_yblx).getVisibility());
	}

	/** Fills in the search screen (dates picked as days ago) and opens its result. */
	static FileSearchResultActivity find(String title, int from, int to, boolean done) throws Exception {
		FileSearchActivity s = Robolectric.buildActivity(FileSearchActivity.class).setup().get();
		((EditText) s.findViewById(R.id.doc_et_title)).setText(title);
		// The start field gets the earlier day, so from should be the larger number of days ago.
		pickDate(s, R.id.doc_et_dateStart, from);
		pickDate(s, R.id.doc_et_dateEnd, to);
		// radio1 limits the search to handled documents.
		if (done)
			click(s, R.id.radio1);
		click(s, R.id.doc_search);
		FileSearchResultActivity r = next(s, FileSearchResultActivity.class);
		settle(r);
		return r;
	}

	/**
	 * Sets a date field to today minus daysAgo through its DatePickerDialog; Calendar.add rolls
	 * across months, so 6 days ago taken on the 3rd lands in the previous month.
	 */
	static void pickDate(FileSearchActivity s, int field, int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		click(s, field);
		// The latest dialog is the one the field's click just opened; the cast fails if the field
		// opens any other kind of dialog.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The date reaches the field only when the positive button is pressed.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}
}
