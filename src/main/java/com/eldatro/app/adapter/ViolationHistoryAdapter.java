/*
 * Binds violation history records to rows that show content, handling status, area and a date
 * string, read straight from the record's public fields. Records are appended through
 * addDataToList, which notifies the view. Rows keep their child views in a ViewHolder stored as
 * the view tag.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.bean.ViolationHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class ViolationHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ViolationHistoryInfo> msgListItems = new ArrayList<ViolationHistoryInfo>();

	public ViolationHistoryAdapter(Context context) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Clears the list without notifying, so the old rows stay visible until the next
	 * addDataToList.
	 */
	public void clearDateInList() {
		if (null != msgListItems) {
			msgListItems.clear();
		}
	}

	/**
	 * New records go after existing ones, and a null list makes addAll throw.
	 */
	public void addDataToList(List<ViolationHistoryInfo> records) {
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
		// The position is used as the id, so ids are not stable across reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row, and later binds read them from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_violation_history_item, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.tv_violation_history_content);
			holder.status = (TextView) convertView.findViewById(R.id.tv_violation_history_status);
			holder.time = (TextView) convertView.findViewById(R.id.tv_violation_history_time);
			holder.address = (TextView) convertView.findViewById(R.id.tv_violation_history_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ViolationHistoryInfo rhi = msgListItems.get(position);

		// set data
		holder.content.setText(rhi.content);
		// The record's deal field fills the status view, and its area field fills the address
		// view.
		holder.status.setText(rhi.deal);
		holder.address.setText(rhi.area);
		holder.time.setText(rhi.datestr);
		return convertView;
	}

	public static class ViewHolder {
		public TextView content;
		public TextView status;
		public TextView time;
		public TextView address;
	}
}
