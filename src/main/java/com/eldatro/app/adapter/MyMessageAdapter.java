/*
 * Backs the my-messages list, one row per MyMsgListItem, each showing its time and text beside an
 * avatar. addDataToList appends and redraws, while clearDateInList empties the list without
 * redrawing. Every row loads the same avatar: a file named userlogo in the afinalCache disk cache
 * directory. It is loaded through FinalBitmap with a header icon as the loading and failure image.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.MyMsgListItem;
import com.eldatro.app.widget.CircleImageView;
import com.eldatro.app.widget.CircleImageViewDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.utils.Utils;

/**
 * 我的消息adapter
 *
 */
public class MyMessageAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    private List<MyMsgListItem> msgListItems = new ArrayList<MyMsgListItem>();
    private FinalBitmap fb;

    public MyMessageAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.icon_message_item_header);
        fb.configLoadfailImage(R.drawable.icon_message_item_header);
        // Loaded bitmaps are handed to CircleImageViewDisplayer instead of FinalBitmap's default
        // displayer.
        fb.configDisplayer(new CircleImageViewDisplayer());
    }

    /**
     * Empties the list without notifying, so old rows stay visible until the next addDataToList.
     */
    public void clearDateInList() {
        if (msgListItems != null) {
            msgListItems.clear();
        }
    }

    public void addDataToList(List<MyMsgListItem> records) {
        msgListItems.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return msgListItems == null ? 0 : msgListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return msgListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only for a fresh row. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_my_message_item, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.msg = (TextView) convertView.findViewById(R.id.tv_message_content);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.message_user_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyMsgListItem listItem = msgListItems.get(position);
        holder.time.setText(listItem.time);
        holder.msg.setText(listItem.message);

        // The avatar path does not depend on position, so all rows show the same image.
        // FinalBitmap receives it as a file URI string built from that cache file.
        File file = new File(Utils.getDiskCacheDir(mContext, "afinalCache"), "userlogo");
        fb.display(holder.icon, Uri.fromFile(file).toString());

        return convertView;
    }

    public static class ViewHolder {
        public CircleImageView icon;
        public TextView time;
        public TextView msg;
    }
}
