/*
 * Adapter over a list of BookItem pages. Each row shows the page label and an image that the
 * shared ImageLoader fetches by URL into a reused view.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.BookItem;
import com.garbeno.jdzjj.third.imageload.ImageLoader;
import com.garbeno.jdzjj.third.imageload.ImageLoader.Type;

import java.util.List;

/**
 * Pages of a periodical: the page image loaded from its URL, with the page number below.
 */
public class TravelAdapter extends BaseAdapter {
	private Context context;
	private List<BookItem> list;
	private ImageLoader imageLoader;

	public TravelAdapter(Context context, List<BookItem> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance(3, Type.LIFO);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.travel_page_item, parent, false);
		}
		BookItem item = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.page_image);
		((TextView) convertView.findViewById(R.id.page_number)).setText(item.getPage());
		// The placeholder is set first, so a reused view does not show the previous page's picture
		// while the new one loads.
		iv.setImageResource(R.drawable.pictures_no);
		// An item with no image path keeps the placeholder and starts no load.
		if (item.getImgPath() != null) {
			imageLoader.loadImage(item.getImgPath(), iv, true);
		}
		return convertView;
	}
}
