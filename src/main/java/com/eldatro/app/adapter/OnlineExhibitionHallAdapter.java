/*
 * Backs the online showroom list, one row per OnlineCar. Each row shows a remote picture, brand
 * and series, price range, transmission, grade and drive mode, all read through getters.
 * addDataToList appends and redraws, while clearDateInList empties the list without redrawing.
 * getView inflates a row only when no recycled view is passed and caches child lookups in a
 * ViewHolder tag. FinalBitmap loads the picture, with a default drawable while loading or on
 * failure.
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
import com.eldatro.app.bean.OnlineCar;
import com.eldatro.app.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 在线展厅adapter
 *
 */
public class OnlineExhibitionHallAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private FinalBitmap fb;
    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private ViewHolder holder;

    private List<OnlineCar> onlineCars = new ArrayList<OnlineCar>();

    public OnlineExhibitionHallAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.second_car_df_pic);
        fb.configLoadfailImage(R.drawable.second_car_df_pic);
    }

    public void clearDateInList() {
        if (onlineCars != null) {
            // Removing the list from itself leaves it empty. No redraw follows until
            // addDataToList.
            onlineCars.removeAll(onlineCars);
        }
    }

    /**
     * Appends after existing cars. A null cars argument throws from addAll.
     */
    public void addDataToList(List<OnlineCar> cars) {
        onlineCars.addAll(cars);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return onlineCars == null ? 0 : onlineCars.size();
    }

    @Override
    public Object getItem(int position) {
        return onlineCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches a car only while the order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_online_exhibition_hall_item, parent, false);
            holder = new ViewHolder();

            holder.carImage = (ImageView) convertView.findViewById(R.id.online_car_img);
            holder.carModel = (TextView) convertView.findViewById(R.id.online_car_model);
            holder.carSellingPrice = (TextView) convertView.findViewById(R.id.online_car_price);
            holder.carGearBox = (TextView) convertView.findViewById(R.id.online_car_gearbox);
            holder.carGrade = (TextView) convertView.findViewById(R.id.online_car_type_level);
            holder.carDriving = (TextView) convertView.findViewById(R.id.online_car_driving);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineCar cars = onlineCars.get(position);
        // The URL is the host constant, plus the image base path, plus the car's relative image
        // path, concatenated as they are.
        fb.display(holder.carImage, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + cars.getImageURL());
        // Brand and series are joined by a hyphen, so brand "A" and series "B" show "A-B".
        holder.carModel.setText(String.format("%s-%s", cars.getBrandName(), cars.getSeriesName()));
        // Both prices are printed via toString, e.g. 12.5 and 20.0 give "12.5万-20.0万".
        holder.carSellingPrice.setText(String.format("%s万-%s万", cars.getMinPrice(), cars.getMaxPrice()));
        holder.carGearBox.setText(cars.getTransmission());
        holder.carGrade.setText(cars.getGrade());
        holder.carDriving.setText(cars.getDriveMode());
        return convertView;
    }

    public static class ViewHolder {
        public ImageView carImage;
        public TextView carModel;
        public TextView carSellingPrice;
        public TextView carGearBox;
        public TextView carGrade;
        public TextView carDriving;
    }
}
