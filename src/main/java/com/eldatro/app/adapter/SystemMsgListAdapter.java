/*
 * Shows system messages with their time and text, plus a round user logo that Glide loads from a
 * file in the disk cache. addDataToList appends items and notifies the list; clearDateInList
 * empties the list without notifying, so the change shows at the next append.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.eldatro.app.R;
import com.eldatro.app.bean.SystemMsgListItem;
import com.eldatro.app.utils.FileUtil;
import com.eldatro.app.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.utils.Utils;

public class SystemMsgListAdapter extends BaseAdapter {
    private List<SystemMsgListItem> msgListItems = new ArrayList<SystemMsgListItem>();
    private LayoutInflater mInflater;
    private int mMsgType;
    private Context mContext;
    private RequestManager glideManager;

    public SystemMsgListAdapter(Context context, int msgType) {
        this.mContext = context;
        this.mMsgType = msgType;
        mInflater = LayoutInflater.from(context);
        // One Glide RequestManager, tied to this context, is reused for every row's image request.
        this.glideManager = Glide.with(mContext);
    }

    public void clearDateInList() {
        if (msgListItems != null) msgListItems.clear();
    }

    public void addDataToList(List<SystemMsgListItem> records) {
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
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_system_msglist_item, parent, false);
            vh = new ViewHolder();
            vh.time = (TextView) convertView.findViewById(R.id.time_system_msg_item);
            vh.msg = (TextView) convertView.findViewById(R.id.msg_system_msg_item);
            vh.icon = (CircleImageView) convertView.findViewById(R.id.img_system_msg_item_logo);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SystemMsgListItem item = msgListItems.get(position);
        vh.time.setText(item.time);
        vh.msg.setText(item.message);
        // The anonymous target below needs a final reference to the holder.
        final ViewHolder viewHolder = vh;
        // Every row loads the same file, the cached user logo, so all rows show one image.
        File userlogofile = new File(Utils.getDiskCacheDir(mContext, "afinalCache"), "userlogo");
        // The signature comes from the file's modify time, so a replaced logo file is loaded again
        // while an unchanged one comes from Glide's cache. The default logo is shown while loading
        // and when the load fails.
        glideManager.load(Uri.fromFile(userlogofile).toString())
                .asBitmap().centerCrop()
                .placeholder(R.drawable.ic_user_logo).error(R.drawable.ic_user_logo)
                .signature(new StringSignature(FileUtil.getFileModifyTime(userlogofile))).into(new BitmapImageViewTarget(vh.icon) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                viewHolder.icon.setImageDrawable(circularBitmapDrawable);
            }
        });


        return convertView;
    }

    public static class ViewHolder {
        public TextView time;
        public TextView msg;
        public CircleImageView icon;
    }
}
