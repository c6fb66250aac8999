package com.garbeno.jdzjj.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.DocAttachAdapter;
import com.garbeno.jdzjj.bean.DocAttachmentDao;
import com.garbeno.jdzjj.common.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/** Attachment tab of a document or mail: the "ret" attachments; DocAttachAdapter downloads and opens one. */
public class DocAttachFragment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.tab_list);
		List<DocAttachmentDao> list = (ArrayList<DocAttachmentDao>) getIntent().getSerializableExtra("ret");
		if (list == null) {
			// Opened from the download notification, which carries no list.
			list = new ArrayList<DocAttachmentDao>();
		}
		((ListView) findViewById(R.id.lv_tab)).setAdapter(new DocAttachAdapter(this, list));
		if (list.isEmpty()) {
			TextView empty = (TextView) findViewById(R.id.tv_empty);
			empty.setText("暂无附件");
			empty.setVisibility(View.VISIBLE);
		}
	}
}
