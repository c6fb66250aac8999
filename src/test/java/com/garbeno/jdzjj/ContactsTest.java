/*
 * Checks the contact book built from the data synced at login: the grouped department tree, the
 * persons each department screen lists, a person's card with its dial, text and copy actions, and
 * the search by name, phone and pinyin. Lists are read through their adapters with freshly drawn
 * rows, so every row counts, not only those laid out on screen. The last two tests skip the
 * screens and call DatabaseHelper's lookups directly on the synced tables, checking the text ids
 * the server gave.
 */
package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbeno.jdzjj.activity.person.SearchSelectPernonnel;
import com.garbeno.jdzjj.bean.BmksDao;
import com.garbeno.jdzjj.bean.PersonDao;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.db.DatabaseHelper;
import com.garbeno.jdzjj.person.PersonDeptActivity;
import com.garbeno.jdzjj.person.PersonDeptsActivity;
import com.garbeno.jdzjj.person.PersonInfoActivity;
import com.garbeno.jdzjj.person.TXLPersonActivity;
import com.garbeno.jdzjj.view.ManagementListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The contact book after the login sync: groups, departments, a person's card, the search. */
public class ContactsTest extends AppTest {
	/** The contact book as the drawer's "通讯录" row opens it. */
	TXLPersonActivity contacts() throws Exception {
		// Each screen test starts from a fresh login as zhangsan, which syncs the tables these
		// screens read.
		login("zhangsan");
		StaticParam.CHAT_STATE = 0;
		return Robolectric.buildActivity(TXLPersonActivity.class, new Intent()).setup().get();
	}

	static String tv(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows of a list as its adapter draws them, by the text of one view. */
	static List<String> rows(ListView lv, int id) {
		List<String> r = new ArrayList<>();
		// Counts and draws through the adapter, not the list's visible children, so rows below the
		// screen are included. Each getView gets a null convertView and builds a new row.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			r.add(tv(lv.getAdapter().getView(i, null, lv), id));
		}
		return r;
	}

	static List<String> search(SearchSelectPernonnel s, String key) {
		((EditText) s.findViewById(R.id.searchpersonnel_searchedit)).setText(key);
		waitFor(() -> true);
		ListView lv = (ListView) s.findViewById(R.id.searchpersonnel_list);
		// A hidden result list counts as no result, even if its adapter still holds rows from an
		// earlier search.
		return lv.getVisibility() == View.VISIBLE ? rows(lv, R.id.searchpersonnel_list_context_name) : new ArrayList<>();
	}

