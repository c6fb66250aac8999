/*
 * Binds a two-level tree, OneBean groups over their TwoBean departments, to an expandable list.
 * curGroup and curChild mark the current department, which gets a highlighted background. A tap on
 * a department makes it current, ticks it when tick is on, redraws the list and then reports the
 * tapped positions to the listener. Replacing the tree through notifyDataSetChanged(list) clears
 * the current mark, because the old positions no longer point at the same departments. tick is
 * read on each bind and each tap, so a subclass sets it in its constructor.
 */
package com.garbeno.jdzjj.person.select.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.person.select.bean.OneBean;
import com.garbeno.jdzjj.person.select.bean.TwoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups and their departments; a tapped department is marked as the current one and reported.
 */
public class OneTwoAdapter extends BaseExpandableListAdapter {
	private Context context;
	private OnTwoItemClickListener listener;
	private List<OneBean> data = new ArrayList<OneBean>();
	/**
	 * -1 in both means no department is current; both are positions in data, not ids.
	 */
	private int curGroup = -1, curChild = -1;
	/** Set by subclasses whose tapped departments stay ticked. */
	protected boolean tick;

	public interface OnTwoItemClickListener {
		void onClick(int groupPosition, int childPosition);
	}

	public OneTwoAdapter(Context context, OnTwoItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Replaces the whole tree; no department is current afterwards.
	 */
	public void notifyDataSetChanged(List<OneBean> list) {
		// The list is held as given, not copied, and a null list makes getGroupCount throw a
		// NullPointerException.
		data = list;
		curGroup = -1;
		curChild = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's getChildren() must be non-null, since size() is called on it.
		return data.get(groupPosition).getChildren().size();
	}

	@Override
	public OneBean getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public TwoBean getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which point at other items once the tree is replaced.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.select_group_title)).setText(getGroup(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.select_dept_item, parent, false);
		}
		final TwoBean bean = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.select_dept_title)).setText(bean.getTitle());
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.select_dept_check);
		// With tick false the box is hidden, but it is still set from bean.isChecked().
		cb.setVisibility(tick ? View.VISIBLE : View.GONE);
		cb.setChecked(bean.isChecked());
		// Example: after a tap on child 2 of group 0, curGroup is 0 and curChild is 2, so only
		// that row gets #DCEBFA; every other row is set back to transparent, which a recycled view
		// needs.
		boolean current = groupPosition == curGroup && childPosition == curChild;
		convertView.setBackgroundColor(current ? Color.parseColor("#DCEBFA") : Color.TRANSPARENT);
		// The listener is set on every bind, so a recycled row reports the department it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curGroup = groupPosition;
				curChild = childPosition;
				// This adapter only ever sets a tick, never clears one, so a department tapped
				// twice stays ticked.
				if (tick) {
					bean.setChecked(true);
				}
				// The current mark and the tick are updated before the listener runs, so the
				// listener can read the new state.
				notifyDataSetChanged();
				if (listener != null) {
					listener.onClick(groupPosition, childPosition);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
