/*
 * Pages through cloud album images, one zoomable TouchImageView per item, loaded with Glide at
 * screen size and centered with FIT_CENTER. Views removed in destroyItem go into a pool that
 * instantiateItem draws from first, so paging reuses views instead of creating one per item. Every
 * page shares the single click listener given to the constructor.
 */
package com.eldatro.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.eldatro.app.R;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CloudVideoAlbumBean;
import com.eldatro.app.views.TouchImageView;

import java.util.ArrayList;
import java.util.LinkedList;

public class CloudAlbumViewPageAdapter extends PagerAdapter {
    private ArrayList<CloudVideoAlbumBean> listData;
    private Context context;
    /**
     * Pool of detached page views: instantiateItem takes from the front, and destroyItem adds to
     * the back.
     */
    private LinkedList<TouchImageView> recycledView;
    private View.OnClickListener onClickListener;

    public CloudAlbumViewPageAdapter(Context context, ArrayList<CloudVideoAlbumBean> listData,
                                     View.OnClickListener onClickListener) {
        this.context = context;
        this.listData = listData;
        recycledView = new LinkedList<>();
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (recycledView == null)
            recycledView = new LinkedList<>();

        TouchImageView photoView = null;
        // A reused view gets a new Glide load into it, which replaces the image from its previous
        // page.
        if (recycledView.size() > 0) {
            photoView = recycledView.getFirst();
            recycledView.removeFirst();
        } else {
            photoView = new TouchImageView(container.getContext());
        }
        // Screen size from the application; the image is decoded at that size, e.g. 1080 x 1920.
        int hight = AppApplication.getInstance().screenSize.y;
        int width = AppApplication.getInstance().screenSize.x;
        Glide.with(context)
                .load(listData.get(position).getFpath())
                .override(width, hight)
                .placeholder(R.drawable.black_bg)
                .into(photoView);
        LinearLayout.LayoutParams para = new
                LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        para.gravity = Gravity.CENTER;
        photoView.setLayoutParams(para);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnClickListener(onClickListener);
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached before pooling, because Android refuses to add a view that still
        // has a parent to another container.
        container.removeView((View) object);
        if (object != null && object instanceof TouchImageView) {
            recycledView.addLast((TouchImageView) object);
        }
    }
}
