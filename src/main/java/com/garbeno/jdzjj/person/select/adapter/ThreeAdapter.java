/*
 * Lists the persons handed in by notifyDataSetChanged(list, groupPosition, childPosition). Each
 * row's tick lives in its ThreeBean, not in the view, so a tick survives scrolling and the
 * caller's list sees it. A row tap flips the bean, mirrors it on the CheckBox and passes the
 * position and the new state to the listener.
 */
package com.garbeno.jdzjj.person.select.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.person.select.bean.ThreeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Persons of one department with tick boxes; a tap flips the tick and reports the new state.
 */
public class ThreeAdapter extends BaseAdapter {
	private Context context;
	private OnItemClickListener listener;
	private List<ThreeBean> data = new ArrayList<ThreeBean>();

	public interface OnItemClickListener {
		void onClick(int position, boolean isChecked);
	}

	public ThreeAdapter(Context context, OnItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Shows list, the persons of the department at (groupPosition, childPosition) of the tree.
	 */
	public void notifyDataSetChanged(List<ThreeBean> list, int groupPosition, int childPosition) {
		// groupPosition and childPosition are not kept; the list replaces the old one as given,
		// and a null list makes getCount throw.
		data = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ThreeBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_person_item, parent, false);
		}
		final ThreeBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.select_person_title)).setText(bean.getTitle());
		final CheckBox cb = (CheckBox) convertView.findViewById(R.id.select_person_check);
		// Set from the bean on every bind, since a recycled view may still carry another person's
		// tick.
		cb.setChecked(bean.isChecked());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean is flipped first and the box copies it, so the two agree; for example,
				// an unticked row that is tapped becomes true and the listener gets (position,
				// true).
				bean.setChecked(!bean.isChecked());
				cb.setChecked(bean.isChecked());
				if (listener != null) {
					listener.onClick(position, bean.isChecked());
				}
			}
		});
		return convertView;
	}
}
