/*
 * Adapter over LeaveInfoApprove records that fills each row with the approver's name, a state, the
 * opinion and the time. The state comes from status_name when it has text; otherwise it is derived
 * from examine_status. LeaveAdapter.setState then picks the state's colour.
 */
package com.garbeno.jdzjj.adapter.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.LeaveInfoApprove;

import java.util.List;

/**
 * Approval records of one request: approver, state, opinion and time, in the order given.
 */
public class LeaveInfoApproveAdapter extends BaseAdapter {
	private Context context;
	private List<LeaveInfoApprove> list;

	public LeaveInfoApproveAdapter(Context context, List<LeaveInfoApprove> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leave_examine, parent, false);
		}
		LeaveInfoApprove a = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(a.getUser_name());
		String state = a.getStatus_name();
		// Only reached when status_name is empty. For example, examine_status 3 gives 已驳回, which
		// setState shows in red. Any value other than 2 or 3 gives the pending label.
		if (state == null || "".equals(state)) {
			// Examine status codes: 1 pending, 2 agreed, 3 refused.
			state = a.getExamine_status() == 2 ? "已通过" : a.getExamine_status() == 3 ? "已驳回" : "审批中";
		}
		LeaveAdapter.setState(context, (TextView) convertView.findViewById(R.id.tv_state), state);
		// A null opinion or the text "null" shows as an empty string. The time below follows the
		// same rule.
		String content = a.getExamine_content();
		((TextView) convertView.findViewById(R.id.tv_content)).setText(content == null || "null".equals(content) ? "" : content);
		String time = a.getExamine_time();
		((TextView) convertView.findViewById(R.id.tv_time)).setText(time == null || "null".equals(time) ? "" : time);
		return convertView;
	}
}
