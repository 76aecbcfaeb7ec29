package com.eldatro.app.adapter;

import android.content.Context;

import com.eldatro.app.R;
import com.eldatro.app.bean.GridItem;

import java.util.ArrayList;

/**
 * Grid of downloaded videos' thumbnails under date headers, as PhotoStickyGridAdapter.
 */
public class VideoStickyGridAdapter extends PhotoStickyGridAdapter {

	public VideoStickyGridAdapter(Context context, ArrayList<GridItem> list) {
		super(context, list, R.layout.local_video_grid_item, R.id.local_video_pic, R.id.local_video_pic_check_img);
	}
}