	@Test
	public void browsingAGroupDownToADepartmentListsItsPersonsInOrder() throws Exception {
		TXLPersonActivity txl = contacts();
		ManagementListView ex = (ManagementListView) txl.findViewById(R.id.personnelmanagement_expandableListView);
		ExpandableListAdapter ad = ex.getExpandableListAdapter();
		List<String> groups = new ArrayList<>();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			groups.add(tv(ad.getGroupView(g, false, null, ex), R.id.groupto));
		}
		// Groups in the order the tree shows them; index 1, 局机关, is the one expanded next.
		assertEquals(List.of("局领导", "局机关", "下属单位"), groups);
		ex.expandGroup(1);
		List<String> depts = new ArrayList<>();
		for (int c = 0; c < ad.getChildrenCount(1); c++) {
			depts.add(tv(ad.getChildView(1, c, false, null, ex), R.id.childto));
		}
		assertEquals(List.of("办公室", "财务科", "信息科", "稽查局"), depts);
		// Child 2 is 信息科, and its button opens that department's persons, here only 赵六.
		ad.getChildView(1, 2, false, null, ex).findViewById(R.id.child_btn).performClick();
		PersonDeptActivity info = next(txl, PersonDeptActivity.class);
		assertEquals("信息科", text(info, R.id.top_title));
		assertEquals(List.of("赵六"), rows((ListView) info.findViewById(R.id.lv_person), R.id.childto));
		ad.getChildView(1, 0, false, null, ex).findViewById(R.id.child_btn).performClick();
		ListView office = (ListView) next(txl, PersonDeptActivity.class).findViewById(R.id.lv_person);
		// 办公室 lists four persons in this order, with the position each holds there in the same
		// order; 赵六 appears here and in 信息科.
		assertEquals(List.of("李四", "周七", "张三", "赵六"), rows(office, R.id.childto));
		assertEquals(List.of("主任", "文书", "科员", "科员"), rows(office, R.id.person_indept_position));
	}

	@Test
	public void aPersonsCardShowsTheNumbersAndDialsOrTexts() throws Exception {
		TXLPersonActivity txl = contacts();
		// The first childto label found in the tree is 办公室's.
		assertEquals("办公室", text(txl, R.id.childto));
		click(txl, R.id.child_btn);
		ListView lv = (ListView) next(txl, PersonDeptActivity.class).findViewById(R.id.lv_person);
		// Position 3 of 办公室 is 赵六, by the order checked in the test above.
		View zhaoliu = lv.getAdapter().getView(3, null, lv);
		zhaoliu.findViewById(R.id.child_btn).performClick();
		PersonInfoActivity card = next((Activity) zhaoliu.getContext(), PersonInfoActivity.class);
		assertEquals("赵六", text(card, R.id.contactName));
		assertEquals("0791-8800004", text(card, R.id.p_telPhone));
		assertEquals("13800000004", text(card, R.id.p_mobilePhone));
		assertEquals("13900000004", text(card, R.id.p_mobile2));
		// A number left empty on the card shows the placeholder text.
		assertEquals("(号码为空)", text(card, R.id.p_dh1));
		assertEquals("科员", text(card, R.id.jobEt));
		assertEquals("办公室", text(card, R.id.groupEt));
		// Each action uses a different number, as the asserted intents and toast show: call_2
		// dials the mobile, msg_3 texts the second mobile, and copy_1 copies the desk phone.
		click(card, R.id.management_function_call_2);
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000004", dial.getDataString());
		click(card, R.id.management_function_msg_3);
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000004", sms.getDataString());
		click(card, R.id.management_function_copy_1);
		assertTrue(toastIs("0791-8800004 号码复制成功，请 [粘贴] 使用"));
	}

	@Test
	public void aUnitWithSectionsListsItsPersonsAndSectionsAndOpensACard() throws Exception {
		login("zhangsan");
		// As the contact book opens a department of org_type 2.
		Intent i = new Intent().putExtra("deptID", "d1").putExtra("name", "办公室").putExtra("preActivityName", "");
		PersonDeptsActivity u = Robolectric.buildActivity(PersonDeptsActivity.class, i).setup().get();
		assertEquals("办公室", text(u, R.id.top_title));
		ExpandableListAdapter sections = ((ExpandableListView) u.findViewById(R.id.expandablelist)).getExpandableListAdapter();
		assertEquals(1, sections.getGroupCount());
		assertEquals("文书科", sections.getGroup(0));
		ListView lv = (ListView) u.findViewById(R.id.testlistview);
		// The plain list's items are the names themselves, in the same order as on the department
		// screen.
		assertEquals(List.of("李四", "周七", "张三", "赵六"), List.of(lv.getAdapter().getItem(0), lv.getAdapter().getItem(1), lv.getAdapter().getItem(2), lv.getAdapter().getItem(3)));
		shadowOf(lv).performItemClick(1);
		PersonInfoActivity card = next(u, PersonInfoActivity.class);
		assertEquals("周七", text(card, R.id.contactName));
		assertEquals("13800000005", text(card, R.id.p_mobilePhone));
		assertEquals("办公室", text(card, R.id.groupEt));
	}

	@Test
	public void theSearchFindsByPartOfANameByPhoneAndByPinyin() throws Exception {
		TXLPersonActivity txl = contacts();
		click(txl, R.id.listview_searchedit);
		SearchSelectPernonnel s = next(txl, SearchSelectPernonnel.class);
		// Each search replaces the text, so results never add up across calls. A row reads
		// name(department).
		assertEquals(List.of("李四(办公室)"), search(s, "四"));
		assertEquals(List.of("李四(办公室)"), search(s, "8800002"));
		// Zhao Liu works in two departments: he is found in both.
		assertEquals(List.of("赵六(办公室)", "赵六(信息科)"), search(s, "139000"));
		// "zhaol" matches a prefix of the full pinyin, and "zq" matches the initials.
		assertEquals(List.of("赵六(办公室)", "赵六(信息科)"), search(s, "zhaol"));
		assertEquals(List.of("周七(办公室)"), search(s, "zq"));
	}

	@Test
	public void aFoundPersonsButtonShowsTheirCard() throws Exception {
		TXLPersonActivity txl = contacts();
		click(txl, R.id.listview_searchedit);
		SearchSelectPernonnel s = next(txl, SearchSelectPernonnel.class);
		search(s, "zq");
		((ListView) s.findViewById(R.id.searchpersonnel_list)).getChildAt(0).findViewById(R.id.searchpersonnel_list_context_btn).performClick();
		// The button shows the card in a popup rather than a new screen, so the search screen
		// stays open.
		PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(card.isShowing());
		assertEquals("13800000005", ((TextView) card.getContentView().findViewById(R.id.p_mobilePhone)).getText().toString());
		assertFalse(s.isFinishing());
	}

	@Test
	public void aSearchWithoutMatchShowsTheEmptyText() throws Exception {
		TXLPersonActivity txl = contacts();
		click(txl, R.id.listview_searchedit);
		SearchSelectPernonnel s = next(txl, SearchSelectPernonnel.class);
		assertEquals(List.of(), search(s, "钱九"));
		assertEquals(View.VISIBLE, s.findViewById(R.id.searchpersonnel_nulltext).getVisibility());
		assertEquals("没有找到人员", text(s, R.id.searchpersonnel_nulltext));
		assertEquals(View.GONE, s.findViewById(R.id.searchpersonnel_list).getVisibility());
	}

	@Test
	public void lookupsByNameAndDepartmentGiveTheServersTextIds() throws Exception {
		login("zhangsan");
		DatabaseHelper h = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = h.getReadableDatabase();
		// A person in two departments yields one row per department: u4 comes first, and the
		// second row belongs to d3.
		List<PersonDao> byName = h.querypersonByName(db, "赵六");
		assertEquals(2, byName.size());
		assertEquals("u4", byName.get(0).getpID());
		assertEquals("d3", byName.get(1).getDepID());
		assertEquals("u1", h.querypersonPID(db, "张三"));
		assertEquals("u2", h.querypersonpID(db, "李四", "d1").get(0).getpID());
		BmksDao ks = h.queryBmks(db, "d1").get(0);
		assertEquals("k1", ks.getKsid());
		assertEquals("d1", ks.getParent_depid());
		// Only the departments that have sections, d1 and d4, in this order.
		assertEquals(List.of("d1", "d4"), h.queryBmksDepId(db));
		// querydeptID gives back the id it finds for d2, which is d2 itself.
		assertEquals("d2", h.querydeptID(db, "d2"));
	}

	@Test
	public void aDepartmentsGroupAndAGroupsDepartmentsAreLookedUp() throws Exception {
		login("zhangsan");
		DatabaseHelper h = new DatabaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = h.getReadableDatabase();
		assertEquals("局机关", h.queryGroupName(db, "财务科"));
		assertEquals("局机关", h.queryGroupNameByID(db, "d2"));
		// The group ids here are not numbers: the int lookups find none.
		assertEquals(0, h.queryGroupIDByDeptID(db, "d2"));
		assertEquals(List.of(), h.queryDepIdByGroupId(db, 0));
		// The text group id g1 works where the int lookup finds nothing; its second department is
		// d2.
		assertEquals("d2", h.queryDeptNameByGroupId(db, "g1").get(1).getDeptID());
	}
}
