/*
 * Feeds a ListView of designated-driver records, one row per CarInsteadDriveInfo. Each row shows a
 * remote picture, name, address, phone, publisher and publish date. Callers append data with
 * addDataToList, which redraws, and empty it with clearDateInList. getView recycles row views
 * through a ViewHolder stored as each view's tag, and FinalBitmap loads the picture. Taps on a
 * row's map or phone icon are passed by list position to the listener registered with
 * setItemClickListener.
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
import com.eldatro.app.bean.CarInsteadDriveInfo;
import com.eldatro.app.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 代驾adapter
 *
 */
public class CarInsteadDriveAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * Created once and never replaced in the shown code. getCount, getItem and getView all read
     * this list, and getAdatperList hands out this same instance.
     */
    private List<CarInsteadDriveInfo> msgListItems = new ArrayList<CarInsteadDriveInfo>();
    private OnAdapterItemClickListener mListener;
    private FinalBitmap fb;

    public CarInsteadDriveAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // The loading and failure images are the same drawable, so the icon shows the default
        // picture until the remote one arrives or when it cannot be fetched.
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.second_car_df_pic);
        fb.configLoadfailImage(R.drawable.second_car_df_pic);
    }

    /**
     * Does not call notifyDataSetChanged, so the ListView keeps showing its old rows until the
     * next addDataToList redraws it. A full refresh is clear, then add.
     */
    public void clearDateInList() {
        if (msgListItems != null) {
            msgListItems.clear();
        }
    }

    /**
     * Appends after any existing rows rather than replacing them. A null records argument makes
     * addAll throw NullPointerException.
     */
    public void addDataToList(List<CarInsteadDriveInfo> records) {
        msgListItems.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Must be set before rows are bound, because getView attaches icon click handlers only when a
     * listener is already present.
     */
    public void setItemClickListener(OnAdapterItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns the live backing list, not a copy. Callers that change it must call
     * notifyDataSetChanged themselves.
     */
    public List<CarInsteadDriveInfo> getAdatperList() {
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
        // The position doubles as the id, so an id stays tied to a record only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means no recycled row is available. The layout is inflated and its
        // child views are looked up once and cached in a ViewHolder tag, and recycled rows reuse
        // that holder without calling findViewById again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_car_instead_drive_item, parent, false);
            holder = new ViewHolder();
            holder.company = (TextView) convertView.findViewById(R.id.tv_instead_drive_company);
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_instead_drive_company_name);
            holder.companyAddress = (TextView) convertView.findViewById(R.id.tv_instead_drive_company_address);
            holder.companyTel = (TextView) convertView.findViewById(R.id.tv_instead_drive_company_tel);
            holder.companyPublisher = (TextView) convertView.findViewById(R.id.tv_instead_drive_company_publisher);
            holder.companyPublishTime = (TextView) convertView.findViewById(R.id.tv_instead_drive_company_publish_time);
            holder.icon = (ImageView) convertView.findViewById(R.id.im_instead_drive_pic);
            holder.mapIcon = (ImageView) convertView.findViewById(R.id.tv_instead_drive_company_map_icon);
            holder.telIcon = (ImageView) convertView.findViewById(R.id.tv_instead_drive_company_tel_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarInsteadDriveInfo instead = msgListItems.get(position);
        // The picture URL is the host constant, then the image base path, then the record's
        // relative imageURL, joined as they are with no separator added here.
        fb.display(holder.icon, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + instead.imageURL);
        holder.companyName.setText(instead.name);
        holder.companyAddress.setText(instead.address);
        holder.companyTel.setText(instead.phone);
        holder.companyPublisher.setText(instead.publisher);
        holder.companyPublishTime.setText(instead.publishDate);
        // Handlers are reinstalled on every bind so that a recycled row reports its current
        // position, not the one it was created for. position is final so the anonymous listeners
        // can capture it.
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
        public TextView companyPublisher;
        public TextView companyPublishTime;
        public ImageView mapIcon;
        public ImageView telIcon;
        public ImageView icon;
    }

    public interface OnAdapterItemClickListener {
        public void OnAdapterMapClick(int index);
        public void OnAdapterTelClick(int index);
    }
}
