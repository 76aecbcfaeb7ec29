/*
 * Serves a settings list that mixes two row kinds from one list supplied by the caller. String
 * items become clickable text rows, and any other object becomes a non-clickable header row. Both
 * the view type and the enabled state come from whether the item is a String, which keeps recycled
 * views matched to the right layout. The first row shows the user's round avatar through
 * FinalBitmap, and setHeadiconpath only triggers a redraw so that icon is fetched again.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.widget.CircleImageView;
import com.eldatro.app.widget.CircleImageViewDisplayer;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.utils.Utils;

public class UserSettingsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the same list object passed to the constructor, not a copy, so the caller's changes
	 * appear after a notify.
	 */
	private List<Object> strs;
	private FinalBitmap fb;

	public UserSettingsAdapter(Context context, List<Object> objs) {

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		strs = objs;
		fb = FinalBitmap.create(mContext);
		fb.configLoadingImage(R.drawable.logo);
		fb.configLoadfailImage(R.drawable.logo);
		// 加载图片形状处理
		fb.configDisplayer(new CircleImageViewDisplayer());
	}

	public void setHeadiconpath() {
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list view keep String rows and header rows in separate recycle pools,
		// so a convertView always comes from the same layout as its row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = getItem(position);
		// Returns type 1 for a String and 0 otherwise. For example, an Integer item gets type 0
		// and the header layout.
		return ((obj instanceof String) ? 1 : 0);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list view ask isEnabled for each row, and isEnabled only
		// enables String rows.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object obj = getItem(position);
		return (obj instanceof String);
	}

	@Override
	public int getCount() {
		// Reads the shared list's current size, so a null list passed to the constructor makes
		// this throw.
		return strs.size();
	}

	@Override
	public Object getItem(int position) {
		return strs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object item = strs.get(position);

		if (item instanceof String) {
			// Text and icons are set on every call, also on a recycled view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_user_settings_item, parent, false);
			}
			TextView settings = (TextView) convertView.findViewById(R.id.tv_settings);
			settings.setText((String) item);
			ImageView forward = (ImageView) convertView.findViewById(R.id.img_forward);
			CircleImageView forwardCircle = (CircleImageView) convertView.findViewById(R.id.img_forward_circle);
			// Row 0 shows the round icon instead of the arrow. The icon is read from the file
			// "userlogo" in the "afinalCache" disk cache directory.
			if (position == 0) {
				forward.setVisibility(View.GONE);
				forwardCircle.setVisibility(View.VISIBLE);
				// 加载缩略图片资源
				fb.display(forwardCircle, Uri.fromFile(new File(Utils.getDiskCacheDir(mContext, "afinalCache"), "userlogo")).toString());
			} else {
				forwardCircle.setVisibility(View.GONE);
				forward.setVisibility(View.VISIBLE);
			}

		} else {
			// Header rows are inflated once and have no data bound to them.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_user_settings_headeritem, parent, false);
			}
		}

		return convertView;
	}

}
