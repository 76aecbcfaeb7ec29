/*
 * Lists resolution options by name and shows a check icon next to each one flagged as selected.
 * The adapter reads the caller's list directly, so changes to the list or to its selection flags
 * appear only after the adapter is notified.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.ResolutionRatioBean;

import java.util.List;

public class ResolutionRatioAdapter extends BaseAdapter {

    private List<ResolutionRatioBean> listData;
    private Context context;
    private LayoutInflater mInflater;

    public ResolutionRatioAdapter(Context context, List<ResolutionRatioBean> listData) {
        this.context = context;
        this.listData = listData;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ResolutionRatioBean itemData = listData.get(i);
        ViewHolder mViewHolder;
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.resolution_ratio_item, viewGroup, false);
            mViewHolder.checkImg = (ImageView)view.findViewById(R.id.resolution_ration_selected_icon);
            mViewHolder.name = (TextView) view.findViewById(R.id.resolution_ration_name);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        mViewHolder.name.setText(itemData.getName());
        // Both branches set the visibility because rows are recycled; a reused row would otherwise
        // keep the icon state of its previous item. GONE also frees the icon's space.
        if (itemData.isSelected()) {
            mViewHolder.checkImg.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.checkImg.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the row's views in its tag so that recycled rows avoid findViewById.
     */
    public class ViewHolder {
        public ImageView checkImg;
        public TextView name;
    }
}
