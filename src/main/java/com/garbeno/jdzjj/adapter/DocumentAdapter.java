/*
 * Binds DocListItem entries to rows showing a title, a content line and an attachment icon that is
 * visible only when the item reports files. setList replaces the list and refreshes the view.
 * addList, clearList and removeItem change the list in place without notifying, so callers must
 * call notifyDataSetChanged themselves.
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
import com.garbeno.jdzjj.bean.DocListItem;

import java.util.List;

/**
 * 收发文适配器
 */
public class DocumentAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<DocListItem> list;

    public DocumentAdapter(Context context, List<DocListItem> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * 设置list
     *
     * @param list
     */
    public void setList(List<DocListItem> list) {
        // The new list is kept by reference and notifyDataSetChanged redraws the rows.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 添加list
     *
     * @param list
     */
    public void addList(List<DocListItem> list) {
        // Appends to the list held by the adapter, which is also the caller's list if it came from
        // the constructor or setList.
        this.list.addAll(list);
    }

    /**
     * 清空list
     */
    public void clearList() {
        list.clear();
    }

    /**
     * 获得list
     *
     * @return
     */
    public List<DocListItem> getList() {
        return list;
    }

    public void removeItem(int position) {
        // Guards only against an empty list; a position outside the range of a non-empty list
        // still throws IndexOutOfBoundsException.
        if (list.size() > 0)
            list.remove(position);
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
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses recycled rows but looks up the child views again on every call.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.doc_list_item, null);
        }

        TextView tv_name = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_con = (TextView) view.findViewById(R.id.main_document_text2);
        ImageView file = (ImageView) view.findViewById(R.id.file);

        tv_name.setText(list.get(position).getTitle());
        tv_con.setText(list.get(position).getContent());
        // Visibility is set in both branches because a recycled row may still carry the previous
        // item's state; any count of zero or below hides the icon.
        if (list.get(position).getHave_file() > 0)
            file.setVisibility(View.VISIBLE);
        else
            file.setVisibility(View.GONE);
        return view;
    }

    public final class ListItemView {// 自定义控件集合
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
