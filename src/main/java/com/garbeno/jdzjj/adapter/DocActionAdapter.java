package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.DocActionDao;

import java.util.List;

/**
 * Lists a document's actions. A negative bllx marks a section heading row, not an action.
 */
public class DocActionAdapter extends BaseAdapter {

	private Context context;
	private List<DocActionDao> actionList;

	public DocActionAdapter(Context context, List<DocActionDao> actionList) {
		super();
		this.context = context;
		this.actionList = actionList;
	}

	@Override
	public int getCount() {
		return actionList.size();
	}

	@Override
	public Object getItem(int position) {
		return actionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DocActionDao _dad = actionList.get(position);

		View convertView2;

		// bllx must parse as an int, or NumberFormatException is thrown. "-1" and "-2" get heading
		// texts; other negative values keep the layout's text.
		if (Integer.parseInt(_dad.getBllx()) < 0) {

			convertView2 = LayoutInflater.from(context).inflate(
					R.layout.doc_action_item_tag, null);

			TextView tv9 = (TextView) convertView2
					.findViewById(R.id.doc_action_item_tag_text);

			if (_dad.getBllx().equals("-1"))
				tv9.setText("转办流程");
			if (_dad.getBllx().equals("-2"))
				tv9.setText("阅办流程");

			return convertView2;

		}

		convertView2 = LayoutInflater.from(context).inflate(
				R.layout.doc_action_item, null);

		TextView tv = (TextView) convertView2
				.findViewById(R.id.doc_action_item_blr);
		tv.setText(_dad.getBlr() + ":");

		TextView tv2 = (TextView) convertView2
				.findViewById(R.id.doc_action_item_blyj);
		// A null or empty blyj, or the literal text "null", is shown as unread in red.
		if (_dad.getBlyj() == null || _dad.getBlyj().length() == 0
				|| _dad.getBlyj().equals("null")) {
			tv2.setText("( 未阅 )");
			tv2.setTextColor(Color.argb(255, 200, 0, 0));
		} else
			tv2.setText(_dad.getBlyj());

		// Red is also applied when bldesc contains the in-progress marker at any index after 0.
		if (_dad.getBldesc().indexOf("进行中") > 0)
			tv2.setTextColor(Color.argb(255, 200, 0, 0));

		_dad.getYbtype().equals("true");

		String flag = _dad.getFlag();

		TextView tv4 = (TextView) convertView2
				.findViewById(R.id.doc_action_item_bldesc);
		tv4.setText(flag+ "；时间：" + _dad.getBldesc());

		TextView tv5 = (TextView) convertView2
				.findViewById(R.id.doc_action_item_zfdesc);
		tv5.setText("转办人：" + _dad.getZfr() + "  " + _dad.getZfdesc() + "  "
				+ _dad.getYbtypeName());

		return convertView2;
	}
}
