/*
 * Shows home-screen channel entries in a list. Each row has the channel name, an icon chosen by
 * that name and an unread badge. The adapter keeps the caller's list by reference. setList
 * replaces it and refreshes, while addList, clearList and removeItem edit it in place without
 * notifying, and getList hands the same list back out.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.ChannelItem;

import java.util.List;

/**
 * 首页专栏适配器
 */
public class ColumnListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private Context context;
	private List<ChannelItem> list;
	/**
	 * Holds only the badge made for the most recently bound row, since each getView call replaces
	 * it.
	 */
	private BadgeView bv;

	public ColumnListAdapter(Context context, List<ChannelItem> list) {
		super();
		this.context = context;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public void setList(List<ChannelItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<ChannelItem> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		this.list.clear();
	}

	public List<ChannelItem> getList() {
		return this.list;
	}

	/**
	 * id is a list index. The size check only guards an empty list, so an index past the end still
	 * throws IndexOutOfBoundsException.
	 */
	public void removeItem(int id) {
		if (list.size() > 0)
			this.list.remove(id);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		View vi = layoutInflater.inflate(R.layout.column_list_item, null);

		TextView tv_ud = (TextView) vi.findViewById(R.id.tv_ud);
		ImageView iv_icon = (ImageView) vi.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) vi.findViewById(R.id.c_name);

		// A new BadgeView is attached to tv_ud for each row. A null, empty or "0" unread count
		// hides it, and any other text is shown as the badge.
		bv = new BadgeView(context, tv_ud);
		String unread = list.get(position).getUnread();

		if (unread == null || unread.equals("0") || unread.equals("")
				|| unread.length() == 0) {
			bv.hide();
		} else {
			bv.setText(unread);
			bv.setBadgePosition(5);
			bv.show();
		}

		String name = list.get(position).getName();

		tv_name.setText(name);

		// Icons are matched by exact channel name. A name not listed keeps the layout's own icon
		// background, and a null name throws NullPointerException.
		if (name.equals("公文处理"))
			iv_icon.setBackgroundResource(R.drawable.gwcl);
		else if (name.equals("通知公告"))
			iv_icon.setBackgroundResource(R.drawable.tzgg);
		else if (name.equals("公文查询"))
			iv_icon.setBackgroundResource(R.drawable.gwcx);
		else if (name.equals("通讯录"))
			iv_icon.setBackgroundResource(R.drawable.txl);
		else if (name.equals("政务邮件"))
			iv_icon.setBackgroundResource(R.drawable.zwyj);
		else if (name.equals("内部短信"))
			iv_icon.setBackgroundResource(R.drawable.nbjl);
		else if (name.equals("期刊"))
			iv_icon.setBackgroundResource(R.drawable.gwcl);
		else if (name.equals("个人日程"))
			iv_icon.setBackgroundResource(R.drawable.grrc);
		else if (name.equals("政务期刊"))
			iv_icon.setBackgroundResource(R.drawable.jtqk);
		else if (name.equals("公文收藏"))
			iv_icon.setBackgroundResource(R.drawable.d_save);

		return vi;
	}

	/**
	 * Holds two text views with getters and setters. setcName writes the same aName field as
	 * setaName.
	 */
	public final class ListItemView {
		public TextView aName;
		public TextView aAddress;

		public TextView getaAddress() {
			return aAddress;
		}

		public void setaAddress(TextView aAddress) {
			this.aAddress = aAddress;
		}

		public void setaName(TextView aName) {
			this.aName = aName;
		}

		public TextView getaName() {
			return aName;
		}

		public void setcName(TextView cName) {
			this.aName = cName;
		}
	}
}
