/*
 * Hosts a four-tab report screen whose pages are day, month, section and oil fragments in a
 * ViewPager. An underline cursor image slides beneath the selected tab. currIndex is shared state:
 * initData reads it from the intent, initImageView uses it to place the cursor, and the page
 * listener reads the old value before overwriting it. Tab clicks only change the pager's page, and
 * the resulting page-selected callback is what moves the cursor. Because the listener computes its
 * slide distances from offset and bmpW when it is constructed, initImageView must run before
 * initViewPager.
 */
package com.eldatro.app.activity;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.adapter.FragmentViewPagerAdapter;
import com.eldatro.app.fragment.DayReportFragment;
import com.eldatro.app.fragment.MonthReportFragment;
import com.eldatro.app.fragment.OilReportFragment;
import com.eldatro.app.fragment.SectionReportFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @see 我的车报告 页面
 * 
 */
public class ReportActivity extends FragmentActivity {

	@ViewInject(id = R.id.cursor)
	private ImageView cursor;// 动画图片
	@ViewInject(id = R.id.text1)
	private TextView dayTab;
	@ViewInject(id = R.id.text2)
	private TextView monthTab;
	@ViewInject(id = R.id.text3)
	private TextView sectionTab;
	@ViewInject(id = R.id.text4)
	private TextView oilTab;
	@ViewInject(id = R.id.vPager)
	private ViewPager mPager;// 页卡内容
	/**
	 * Order here fixes page indices 0 to 3, which must match the indices given to the tab click
	 * listeners and the cursor positions.
	 */
	private List<Fragment> listFragments;
	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		FinalActivity.initInjectedView(this);
		
		FinalActivity.initInjectedView(this);
		// Order matters: currIndex must be read before the cursor is placed, and offset and bmpW
		// must be set before the page listener is built in initViewPager.
		initData();
		initImageView();
		initTextView();
		initViewPager();
	}

	private void initData(){
		Bundle extras = getIntent().getExtras();
		// getInt yields 0 when the "current" key is absent, which opens the day tab.
		currIndex =extras.getInt("current");
	}
	/**
	 * 初始化头标
	 */
	private void initTextView() {
		headTitle.setText(R.string.title_activity_my_car_report);
		headTitle.setEnabled(false);
		dayTab.setOnClickListener(new MyOnClickListener(0));
		monthTab.setOnClickListener(new MyOnClickListener(1));
		sectionTab.setOnClickListener(new MyOnClickListener(2));
		oilTab.setOnClickListener(new MyOnClickListener(3));
	}
	
	public void goBack(View v) {
		finish();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		listFragments = new ArrayList<Fragment>();
		listFragments.add(new DayReportFragment());
		listFragments.add(new MonthReportFragment());
		listFragments.add(new SectionReportFragment());
		listFragments.add(new OilReportFragment());
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), mPager, listFragments);
		mPager.setAdapter(adapter);
		
		// Set before the listener is attached, so selecting the initial page fires no cursor
		// animation; initImageView has already positioned the cursor.
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 页卡切换监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Field initializers run when the listener is constructed, capturing offset and bmpW at
		 * that moment; later changes to those fields are not seen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case slides from the previous tab's delta to the new tab's delta. Coming from
			// tab 0 the start is offset rather than 0, matching where initImageView first left the
			// cursor.
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;
			}

			// Updated only after the animation is built, because the cases above need the previous
			// index.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 初始化动画
	 */
	private void initImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor inside one quarter of the screen. For a 720 px screen and a 60 px
		// image, offset is (180 - 60) / 2 = 60, and then one = 180, two = 360, three = 540.
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int three = one * 3;// 页卡1 -> 页卡4 偏移量
		Animation animation =null;
		switch (currIndex) {
		case 0:
			// Tab 0 needs no slide; the image matrix shifts the cursor by offset and the method
			// returns early.
			matrix.postTranslate(offset, 0);
			cursor.setImageMatrix(matrix);// 设置动画初始位置
			return;
		case 1:
			 animation = new TranslateAnimation(offset, one, 0, 0);
			break;
		case 2:
			 animation = new TranslateAnimation(offset, two, 0, 0);
			break;
		case 3:
			 animation = new TranslateAnimation(offset, three, 0, 0);
			break;
		}
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}
	/**
	 * 文本点击监听
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page triggers onPageSelected, which slides the cursor, so clicks and
			// swipes share one path.
			mPager.setCurrentItem(index);

		}

	};

}
