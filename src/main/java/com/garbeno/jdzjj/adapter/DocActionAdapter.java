/*
 * Lists the steps of a document's handling flow, one row per DocActionDao. Entries whose bllx
 * parses to a negative number become section headers. All others become detail rows showing
 * handler, opinion, status description and transfer details.
 */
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

		View view;

		// bllx must parse as an integer, or parseInt throws NumberFormatException. "-1" labels the
		// transfer-handling section and "-2" the read-handling section, while any other negative
		// value keeps the header layout's own text.
		if (Integer.parseInt(_dad.getBllx()) < 0) {

			view = LayoutInflater.from(context).inflate(
					R.layout.doc_action_item_tag, null);

			TextView tvTag = (TextView) view
					.findViewById(R.id.doc_action_item_tag_text);

			if (_dad.getBllx().equals("-1"))
				tvTag.setText("转办流程");
			if (_dad.getBllx().equals("-2"))
				tvTag.setText("阅办流程");

			return view;

		}

		view = LayoutInflater.from(context).inflate(
				R.layout.doc_action_item, null);

		TextView tvHandler = (TextView) view
				.findViewById(R.id.doc_action_item_blr);
		tvHandler.setText(_dad.getBlr() + ":");

		TextView tvOpinion = (TextView) view
				.findViewById(R.id.doc_action_item_blyj);
		// A null, empty or literal "null" opinion is replaced by a red unread marker.
		if (_dad.getBlyj() == null || _dad.getBlyj().length() == 0
				|| _dad.getBlyj().equals("null")) {
			tvOpinion.setText("( 未阅 )");
			tvOpinion.setTextColor(Color.argb(255, 200, 0, 0));
		} else
			tvOpinion.setText(_dad.getBlyj());

		// Also colours the opinion red when bldesc contains 进行中. The test is > 0, so the match
		// must start after the first character.
		if (_dad.getBldesc().indexOf("进行中") > 0)
			tvOpinion.setTextColor(Color.argb(255, 200, 0, 0));

		_dad.getYbtype().equals("true");

		String flag = _dad.getFlag();

		TextView tvDesc = (TextView) view
				.findViewById(R.id.doc_action_item_bldesc);
		// Joins the flag, a time label and bldesc; for example, flag "A" and bldesc "B" give
		// "A；时间：B".
		tvDesc.setText(flag+ "；时间：" + _dad.getBldesc());

		TextView tvTransfer = (TextView) view
				.findViewById(R.id.doc_action_item_zfdesc);
		// String concatenation prints any null field here as the text "null".
		tvTransfer.setText("转办人：" + _dad.getZfr() + "  " + _dad.getZfdesc() + "  "
				+ _dad.getYbtypeName());

		return view;
	}
}
