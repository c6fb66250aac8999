/*
 * Shows daily log entries, each with morning and afternoon text and a month/day label taken from
 * add_time. Rows are recycled, and a ListItemView holder stored in each row's tag caches its three
 * TextViews, so the lookups happen only when a row is first inflated.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.LogList;

import java.util.List;

public class LogListAdapter extends BaseAdapter {
    private static final String TAG = "DocAdapter";
    private List<LogList> list;
    private Context context;
    LayoutInflater inflater;
    private ListView mListView;
    private String currentTabTag;

    public LogListAdapter(Context context, List<LogList> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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

        ListItemView listItemView = null;
        // The holder is built only for a newly inflated row; recycled rows return it from their
        // tag.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = inflater.inflate(R.layout.item_loglist, null);
            listItemView.ac = (TextView) convertView
                    .findViewById(R.id.amcontent);
            listItemView.pc = (TextView) convertView
                    .findViewById(R.id.pmcontent);
            listItemView.time = (TextView) convertView
                    .findViewById(R.id.log_time);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        String ac = list.get(position).getAm_content();
        String pc = list.get(position).getPm_content();
        // Empty or null text is cleared explicitly so a recycled row does not keep the previous
        // entry's text. Non-empty text is trimmed and then indented with six spaces.
        if (!TextUtils.isEmpty(ac))
            listItemView.ac.setText("      " + ac.trim());
        else
            listItemView.ac.setText("");
        if (!TextUtils.isEmpty(pc))
            listItemView.pc.setText("      " + pc.trim());
        else
            listItemView.pc.setText("");

        // Splits add_time on hyphens and uses parts 1 and 2. For "YYYY-MM-DD hh:mm" the label
        // becomes "MM月DD hh:mm日", because part 2 keeps everything after the day. A value with
        // fewer than two hyphens throws ArrayIndexOutOfBoundsException.
        String[] temp_time = list.get(position).getAdd_time().split("-");
        listItemView.time.setText(temp_time[1] + "月" + temp_time[2] + "日");

        return convertView;
    }

    public final class ListItemView { // 自定义控件集合
        public TextView ac; // content
        public TextView pc;
        public TextView time;
    }

}
