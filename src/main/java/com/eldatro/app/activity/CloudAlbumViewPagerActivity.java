/*
 * Shows a full-screen ViewPager over the CloudVideoAlbumBean list passed as the serializable
 * "data" extra. It opens at the "position" extra, which defaults to 0 when absent. A tap listener
 * handed to the adapter shows or hides the back bar, and the back button closes the screen.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldatro.app.R;
import com.eldatro.app.adapter.CloudAlbumViewPageAdapter;
import com.eldatro.app.bean.CloudVideoAlbumBean;

import java.util.ArrayList;

public class CloudAlbumViewPagerActivity extends Activity {
	private ViewPager mViewPager;
	private LinearLayout backLayout;
	private ImageView back;
	private int position;

	private CloudAlbumViewPageAdapter adapter;
	private ArrayList<CloudVideoAlbumBean> pageData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs after super.onCreate but before setContentView, which is when
		// requestWindowFeature must be called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.view_pager_layout);
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		backLayout = (LinearLayout) findViewById(R.id.view_pager_back_layout);
		back = (ImageView) findViewById(R.id.view_pager_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CloudAlbumViewPagerActivity.this.finish();
			}
		});
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		pageData = (ArrayList<CloudVideoAlbumBean>) intent.getSerializableExtra("data");

		adapter = new CloudAlbumViewPageAdapter(this, pageData, onClickListener);
		mViewPager.setAdapter(adapter);

		// The adapter is attached before the jump to position; ViewPager clamps a position outside
		// the list to its valid range.
		mViewPager.setCurrentItem(position);
	}

	/**
	 * The adapter receives this listener and calls it on page taps, so each tap flips the back bar
	 * between VISIBLE and GONE.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backLayout.getVisibility() == View.VISIBLE)
				backLayout.setVisibility(View.GONE);
			else
				backLayout.setVisibility(View.VISIBLE);
		}
	};
}
