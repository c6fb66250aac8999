/*
 * Binds NoticeItem entries to rows showing a title, a ten-character date, a category label mapped
 * from a type code and a read-state label and icon. Unread notices are shown in bold across the
 * whole row. A fresh row is inflated for each position. setList refreshes the view, while addList
 * and clearList leave the refresh to the caller.
 */
package com.garbeno.jdzjj.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.jdzjj.R;
import com.garbeno.jdzjj.bean.NoticeItem;

import java.util.List;

/**
 * 通知适配器
 */
public class NoticeAdapter extends BaseAdapter {
    private List<NoticeItem> list;
    private Context context;
    LayoutInflater inflater;

    public NoticeAdapter(Context context, List<NoticeItem> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setList(List<NoticeItem> list) {
        this.list = list;
        // Refreshes at once; addList and clearList below do not.
        notifyDataSetChanged();
    }

    /**
     * 添加list
     *
     * @param list
     */
    public void addList(List<NoticeItem> list) {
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
        // Rows are never recycled, so bold text set for an unread notice cannot carry over to a
        // read one, and no reset is needed.
        View item = inflater.inflate(R.layout.notice_item, null);

        TextView n_title = (TextView) item.findViewById(R.id.n_title);
        TextView n_time = (TextView) item.findViewById(R.id.n_time);
        TextView n_type = (TextView) item.findViewById(R.id.n_type);
        TextView n_flag = (TextView) item.findViewById(R.id.n_flag);

        NoticeItem notice = list.get(position);
        n_title.setText(notice.getTitle());

        // Keeps the first ten characters, for example "YYYY-MM-DD" from "YYYY-MM-DD hh:mm:ss". A
        // shorter string throws StringIndexOutOfBoundsException.
        String date = notice.getTime().substring(0,10);
        n_time.setText(date);

        // Codes "1", "2" and "3" map to the three category labels, and any other value gets the
        // unknown label; a null type throws NullPointerException.
        if(notice.getType().equals("1")){
            n_type.setText("系统公告");
        }else if(notice.getType().equals("2")){
            n_type.setText("部门公告");
        }else if(notice.getType().equals("3")){
            n_type.setText("部门通知");
        }else{
            n_type.setText("未知");
        }

        Drawable leftDrawble = null;
        // Flag "0" marks the notice unread and "1" read. Any other flag gets the unknown label and
        // no left icon.
        if (notice.getFlag().equals("0")) {
            leftDrawble = context.getResources().getDrawable(
                    R.drawable.doc_list_unread);
            n_flag.setText("未读");
            //设置加粗
            // Bold is applied through each view's paint, so the whole row is emphasised, not just
            // the title.
            n_title.getPaint().setFakeBoldText(true);
            n_time.getPaint().setFakeBoldText(true);
            n_type.getPaint().setFakeBoldText(true);
            n_flag.getPaint().setFakeBoldText(true);

        }else if (notice.getFlag().equals("1")) {
            leftDrawble = context.getResources().getDrawable(
                    R.drawable.doc_list_readed);
            n_flag.setText("已读");
        }else{
            n_flag.setText("未知");
        }
        // The padding applies only when a left icon was chosen above.
        n_title.setCompoundDrawablePadding(16);
        n_title.setCompoundDrawablesWithIntrinsicBounds(leftDrawble, null,
                null, null);

        return item;
    }

}
