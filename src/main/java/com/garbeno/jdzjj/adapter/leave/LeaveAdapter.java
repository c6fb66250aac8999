/*
 * Adapter over Leave requests that fills each row with the reason, one date and a coloured state.
 * The static setState helper chooses the state's text and colour. LeaveInfoApproveAdapter in the
 * same package also calls setState, so a change to its rules changes both lists.
 */
package com.garbeno.jdzjj.adapter.leave;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.Leave;

import java.util.List;

/**
 * The user's own requests: reason, state as the server names it, and the date of use (or, when
 * the request has none, the time it was made).
 */
public class LeaveAdapter extends BaseAdapter {
	private Context context;
	private List<Leave> list;

	public LeaveAdapter(Context context, List<Leave> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leave, parent, false);
		}
		Leave l = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_reason)).setText(l.getReason());
		// A null or empty date falls back to the creation time. For example, a request whose date
		// is "" shows its createtime instead.
		String date = l.getDate() != null && !"".equals(l.getDate()) ? l.getDate() : l.getCreatetime();
		((TextView) convertView.findViewById(R.id.tv_date)).setText(date);
		TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		setState(context, tv_state, l.getState());
		return convertView;
	}

	/**
	 * Shows a state name: blue while pending (or unknown), red when refused, green otherwise.
	 */
	static void setState(Context context, TextView tv, String state) {
		// A state that is null, empty or the literal text "null" is treated as having no state and
		// is shown with the pending label in blue.
		if (state == null || "".equals(state) || "null".equals(state)) {
			tv.setText("审批中");
			tv.setTextColor(context.getResources().getColor(R.color.state_blue));
		} else if (state.contains("驳回") || state.contains("不同意") || state.contains("拒绝")) {
			tv.setText(state);
			tv.setTextColor(Color.RED);
		} else if (state.contains("中") || state.contains("待")) {
			// This branch is reached only when no refusal word matched. A state that contains both
			// 驳回 and 中 is therefore red, not blue.
			tv.setText(state);
			tv.setTextColor(context.getResources().getColor(R.color.state_blue));
		} else {
			// Every other non-empty state, including approved ones, is shown in green.
			tv.setText(state);
			tv.setTextColor(context.getResources().getColor(R.color.state_green));
		}
	}
}
