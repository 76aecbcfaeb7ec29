/*
 * Shows the pictures passed in the "data" extra full screen in a swipeable pager, starting at the
 * "position" extra, or at 0 if that extra is absent. The adapter gets a listener that shows or
 * hides the back bar, and the back icon closes the screen.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldatro.app.R;
import com.eldatro.app.adapter.LocalAlbumViewPageAdapter;
import com.eldatro.app.bean.GridItem;

import java.util.ArrayList;

public class LocalAlbumViewPagerActivity extends Activity {
	private ViewPager mViewPager;
	private ArrayList<GridItem> pageData;
	private LocalAlbumViewPageAdapter adapter;
	private int position;
	private LinearLayout backLayout;
	private ImageView back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is removed and the full-screen flag is set before setContentView, because
		// window features must be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_pager_layout);

		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		backLayout = (LinearLayout) findViewById(R.id.view_pager_back_layout);
		back = (ImageView) findViewById(R.id.view_pager_back);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();

	}

	/**
	 * Handed to the adapter; each call flips the back bar between visible and gone.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backLayout.getVisibility() == View.VISIBLE) {
				backLayout.setVisibility(View.GONE);
			} else {
				backLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private void initData() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		pageData = (ArrayList<GridItem>) intent.getSerializableExtra("data");
		adapter = new LocalAlbumViewPageAdapter(this, pageData, onClickListener);
		mViewPager.setAdapter(adapter);
		// Called after setAdapter, so the pages exist when the pager jumps to the requested
		// position.
		mViewPager.setCurrentItem(position);
	}
}
