/*
 * Backs a ListView of car rental companies, one row per CarRentalInfo, each showing a remote
 * picture, name, address and phone. addDataToList appends and redraws, while clearDateInList
 * empties the list without redrawing. getView recycles rows through a ViewHolder kept in the view
 * tag. FinalBitmap loads each picture, with a default drawable shown while loading or on failure.
 * Taps on a row's map or phone icon reach the listener set with setItemClickListener as that row's
 * list position.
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
import com.eldatro.app.bean.CarRentalInfo;
import com.eldatro.app.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 租车的adapter
 *
 */
public class CarRentalAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    private List<CarRentalInfo> msgListItems = new ArrayList<CarRentalInfo>();
    private OnAdapterItemClickListener mListener;
    private FinalBitmap fb;

    public CarRentalAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.second_car_df_pic);
        fb.configLoadfailImage(R.drawable.second_car_df_pic);
    }

    /**
     * No notifyDataSetChanged here, so the view refreshes only when addDataToList is called next.
     */
    public void clearDateInList() {
        if (msgListItems != null) {
            msgListItems.clear();
        }
    }

    /**
     * Appends after any existing rows. A null records argument throws from addAll.
     */
    public void addDataToList(List<CarRentalInfo> records) {
        msgListItems.addAll(records);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnAdapterItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns the live list, not a copy. Changes made through it need a manual
     * notifyDataSetChanged.
     */
    public List<CarRentalInfo> getAdatperList() {
        return msgListItems;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only for a fresh row. Recycled rows take the cached
        // holder from their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_car_rental_item, parent, false);
            holder = new ViewHolder();
            holder.company = (TextView) convertView.findViewById(R.id.tv_rental_company);
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_rental_company_name);
            holder.companyAddress = (TextView) convertView.findViewById(R.id.tv_rental_company_address);
            holder.companyTel = (TextView) convertView.findViewById(R.id.tv_rental_company_tel);
            holder.icon = (ImageView) convertView.findViewById(R.id.im_rental_pic);
            holder.mapIcon = (ImageView) convertView.findViewById(R.id.tv_rental_company_map_icon);
            holder.telIcon = (ImageView) convertView.findViewById(R.id.tv_rental_company_tel_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarRentalInfo carRent = msgListItems.get(position);
        // The URL is the host constant, plus the image base path, plus the record's relative path,
        // concatenated as they are.
        fb.display(holder.icon, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + carRent.imageURL);
        holder.companyName.setText(carRent.name);
        holder.companyAddress.setText(carRent.address);
        holder.companyTel.setText(carRent.phone);
        // Click listeners are attached only if setItemClickListener ran before this bind. They are
        // replaced on each bind, so the captured position matches the row's current data.
        if (mListener != null) {
            holder.mapIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnAdapterMapClick(position);
                }
            });
            holder.telIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnAdapterTelClick(position);
                }
            });
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView company;
        public TextView companyName;
        public TextView companyAddress;
        public TextView companyTel;
        public ImageView mapIcon;
        public ImageView telIcon;
        public ImageView icon;
    }

    public interface OnAdapterItemClickListener {
        public void OnAdapterMapClick(int index);
        public void OnAdapterTelClick(int index);
    }
}
