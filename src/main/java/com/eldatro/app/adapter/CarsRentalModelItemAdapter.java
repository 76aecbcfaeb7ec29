/*
 * Backs a list of rental car models, one row per CarRentalModelInfo. Each row shows a remote
 * picture, brand and model, series, daily rent, deposit, publisher and publish date. Rows are
 * appended with addDataToList, which redraws, and emptied by clearDateInList, which does not.
 * getView inflates a row only when no recycled view is given and caches its child views in a
 * ViewHolder tag. FinalBitmap fetches the picture, with a default drawable shown while loading or
 * on failure.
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
import com.eldatro.app.bean.CarRentalModelInfo;
import com.eldatro.app.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CarsRentalModelItemAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Holds the holder of whichever row getView bound most recently. It is overwritten on every
     * call and used only within that call.
     */
    private ViewHolder holder;
    private FinalBitmap fb;
    private Context mContext;
    private List<CarRentalModelInfo> modelCars = new ArrayList<CarRentalModelInfo>();

    public CarsRentalModelItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        fb = FinalBitmap.create(mContext);
        fb.configLoadingImage(R.drawable.second_car_df_pic);
        fb.configLoadfailImage(R.drawable.second_car_df_pic);
    }

    public void clearDateInList() {
        if (modelCars != null) {
            // Calling removeAll with the list itself removes every element, leaving the list
            // empty. No redraw is triggered.
            modelCars.removeAll(modelCars);
        }
    }

    /**
     * Appends after any existing rows. A null cars argument throws from addAll.
     */
    public void addDataToList(List<CarRentalModelInfo> cars) {
        modelCars.addAll(cars);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelCars == null ? 0 : modelCars.size();
    }

    @Override
    public Object getItem(int position) {
        return modelCars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_car_rental_model_item, parent, false);
            holder = new ViewHolder();

            holder.carImage = (ImageView) convertView.findViewById(R.id.img_car_rental_model_image);
            holder.carModel = (TextView) convertView.findViewById(R.id.tv_car_rental_model_model);
            holder.carSeries = (TextView) convertView.findViewById(R.id.tv_car_rental_model_series);
            holder.carRent = (TextView) convertView.findViewById(R.id.tv_car_rental_model_rent);
            holder.carDeposit = (TextView) convertView.findViewById(R.id.tv_car_rental_model_deposit);
            holder.carPublisher = (TextView) convertView.findViewById(R.id.tv_car_rental_model_publisher);
            holder.publishTime = (TextView) convertView.findViewById(R.id.tv_car_rental_model_publish_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarRentalModelInfo cars = modelCars.get(position);
        fb.display(holder.carImage, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + cars.imageURL);
        // Brand and model are joined with a hyphen, so brand "A" and model "B" give "A-B".
        holder.carModel.setText(String.format("%s-%s", cars.brandName, cars.vmName));
        holder.carSeries.setText(cars.seriesName);
        // Both money fields are printed with two decimals. A rent of 150.5 gives "150.50元/天", and
        // a pledge of 2000.0 gives "2000.00元".
        holder.carRent.setText(String.format("%.2f元/天", cars.rent));
        holder.carDeposit.setText(String.format("%.2f元", cars.pledge));
        holder.carPublisher.setText(cars.publisher);
        holder.publishTime.setText(cars.publishDate);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView carImage;
        public TextView carModel;
        public TextView carSeries;
        public TextView carRent;
        public TextView carDeposit;
        public TextView carPublisher;
        public TextView publishTime;
    }
}
