/*
 * A fixed four-row list driven by the SECTIONS array: the row count, getItem and each row label
 * all come from it, so adding an entry there adds a row. The caller supplies the inflater. Rows
 * are recycled through a ViewHolder tag, so getView rewrites both texts on every call.
 */
package com.eldatro.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldatro.app.R;

/**
 * 分段报告列表：一天分成四个时段，每行一个时段。
 * The report tab has no data source yet, so every period shows "--" as its value.
 */
public class SectionReportAdapter extends BaseAdapter {

	/**
	 * Each entry is both a row label and getItem's result. The four six-hour ranges together cover
	 * a whole day.
	 */
	private static final String[] SECTIONS = { "00:00-06:00", "06:00-12:00", "12:00-18:00", "18:00-24:00" };

	private LayoutInflater mInflater;

	public SectionReportAdapter(LayoutInflater inflater) {
		this.mInflater = inflater;
	}

	@Override
	public int getCount() {
		return SECTIONS.length;
	}

	@Override
	public Object getItem(int position) {
		return SECTIONS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.section_report_item, parent, false);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.section_report_item_time);
			mViewHolder.value = (TextView) convertView.findViewById(R.id.section_report_item_value);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.time.setText(SECTIONS[position]);
		mViewHolder.value.setText("--");
		return convertView;
	}

	/**
	 * As a non-static inner class, each holder keeps a hidden reference to its adapter.
	 */
	public class ViewHolder {
		public TextView time;
		public TextView value;
	}
}
