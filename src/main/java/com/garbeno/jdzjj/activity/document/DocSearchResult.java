/*
 * Shows the result screen of a document search. The search criteria arrive as intent extras, and
 * the list is bound to docEntityList through a DocumentAdapter. Tapping a row opens
 * DocumentInfoActivity for the entry at that position. When the list is set up, a full-window
 * black panel carrying the no-results tip text is laid over the content.
 */
package com.garbeno.jdzjj.activity.document;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.DocumentAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文搜索结果
 */

public class DocSearchResult extends Activity{
	/**
	 * Points at the most recently created instance; set in onCreate.
	 */
	public static DocSearchResult instance = null;
	private Context _context;
	ListView listView;
	LinearLayout mLoadLayout;

	private DocumentAdapter mListViewAdapter;
	List<DocListItem> docEntityList = new ArrayList<DocListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		instance = this;
		_context = this;
		// Assumes the launching intent carries extras; getExtras returns null otherwise and the
		// getString calls would throw.
		Bundle extras = getIntent().getExtras();
		no = extras.getString("no");
		title = extras.getString("title");
		pubDateStart = extras.getString("pubDateStart");
		pubDateEnd = extras.getString("pubDateEnd");
		pubDept = extras.getString("pubDept");
		// getInt falls back to 0 when the key is absent.
		docYfYs = extras.getInt("docYfYs");

		// Requested before setContentView, which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_search_list);
		listView = (ListView) findViewById(R.id.lv_notice);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		initListView();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The extras docuID and hasAttach both take the item's id and dbType takes its
				// time. All are read by position from docEntityList, so the list must stay in the
				// order the adapter shows.
				Intent intent = new Intent();
				intent.setClass(DocSearchResult.this, DocumentInfoActivity.class);
				intent.putExtra("docuID", docEntityList.get(position).getId());
				intent.putExtra("dbType", docEntityList.get(position).getTime());
				intent.putExtra("hasAttach",docEntityList.get(position).getId());
				startActivity(intent);

			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.top_title);
		titleTextView.setText("公文搜索结果");
		ImageButton back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListView() {
		// The adapter is given docEntityList, the same list the click handler reads by position.
		mListViewAdapter = new DocumentAdapter(_context,docEntityList);
		listView.setAdapter(mListViewAdapter);
		initListviewTips("未搜索到符合查询条件的公文信息");
	}

	private void initListviewTips(String tips) {
		int w = LinearLayout.LayoutParams.FILL_PARENT;
		int h = LinearLayout.LayoutParams.FILL_PARENT;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		mLoadLayout = new LinearLayout(DocSearchResult.this);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.setBackgroundColor(Color.BLACK);
		TextView mTxTv = new TextView(this);
		mTxTv.setText(tips);
		mTxTv.setTextColor(Color.WHITE);
		mTxTv.setTextSize(16);
		mTxTv.setGravity(Gravity.CENTER);
		mLoadLayout.addView(mTxTv, lp);
		// addContentView stacks the panel over the existing layout instead of replacing it. With
		// FILL_PARENT in both directions, the panel spans the whole window.
		addContentView(mLoadLayout, lp); // 添加到当前窗口中
	}

	/**
	 * Search criteria copied from the intent extras in onCreate.
	 */
	String no;
	String title;
	String pubDateStart;
	String pubDateEnd;
	private int docYfYs;
	String pubDept;
	private ProgressDialog progressDialog = null;

}
