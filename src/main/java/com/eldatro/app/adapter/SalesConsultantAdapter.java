/*
 * Binds customer manager entries to rows that show a round head image, plus a name, phone and
 * signature, each prefixed with a string resource. Before any row is shown, the constructor gives
 * FinalBitmap its loading and failure images and a circle displayer. Tapping a row's button
 * reports that row's position to the listener registered with setItemClickListener.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.CustomerManager;
import com.eldatro.app.widget.CircleImageView;
import com.eldatro.app.widget.CircleImageViewDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SalesConsultantAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CustomerManager> accountManagers = new ArrayList<CustomerManager>();
	private FinalBitmap fb;
	/**
	 * Holds the holder of the row being bound. getView reassigns it on every call, so it only has
	 * meaning within one getView.
	 */
	private ViewHolder holder;
	private OnAdapterItemClickListener mListener;

	public SalesConsultantAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.ico_car_logo);
		fb.configLoadfailImage(R.drawable.ico_car_logo);
		// 加载图片形状处理
		fb.configDisplayer(new CircleImageViewDisplayer());
	}

	public void clearDateInList() {
		if (null != accountManagers) {
			// Calling removeAll with the list itself removes every element and leaves the list
			// empty, and no notify is sent here.
			accountManagers.removeAll(accountManagers);
		}
	}

	public void addDataToList(List<CustomerManager> cars) {
		accountManagers.addAll(cars);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list, so callers see the adapter's data directly and can change it.
	 */
	public List<CustomerManager> getAdapterList() {
		return accountManagers;
	}

	/**
	 * The listener is read during getView, so it only reaches rows bound after this call.
	 */
	public void setItemClickListener(OnAdapterItemClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return null == accountManagers ? 0 : accountManagers.size();
	}

	@Override
	public Object getItem(int index) {
		return accountManagers.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_sales_consultant_item, parent, false);
			holder = new ViewHolder();
			holder.imgHead = (CircleImageView) convertView.findViewById(R.id.img_consultant_pic);
			holder.btnOK = (Button) convertView.findViewById(R.id.btn_consultant_ok);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_consultant_name);
			holder.tvTel = (TextView) convertView.findViewById(R.id.tv_consultant_tel);
			holder.tvSignature = (TextView) convertView.findViewById(R.id.tv_consultant_signature);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CustomerManager car = accountManagers.get(position);
		// The head icon value is passed to FinalBitmap unchanged as the image address.
		fb.display(holder.imgHead, car.getHeadIcon());
		holder.tvName.setText(mContext.getResources().getString(R.string.user_name) + car.getNickName());
		holder.tvTel.setText(mContext.getResources().getString(R.string.phone) + car.getPhone());
		holder.tvSignature.setText(mContext.getResources().getString(R.string.individuality_signature) + car.getSignature());
		// Each bind sets a fresh listener that captures the current position, so a recycled button
		// reports the row it now shows. With no listener registered, the button is left as it was.
		if (mListener != null) {
			holder.btnOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mListener.OnAdapterItemClick(position);
				}
			});
		}
		return convertView;
	}

	public static class ViewHolder {

		public CircleImageView imgHead;
		public TextView tvName;
		public TextView tvTel;
		public TextView tvSignature;
		public Button btnOK;
	}

	/**
	 * The callback receives the adapter position of the row whose button was tapped.
	 */
	public interface OnAdapterItemClickListener {
		void OnAdapterItemClick(int index);
	}
}
