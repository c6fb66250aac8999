/*
 * Binds Leave records to rows showing reason, date and an approval status. Any state that is
 * non-null, non-empty and not the literal text "null" counts as approved and is shown green.
 * Anything else is shown blue as still under review.
 */
package com.garbeno.jdzjj.adapter.supplies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.Leave;

import java.util.List;

public class SuppliesAdapter extends BaseAdapter {
	private List<Leave> list;
	private Context context;
	LayoutInflater inflater;
	public SuppliesAdapter(Context context, List<Leave> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	/**
	 * Assigning a new list redraws at once, while addList appends to the current list without
	 * notifying.
	 */
	public void setList(List<Leave> list){
	    this.list = list;
	    notifyDataSetChanged();
	}
	
	public void addList(List<Leave> list){
	    this.list.addAll(list);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated on each call and convertView is ignored, so nothing from a previous
		// row carries over.
		View v = LayoutInflater.from(context).inflate(R.layout.item_leave, null);
		Leave l = (Leave) getItem(position);
		TextView tv_reason = (TextView) v.findViewById(R.id.tv_reason); 
		TextView tv_state = (TextView) v.findViewById(R.id.tv_state); 
		TextView tv_date = (TextView) v.findViewById(R.id.tv_date); 
		//审批状态
		if(l.getState()!=null&&!"".equals(l.getState())&&!"null".equals(l.getState())){
			tv_state.setTextColor(context.getResources().getColor(R.color.state_green));
			tv_state.setText("已审批");
		}else{
			tv_state.setTextColor(context.getResources().getColor(R.color.state_blue));
			tv_state.setText("审批中");
		}
		tv_reason.setText(l.getReason());
		tv_date.setText(l.getDate());
		
		return v;
	}

}
