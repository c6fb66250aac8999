/*
 * Moves channels between two lists kept in static fields of StaticParam: the user's channels and
 * the other channels, each shown in its own ListView. A tap on a row removes that channel from its
 * list by position and adds it to the end of the other list. Both lists are then saved to
 * preferences and both views get new adapters. The move changes the static lists in place, so any
 * code that reads StaticParam sees the new order at once.
 */
package com.garbeno.jdzjj.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.ChannelItem;
import com.garbeno.jdzjj.common.ExitApplication;
import com.garbeno.jdzjj.common.StaticParam;
import com.garbeno.jdzjj.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/** Channel editor: a tap moves a channel between the user's channels and the others; each move is saved. */
public class ChannelActivity extends Activity {
	private ListView lv_user, lv_other;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_channel);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		lv_user = (ListView) findViewById(R.id.lv_user);
		lv_other = (ListView) findViewById(R.id.lv_other);
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				move(StaticParam.USERCHANNElLIST, StaticParam.OTHERCHANNElLIST, position);
			}
		});
		lv_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				move(StaticParam.OTHERCHANNElLIST, StaticParam.USERCHANNElLIST, position);
			}
		});
		show();
	}

	private void move(List<ChannelItem> from, List<ChannelItem> to, int position) {
		// The tapped position indexes the backing list directly. This holds because show() builds
		// each adapter from the same list in the same order.
		to.add(from.remove(position));
		// Both lists are saved on every move, because every move changes both of them.
		PreferenceUtils.saveColumn(this, StaticParam.USERCHANNElLIST);
		PreferenceUtils.saveOtherColmn(this, StaticParam.OTHERCHANNElLIST);
		show();
	}

	private void show() {
		// New adapters are built each time because names() copies the names into fresh lists, and
		// those copies would not follow later changes to the channel lists.
		lv_user.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names(StaticParam.USERCHANNElLIST)));
		lv_other.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names(StaticParam.OTHERCHANNElLIST)));
	}

	private List<String> names(List<ChannelItem> list) {
		List<String> names = new ArrayList<String>();
		for (ChannelItem ci : list) {
			names.add(ci.getName());
		}
		return names;
	}
}
