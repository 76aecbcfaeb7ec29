/*
 * Pages through local album images in a ViewPager, loading each file with Glide into a
 * TouchImageView. Views removed in destroyItem are queued in recycledView and used again first by
 * instantiateItem, so only a few image views exist at any time. The page view itself is the object
 * returned for each position, and isViewFromObject matches it by identity.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.eldatro.app.R;
import com.eldatro.app.bean.GridItem;
import com.eldatro.app.views.TouchImageView;

import java.util.ArrayList;
import java.util.LinkedList;

public class LocalAlbumViewPageAdapter extends PagerAdapter {
    private ArrayList<GridItem> listData;
    private LinkedList<TouchImageView> recycledView;
    private Context context;
    private View.OnClickListener onClickListener;

    public LocalAlbumViewPageAdapter(Context context, ArrayList<GridItem> listData, View.OnClickListener listener) {
        this.context = context;
        this.listData = listData;
        this.recycledView = new LinkedList<TouchImageView>();
        this.onClickListener = listener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (recycledView == null) {
            recycledView = new LinkedList<TouchImageView>();
        }
        TouchImageView photoView;
        // A reused view is taken from the front and returned at the back, so the queue cycles
        // through the views in order.
        if (recycledView.size() > 0) {
            photoView = recycledView.getFirst();
            recycledView.removeFirst();
        } else {
            photoView = new TouchImageView(container.getContext());
        }

        // A bounds-only decode reads the image size without allocating pixels. Glide then loads
        // the image at half that size; a 4000x3000 photo, for example, loads at 2000x1500. If the
        // size can't be read, Math.max keeps both sides at least 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(listData.get(position).getPath(), options);
        int hight = options.outHeight;
        int width = options.outWidth;

        Glide.with(context).load(listData.get(position).getPath())
                .placeholder(R.drawable.black_bg).override(Math.max(1, width/2), Math.max(1, hight/2))
                .into(photoView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        photoView.setLayoutParams(params);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The caller's single listener is shared by every page.
        photoView.setOnClickListener(onClickListener);
        container.addView(photoView);
        return photoView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Only TouchImageView pages are queued for reuse, after they have been detached from the
        // container.
        if (object != null && object instanceof TouchImageView)
            recycledView.addLast((TouchImageView) object);
    }
}
