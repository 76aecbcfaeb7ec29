/*
 * Binds second-hand car listings to rows that show a photo, model, selling and market prices,
 * registration date, mileage, publisher, publish date and sale status. FinalBitmap loads each
 * photo from a URL joined from two constants and the car's image path. It shows a default car
 * picture while the photo loads or when loading fails. The list is managed through clearDateInList
 * and addDataToList, and rows reuse a ViewHolder kept in the view tag.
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
import com.eldatro.app.bean.SecondHandCar;
import com.eldatro.app.utils.ConstantUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SecondCarsItemAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SecondHandCar> secondHandCars = new ArrayList<SecondHandCar>();
	private FinalBitmap fb;
	/**
	 * Reassigned in every getView call, this holds the holder of the row currently being bound.
	 */
	private ViewHolder holder;

	public SecondCarsItemAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(mContext);
		fb.configLoadingImage(R.drawable.second_car_df_pic);
		fb.configLoadfailImage(R.drawable.second_car_df_pic);
	}

	public void clearDateInList() {
		if (null != secondHandCars) {
			// Empties the list by removing all of its own elements, and the view is not notified
			// here.
			secondHandCars.removeAll(secondHandCars);
		}
	}

	/**
	 * Appends to the existing entries and then asks the list view to redraw.
	 */
	public void addDataToList(List<SecondHandCar> cars) {
		secondHandCars.addAll(cars);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == secondHandCars ? 0 : secondHandCars.size();
	}

	@Override
	public Object getItem(int postion) {
		return secondHandCars.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position is used as the id, so ids change when entries are cleared and re-added.
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup arg2) {
		// Child views are looked up only when a row is first inflated, and recycled rows take them
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_second_hand_car_item, arg2, false);
			holder = new ViewHolder();
			holder.carImage = (ImageView) convertView.findViewById(R.id.second_car_image);
			holder.carModel = (TextView) convertView.findViewById(R.id.second_car_model);
			holder.sellingPrice = (TextView) convertView.findViewById(R.id.second_car_selling_price);
			holder.marketprice = (TextView) convertView.findViewById(R.id.second_car_market_price);
			holder.registrationTime = (TextView) convertView.findViewById(R.id.second_car_registration_time);
			holder.mileage = (TextView) convertView.findViewById(R.id.second_car_mileage);
			holder.publisherName = (TextView) convertView.findViewById(R.id.second_car_publisher_name);
			holder.publishTime = (TextView) convertView.findViewById(R.id.second_car_publish_time);
			holder.saleStatus = (TextView) convertView.findViewById(R.id.second_car_sale_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SecondHandCar car = secondHandCars.get(postion);
		// The three parts are joined with no separator, so an image path such as "a.jpg" is
		// appended directly after the image base constant, and any slashes must come from the
		// constants.
		fb.display(holder.carImage, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + car.getImageURL());
		// Formatting with %s turns a null model name into the text "null" rather than throwing.
		holder.carModel.setText(String.format("%s", car.getVehiclemodelname()));
		// The price is concatenated as it is before the unit character, so its own string form
		// decides the decimals shown.
		holder.sellingPrice.setText(car.getPrice() + "万");
		holder.marketprice.setText(car.getMarketprice() + "万");
		holder.registrationTime.setText(car.getManufactureDate());
		holder.mileage.setText(car.getMileage() + "公里");
		holder.publisherName.setText(car.getPublisher());
		holder.publishTime.setText(car.getPublishDate());
		// Starts from the unknown-status label, so any code other than 1 or 2, for example 0,
		// keeps that label.
		String status = mContext.getString(R.string.car_sales_status_unkown);
		switch (car.getStatus()) {
		case 1:
			status = mContext.getString(R.string.car_sales_status_no_sales);
			break;
		case 2:
			status = mContext.getString(R.string.car_sales_status_has_sales);
			break;
		default:
			break;
		}
		holder.saleStatus.setText(status);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView carImage;
		public TextView carModel;
		public TextView sellingPrice;
		public TextView marketprice;
		public TextView registrationTime;
		public TextView mileage;
		public TextView publisherName;
		public TextView publishTime;
		public TextView saleStatus;
	}
}
