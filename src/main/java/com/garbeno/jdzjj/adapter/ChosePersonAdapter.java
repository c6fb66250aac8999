package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.ChoseItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows with a tick box over ChoseItem; the ticks live in a position -> checked map that the
 * picker screens read and write. A row missing from the map reads as unticked and is added when
 * shown.
 */
public class ChosePersonAdapter extends BaseAdapter {
	private Context context;
	private List<ChoseItem> list;
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>() {
		@Override
		public Boolean get(Object key) {
			Boolean b = super.get(key);
			return b == null ? Boolean.FALSE : b;
		}
	};

	public ChosePersonAdapter(Context context, List<ChoseItem> list) {
		this.context = context;
		this.list = list;
		configCheckMap(false);
	}

	/** Ticks (true) or unticks every row. */
	public void configCheckMap(boolean checked) {
		for (int i = 0; i < list.size(); i++) {
			isCheckMap.put(i, checked);
		}
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chose_person_item, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.chose_title);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.chose_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(list.get(position).getTitle());
		if (!isCheckMap.containsKey(position)) {
			isCheckMap.put(position, false);
		}
		// The old listener is dropped first, so showing a recycled row does not write its tick.
		holder.cbCheck.setOnCheckedChangeListener(null);
		holder.cbCheck.setChecked(isCheckMap.get(position));
		holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isCheckMap.put(position, isChecked);
			}
		});
		return convertView;
	}

	/** Row views; the screens toggle cbCheck on a row tap. */
	public static class ViewHolder {
		public TextView tvTitle;
		public CheckBox cbCheck;
	}
}
