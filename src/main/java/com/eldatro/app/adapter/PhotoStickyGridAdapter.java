/*
 * Builds each grid cell and header from the GridItem at the same position in the shared list. The
 * section number from getHeaderId decides which items fall under one header. The protected
 * constructor fixes the cell layout and its two view ids per subclass, so one getView serves both
 * photos and videos. Cells and headers are recycled through ViewHolder tags, so each bind resets
 * the image, the check mark and the tint.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldatro.app.R;
import com.eldatro.app.bean.GridItem;
import com.eldatro.app.stickyheadergridview.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

/**
 * Grid of downloaded photos' thumbnails under date headers: items with the same section share
 * one header, which shows their date. A checked item shows the check mark over a greyed thumbnail.
 * VideoStickyGridAdapter is the same grid with the video item layout.
 */
public class PhotoStickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private ArrayList<GridItem> list;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Set once by the constructor. getView inflates itemLayout and looks up picId and checkId
	 * inside it, so both ids must belong to that layout.
	 */
	private final int itemLayout;
	private final int picId;
	private final int checkId;

	public PhotoStickyGridAdapter(Context context, ArrayList<GridItem> list) {
		this(context, list, R.layout.local_album_grid_item, R.id.local_album_pic, R.id.local_album_pic_check_img);
	}

	/**
	 * Lets a subclass reuse the whole adapter with another cell layout. If checkId is not a view
	 * in itemLayout, findViewById returns null and setVisibility throws on the first bind.
	 */
	protected PhotoStickyGridAdapter(Context context, ArrayList<GridItem> list, int itemLayout, int picId, int checkId) {
		this.itemLayout = itemLayout;
		this.picId = picId;
		this.checkId = checkId;
		this.mContext = context;
		// Holds the caller's list by reference. Changes to it appear after notifyDataSetChanged.
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names the same item only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		GridItem item = list.get(position);
		// First use of a cell: inflate with attachToRoot false because the grid adds the view
		// itself, then cache both image views in the tag so recycled cells skip findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(itemLayout, parent, false);
			mViewHolder.mImageView = (ImageView) convertView.findViewById(picId);
			mViewHolder.checkImg = (ImageView) convertView.findViewById(checkId);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Glide cancels any earlier load into the same view, so a recycled cell does not keep
		// showing the previous item's thumbnail. The placeholder also stands in when the file
		// fails to load.
		Glide.with(mContext).load(item.getLocalThumbnailPath())
				.placeholder(R.drawable.friends_sends_pictures_no)
				.error(R.drawable.friends_sends_pictures_no)
				.into(mViewHolder.mImageView);
		// Both branches are set because cells are recycled.
		if (item.isCheck()) {
			mViewHolder.checkImg.setVisibility(View.VISIBLE);
			// MULTIPLY by grey scales down every colour channel, so a checked thumbnail looks
			// dimmed under the check mark.
			mViewHolder.mImageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			mViewHolder.checkImg.setVisibility(View.GONE);
			mViewHolder.mImageView.clearColorFilter();
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Items whose sections are equal share a header, so changing how sections are numbered
		// changes the grouping.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.local_grid_header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.local_grid_header_time);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		// The header text is taken from the item at the given position, so every item in a section
		// needs to carry the same time string.
		mHeaderHolder.mTextView.setText(list.get(position).getTime());
		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImageView;
		public ImageView checkImg;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
	}
}
