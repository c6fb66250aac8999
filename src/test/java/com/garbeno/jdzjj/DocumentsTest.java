package com.garbeno.jdzjj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.garbeno.jdzjj.activity.documentTab.DSDocTabActivity;
import com.garbeno.jdzjj.activity.documentTab.DocTabMainActivty;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Documents: the lists, opening one, its flow and attachments, the favourite star. */
public class DocumentsTest extends AppTest {
	@Test
	public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		login("zhangsan");
		DocTabMainActivty tabs = Robolectric.buildActivity(DocTabMainActivty.class).setup().get();
		android.content.Intent i = shadowOf(tabs.getTabHost()).getSpecByTag("0") == null ? null : org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(shadowOf(tabs.getTabHost()).getSpecByTag("0")).getContentAsIntent();
		Activity ds = Robolectric.buildActivity(DSDocTabActivity.class, i).setup().get();
		System.out.println("DS=" + ds);
		ListView lv = (ListView) ds.findViewById(R.id.listView_doc);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
		System.out.println("COUNT=" + lv.getAdapter().getCount());
	}
}
