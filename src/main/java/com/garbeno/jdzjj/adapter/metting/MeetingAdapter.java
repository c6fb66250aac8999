/*
 * Adapter over MeetingApprove bookings. Each row shows the room, the reason, a date-and-time line,
 * a name line from getName, and a state coloured by the flag. getName is the hook that subclasses
 * such as MeetingApproveAdapter override; here it returns an empty string.
 */
package com.garbeno.jdzjj.adapter.metting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.MeetingApprove;

import java.util.List;

/**
 * The user's room bookings: room, state, reason, and date with start and end time.
 */
public class MeetingAdapter extends BaseAdapter {
	/**
	 * These fields are protected so that subclasses can read the context and the booking list.
	 */
	protected Context context;
	protected List<MeetingApprove> list;

	public MeetingAdapter(Context context, List<MeetingApprove> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting, parent, false);
		}
		// The time line is built by string concatenation as "date start-end". A null part
		// therefore appears as the text "null".
		MeetingApprove m = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_room)).setText(m.getRoomname());
		((TextView) convertView.findViewById(R.id.tv_reason)).setText(m.getReason());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(m.getUsedate() + " "
				+ m.getStarttime() + "-" + m.getEndtime());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getName(m));
		// The flag is compared by calling equals on the constant. A null flag does not throw; it
		// falls through to the pending branch.
		TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
		// Flag codes: 0 pending, 1 agreed, 2 refused.
		if ("1".equals(m.getFlag())) {
			tv_state.setText("同意");
			tv_state.setTextColor(context.getResources().getColor(R.color.state_green));
		} else if ("2".equals(m.getFlag())) {
			tv_state.setText("不同意");
			tv_state.setTextColor(Color.RED);
		} else {
			tv_state.setText("待批准");
			tv_state.setTextColor(context.getResources().getColor(R.color.state_blue));
		}
		return convertView;
	}

	/** The second line's left text; my own bookings show none. */
	protected String getName(MeetingApprove m) {
		return "";
	}
}
