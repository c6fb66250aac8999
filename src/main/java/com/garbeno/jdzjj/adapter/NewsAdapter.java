/*
 * Binds News entries to rows showing title, creation time, department and user name, inflating a
 * fresh row for each position. setList replaces the list and refreshes the view; addList and
 * clearList change it in place and leave the refresh to the caller.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.News;

import java.util.List;

/**
 * 新闻适配器
 */
public class NewsAdapter extends BaseAdapter {
    private List<News> list;
    private Context context;
    LayoutInflater inflater;

    public NewsAdapter(Context context, List<News> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setList(List<News> list) {
        this.list = list;
        // Refreshes at once; the other list mutators below do not.
        notifyDataSetChanged();
    }

    /**
     * 添加list
     *
     * @param list
     */
    public void addList(List<News> list) {
        this.list.addAll(list);
    }

    /**
     * 清空list
     */
    public void clearList() {
        list.clear();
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
        // convertView is ignored, so every call inflates a new row.
        View item = inflater.inflate(R.layout.news_item, null);

        TextView n_title = (TextView) item.findViewById(R.id.n_title);
        TextView n_time = (TextView) item.findViewById(R.id.n_time);
        TextView n_type = (TextView) item.findViewById(R.id.n_type);
        TextView n_flag = (TextView) item.findViewById(R.id.n_flag);

        News news = list.get(position);
        n_title.setText(news.getTitle());
        n_time.setText(news.getCreatetime());
        // The department goes into the n_type view and the user name into n_flag.
        n_type.setText(news.getDepartname());
        n_flag.setText(news.getUsername());

        return item;
    }

}
