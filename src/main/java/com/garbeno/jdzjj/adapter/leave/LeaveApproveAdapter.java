package com.garbeno.jdzjj.adapter.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.LeaveApprove;

import java.util.List;

/**
 * Requests in an approver's list: reason, applicant, type (or department), and the date of use or
 * the time the request was made.
 */
public class LeaveApproveAdapter extends BaseAdapter {
	private Context context;
	private List<LeaveApprove> list;

	public LeaveApproveAdapter(Context context, List<LeaveApprove> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_approve, parent, false);
		}
		LeaveApprove l = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_reason)).setText(l.getReason());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(l.getName());
		// Some modules put the applicant's name in type as well; it is not shown twice.
		String type = l.getType() == null || l.getType().equals(l.getName()) ? "" : l.getType();
		((TextView) convertView.findViewById(R.id.tv_type)).setText(type);
		String date = l.getDate() != null && !"".equals(l.getDate()) ? l.getDate() : l.getCreatetime();
		((TextView) convertView.findViewById(R.id.tv_date)).setText(date);
		return convertView;
	}
}
