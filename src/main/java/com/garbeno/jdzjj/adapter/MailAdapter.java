/*
 * Binds MailItem entries to rows showing the subject, a sender-and-time line, a read-state icon on
 * the left and an attachment icon on the right. setList replaces the list and refreshes the view.
 * addList appends without notifying, so callers must refresh after it.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.MailItem;

import java.util.List;

/**
 * 邮件适配器
 */
public class MailAdapter extends BaseAdapter {
    private static final String TAG = "MailAdapter";
    private List<MailItem> list;
    private Context context;
    LayoutInflater inflater;
    private ListView mListView;
    private int currentTab;

    public MailAdapter(Context context, List<MailItem> list, ListView listView,
                       int currentTab) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        mListView = listView;
        this.currentTab = currentTab;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 重写 GetItem
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 设置list
     *
     * @param list
     */
    public void setList(List<MailItem> list) {
        // The new list is kept by reference and notifyDataSetChanged redraws the rows.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 添加list
     *
     * @param list
     */
    public void addList(List<MailItem> list) {
        // Changes the adapter's current list in place and does not notify.
        this.list.addAll(list);
    }

    /**
     * 重写getItemId
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 重写getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //循环获取每个item
        View view = LayoutInflater.from(context).inflate(R.layout.mail_item,
                null);
        // 根据索引获取内容
        MailItem _me = (MailItem) getItem(position);
        // A null item produces a null row view instead of an inflated one.
        if (_me == null) {
            return null;
        }
        TextView _tv = (TextView) view.findViewById(R.id.main_document_text1);

        _tv.setText(_me.getTitle());
        ((TextView) view.findViewById(R.id.main_document_text2)).setText("发件人："
                + _me.getName() + "；发件时间：" + _me.getTime());
        // Type "0" selects the unread icon and "1" the read icon; any other value leaves no left
        // icon, and a null type throws NullPointerException at the first equals.
        Drawable leftDrawble = null;
        // 是否已读
        if (_me.getType().equals("0")) {
            leftDrawble = context.getResources().getDrawable(
                    R.drawable.doc_list_unread);
        }
        // 是否已读
        if (_me.getType().equals("1")) {
            leftDrawble = context.getResources().getDrawable(
                    R.drawable.doc_list_readed);

        }

        _tv.setCompoundDrawablePadding(8);
        // The attachment icon is drawn on the right for every row, whatever the item holds.
        _tv.setCompoundDrawablesWithIntrinsicBounds(leftDrawble, null, context.getResources().getDrawable(
                R.drawable.doc_list_attachment), null);

        return view;
    }

}
