/*
 * Backs a list of marketing activities, one row per MarketInfo, each showing a remote picture,
 * title, publisher and publish date read through getters. addDataToList appends and redraws, while
 * clearDateInList empties the list without redrawing. Rows are recycled through a ViewHolder
 * stored as the view tag. FinalBitmap shows a default drawable while a picture loads or if it
 * fails.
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
import com.eldatro.app.bean.MarketInfo;
import com.eldatro.app.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 营销活动adapter
 *
 */
public class MarketingActivitiesAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private FinalBitmap fb;
    /**
     * Overwritten on each getView call. It only carries the holder of the row currently being
     * bound.
     */
    private ViewHolder holder;

    private List<MarketInfo> marketInfoList = new ArrayList<MarketInfo>();

    public MarketingActivitiesAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.second_car_df_pic);
        fb.configLoadfailImage(R.drawable.second_car_df_pic);
    }

    public void clearDateInList() {
        if (marketInfoList != null) {
            // Removing the list from itself empties it. The ListView is not told until the next
            // addDataToList.
            marketInfoList.removeAll(marketInfoList);
        }
    }

    /**
     * Appends after existing rows. A null list throws from addAll.
     */
    public void addDataToList(List<MarketInfo> list) {
        marketInfoList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return marketInfoList == null ? 0 : marketInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return marketInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only when no recycled row is passed in. Otherwise the
        // cached holder is read back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_marketing_activities_item, parent, false);
            holder = new ViewHolder();

            holder.carImage = (ImageView) convertView.findViewById(R.id.market_car_image);
            holder.title = (TextView) convertView.findViewById(R.id.market_car_title);
            holder.publisher = (TextView) convertView.findViewById(R.id.market_car_publisher);
            holder.publishTime = (TextView) convertView.findViewById(R.id.market_car_publish_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MarketInfo info = marketInfoList.get(position);
        // The URL is the host constant, plus the image base path, plus the item's relative path,
        // joined as they are.
        fb.display(holder.carImage, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL  + info.getImageURL());
        holder.title.setText(info.getTitle());
        holder.publisher.setText(info.getPublisher());
        holder.publishTime.setText(info.getPublishDate());
        return convertView;
    }

    public static class ViewHolder {
        public ImageView carImage;
        public TextView title;
        public TextView publisher;
        public TextView publishTime;
    }
}
