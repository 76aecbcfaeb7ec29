/*
 * Binds reservation history records to rows in a list view. Callers empty the list with
 * clearDateInList and append records with addDataToList, which also notifies the view. getView
 * reuses each row's child views through a ViewHolder kept in the view tag. It splits the expected
 * date into year, month and day fields and maps the numeric status to a label through getStatus.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.ReservationHistoryInfo;
import com.eldatro.app.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.maxt.util.Date;

public class ReservationHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The adapter owns this backing list, and positions given to getItem and getView index
	 * straight into it.
	 */
	private List<ReservationHistoryInfo> msgListItems = new ArrayList<ReservationHistoryInfo>();

	public ReservationHistoryAdapter(Context context) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Empties the list without calling notifyDataSetChanged, so the list view redraws only after a
	 * later addDataToList or another notify.
	 */
	public void clearDateInList() {
		if (null != msgListItems) {
			msgListItems.clear();
		}
	}

	/**
	 * Appends after any existing records instead of replacing them, and a null argument makes
	 * addAll throw.
	 */
	public void addDataToList(List<ReservationHistoryInfo> records) {
		msgListItems.addAll(records);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == msgListItems ? 0 : msgListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return msgListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a clear and re-add.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up once, then the holder is stored
		// as the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_reservation_history_item, parent, false);
			holder = new ViewHolder();
			holder.timeYear = (TextView) convertView.findViewById(R.id.tv_reservation_history_time_year);
			holder.timeMonth = (TextView) convertView.findViewById(R.id.tv_reservation_history_time_month);
			holder.timeDay = (TextView) convertView.findViewById(R.id.tv_reservation_history_time_day);
			holder.maintenType = (TextView) convertView.findViewById(R.id.tv_reservation_history_mainten_type);
			holder.fourSName = (TextView) convertView.findViewById(R.id.tv_reservation_history_4s_name);
			holder.maintenStatus = (TextView) convertView.findViewById(R.id.tv_reservation_history_mainten_status);
			holder.maintenResult = (TextView) convertView.findViewById(R.id.tv_reservation_history_mainten_result);
			holder.userIcon = (CircleImageView) convertView.findViewById(R.id.img_reservation_history_user_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReservationHistoryInfo rhi = msgListItems.get(position);

		// set data
		if(rhi.getExpectMaintenDate()!=null){
			// Year, month and day go into three separate fields, and they are blanked when no
			// expected date exists.
			Date date = Date.parseDate(rhi.getExpectMaintenDate());

			holder.timeYear.setText(String.format("%d年", date.yearInt()));
			holder.timeMonth.setText(String.format("%d月", date.monthInt()));
			holder.timeDay.setText(String.format("%d日", date.dayInt()));
		} else {
			holder.timeYear.setText("");
			holder.timeMonth.setText("");
			holder.timeDay.setText("");
		}

		holder.maintenType.setText(rhi.getMaintenTypeStr());
		holder.fourSName.setText(rhi.getDepName());
		holder.maintenStatus.setText(getStatus(rhi.getStatus()));
		// The result field is cleared on every bind, so a recycled row never keeps text from an
		// earlier record.
		holder.maintenResult.setText("");

		return convertView;
	}

	/**
	 * Maps codes 1 through 6 to fixed labels. Any other code, such as 0 or 7, matches no case and
	 * returns the empty string.
	 */
	private String getStatus(int status){
		String retStatus = "";

		switch(status){
		case 1:
			retStatus = "未分配";
			break;
		case 2:
			retStatus = "已分配";
			break;
		case 3:
			retStatus = "待预约";
			break;
		case 4:
			retStatus = "待回访";
			break;
		case 5:
			retStatus = "OK";
			break;
		case 6:
			retStatus = "NO";
			break;
		}
		
		return retStatus;
	}
	
	/**
	 * userIcon is looked up, but getView never sets data on it.
	 */
	public static class ViewHolder {
		public TextView timeYear;
		public TextView timeMonth;
		public TextView timeDay;
		public TextView maintenType;
		public TextView fourSName;
		public TextView maintenStatus;
		public TextView maintenResult;
		public CircleImageView userIcon;
	}
}
