/*
 * Builds the flow tab's list from the YblcDao that StaticParam.YBLCDAO holds when the screen
 * opens, so that field must be set before this activity starts. Reading records come first under a
 * "-2" heading row, then transfer records under a "-1" heading row, and each record becomes a "0"
 * row through row(). A section is left out whole when its list is null or empty, and the empty
 * text shows only when both sections are left out.
 */
package com.garbeno.jdzjj.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.adapter.DocActionAdapter;
import com.garbeno.jdzjj.bean.DocActionDao;
import com.garbeno.jdzjj.bean.YbDao;
import com.garbeno.jdzjj.bean.YblcDao;
import com.garbeno.jdzjj.bean.ZbDao;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

/** Flow tab of a document: its reading and transfer records (who, what, when) from StaticParam.YBLCDAO. */
public class DocFlowFragment extends Activity {
	private List<DocActionDao> actionList = new ArrayList<DocActionDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.tab_list);
		// Read once here, so a later change of YBLCDAO does not refresh the list already shown.
		YblcDao yDao = StaticParam.YBLCDAO;
		if (yDao != null && yDao.getYbDao() != null && !yDao.getYbDao().isEmpty()) {
			// DocActionAdapter shows a heading for bllx "-2" (reading) and "-1" (transfer).
			actionList.add(row("-2", "", "", "", "", "", "", "", ""));
			for (YbDao d : yDao.getYbDao()) {
				actionList.add(row("0", d.getBlruserName(), d.getBlresult(), d.getBltime(), d.getYbtype(),
						d.getActionlxName(), d.getZfrName(), d.getZftime(), d.getYbtypeName()));
			}
		}
		// ZbDao extends YbDao, so the same getters fill the transfer rows; a null yDao skips both
		// sections.
		if (yDao != null && yDao.getZbDao() != null && !yDao.getZbDao().isEmpty()) {
			actionList.add(row("-1", "", "", "", "", "", "", "", ""));
			for (ZbDao d : yDao.getZbDao()) {
				actionList.add(row("0", d.getBlruserName(), d.getBlresult(), d.getBltime(), d.getYbtype(),
						d.getActionlxName(), d.getZfrName(), d.getZftime(), d.getYbtypeName()));
			}
		}
		((ListView) findViewById(R.id.lv_tab)).setAdapter(new DocActionAdapter(this, actionList));
		if (actionList.isEmpty()) {
			TextView empty = (TextView) findViewById(R.id.tv_empty);
			empty.setText("暂无办理流程");
			empty.setVisibility(View.VISIBLE);
		}
	}

	private DocActionDao row(String bllx, String blr, String blyj, String time, String ybtype, String what,
			String zfr, String zftime, String ybtypeName) {
		DocActionDao a = new DocActionDao();
		a.setBllx(bllx);
		a.setBlr(blr);
		a.setBlyj(blyj);
		// Only the time and ybtype are turned from null into ""; the other values reach
		// DocActionDao as given, null included.
		a.setBldesc(time == null ? "" : time);
		a.setYbtype(ybtype == null ? "" : ybtype);
		a.setFlag(what);
		a.setZfr(zfr);
		a.setZfdesc(zftime);
		a.setYbtypeName(ybtypeName);
		return a;
	}
}
