/*
 * Hosts the document-handling screen as a tab host with a pending tab and a handled tab. A third,
 * to-forward tab is added only when StaticParam.USER_ROLE equals "公文收发员". Each tab starts its own
 * activity with an empty Bundle. onCreate sets the layout and then calls initView, which sets up
 * the title bar and builds the tabs. The tabs are styled the same way as on the document detail
 * screen.
 */
package com.garbeno.jdzjj.activity.documentTab;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.activity.MainActivity;
import com.garbeno.jdzjj.adapter.DocumentAdapter;
import com.garbeno.jdzjj.bean.DocListItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocTabMainActivty extends TabActivity {
	private MainActivity mactivity;
	private Context mContext;
	private ImageButton top_text;
	private ImageButton back_btn;
	private TextView top_title;

	private JSONObject jsonResult;
	private TabHost tabHost;
	private String methodStr;
	private TextView listViewNullText;
	private List<DocListItem> dlist = new ArrayList<DocListItem>();
	private DocumentAdapter mAdapter;
	private Boolean sfy = false;
	private String titleStr = "";
	private int doc_source = 1;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_doc_tab);
		mactivity = new MainActivity();
		mContext = this;
		// initView looks up views in the layout and builds the tabs, so setContentView has to run
		// first.
		initView();
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		top_text = (ImageButton) findViewById(R.id.top_text);
		top_text.setVisibility(View.GONE);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("公文处理");
		initTabWidget();
	}

	private void initTabWidget() {
		tabHost = getTabHost();
		// The list activities receive no data here; the Bundle put on each Intent is empty.
		Intent intent = new Intent(DocTabMainActivty.this, DSDocTabActivity.class); // 待办
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		TabHost.TabSpec spec = tabHost.newTabSpec("0").setIndicator("待办公文", null).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(DocTabMainActivty.this, YBDocTabActivity.class); // 已办
		Bundle bundle1 = new Bundle();
		intent.putExtras(bundle1);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("1").setIndicator("已办公文", null).setContent(intent);
		tabHost.addTab(spec1);

		// USER_ROLE must be non-null, since equals is called on it. This check decides whether the
		// widget holds two or three tabs, and the styling loops below follow that count.
		if(StaticParam.USER_ROLE.equals("公文收发员")){
			intent = new Intent(DocTabMainActivty.this, DZDocTabActivity.class); // 待转
			Bundle bundle2 = new Bundle();
			intent.putExtras(bundle2);
			TabHost.TabSpec spec2 = tabHost.newTabSpec("2").setIndicator("待转公文", null).setContent(intent);
			tabHost.addTab(spec2);
		}
		

		// Sizes and restyles as many tabs as were actually added, two or three.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) { // 调整tab高度、文字样式并隐藏图标
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = DensityUtil.dip2px(mContext, 35);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			ImageView icon = (ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.icon);
			icon.setVisibility(View.GONE);
		}

		/* tab切换时，改变tab的背景样式 */
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View view = tabHost.getTabWidget().getChildAt(i);
					view.setBackgroundDrawable(DocTabMainActivty.this.getResources().getDrawable(R.drawable.oa_selector_tab_background2));
				}
			}
		});
		// Tab 0, the pending list, is shown first.
		tabHost.setCurrentTabByTag("0");
		// The first tab starts highlighted and any others start plain, until the listener above
		// first fires.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			if (i == 0) {
				View view = tabHost.getTabWidget().getChildAt(i);
				view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_selected_bg));
			} else {
				View view = tabHost.getTabWidget().getChildAt(i);
				view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tab_widget_background));
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
