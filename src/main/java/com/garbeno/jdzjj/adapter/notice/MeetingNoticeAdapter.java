/*
 * Binds meeting notices to list rows showing name and time, with a blank type field. The receive
 * flag picks the read state: 0 shows an unread icon, "未读" and bold text; 1 shows a read icon and
 * "已读"; any other value shows "未知" with no icon. The list is held by reference and can be swapped
 * or changed through the helper methods.
 */
package com.garbeno.jdzjj.adapter.notice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.MeetResult;

import java.util.List;

public class MeetingNoticeAdapter extends BaseAdapter {

	private List<MeetResult.Result> list; //数据
	private Context context;
	LayoutInflater inflater;
	
	public MeetingNoticeAdapter(Context context, List<MeetResult.Result> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
		
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Replacing the list triggers a redraw here, but addList and clearList change the held list in
	 * place and do not notify, so callers must call notifyDataSetChanged themselves.
	 */
	public void setList(List<MeetResult.Result> list){
	    this.list = list;
	    notifyDataSetChanged();
	}
	
	public void addList(List<MeetResult.Result> list){
	    this.list.addAll(list);
	}
	
	public void clearList(){
	    this.list.clear();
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
		// Each row is inflated fresh, so bold text set for an unread row never carries over into a
		// read row.
		convertView = inflater.inflate(R.layout.notice_item, null);
		
		TextView title = (TextView) convertView.findViewById(R.id.n_title);
		TextView time = (TextView) convertView.findViewById(R.id.n_time);
		TextView type = (TextView) convertView.findViewById(R.id.n_type);
		TextView isRead = (TextView) convertView.findViewById(R.id.n_flag);
		
		MeetResult.Result meetingNotice = list.get(position);
		title.setText(meetingNotice.getMeet_name());
		time.setText(meetingNotice.getMeet_time());
		type.setText("");
		//设置是否已读
		Drawable leftDrawable = null;
		if(meetingNotice.getIs_receive()==0){
			leftDrawable = context.getResources().getDrawable(R.drawable.doc_list_unread);
			isRead.setText("未读");
			title.getPaint().setFakeBoldText(true);
			time.getPaint().setFakeBoldText(true);
			type.getPaint().setFakeBoldText(true);
			isRead.getPaint().setFakeBoldText(true);
		}else if(meetingNotice.getIs_receive()==1){
			leftDrawable = context.getResources().getDrawable(R.drawable.doc_list_readed);
			isRead.setText("已读");
		}else{
			isRead.setText("未知");
		}
		title.setCompoundDrawablePadding(16);
		// A null drawable, as in the unknown case, leaves the title with no left icon.
		title.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
		
		return convertView;
	}

}
