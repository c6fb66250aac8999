/*
 * Feeds attendance records to an Android list view, one row per record showing its date, sign-in
 * kind and time. The adapter keeps the caller's list by reference. setList swaps in a new list and
 * refreshes the view, while addList and clearList change the held list in place without notifying,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.AttendHistory;

import java.util.List;

public class AttendHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<AttendHistory> list;
	LayoutInflater inflater;

	public AttendHistoryAdapter(Context context, List<AttendHistory> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public void setList(List<AttendHistory> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<AttendHistory> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		this.list.clear();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new attend_item row on each call and fills its three text views from the record
	 * at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.attend_item, null);
		TextView date = (TextView) convertView.findViewById(R.id.tv_1);
		TextView type = (TextView) convertView.findViewById(R.id.tv_2);
		TextView time = (TextView) convertView.findViewById(R.id.tv_3);
		AttendHistory record = list.get(position);
		date.setText(record.getAttenddate());
		// Type "0" shows the morning sign-in label and "1" the afternoon one. Any other value
		// leaves the middle column with the layout's own text, and a null type throws
		// NullPointerException.
		if (record.getType().equals("0"))
			type.setText("上午签到");
		else if (record.getType().equals("1"))
			type.setText("下午签到");
		time.setText(record.getAttendtime());
		return convertView;
	}
}
