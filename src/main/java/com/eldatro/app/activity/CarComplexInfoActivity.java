/*
 * Detail screen for one car. It reads a model name, a memo, a main image path and a
 * semicolon-separated list of image paths from the launching Intent. Each image is loaded into its
 * ImageView through FinalBitmap, with the online host and image base prefixed. Each of the four
 * smaller views also stores its full URL as its tag. Tapping one loads that URL into a full-screen
 * PopupWindow, and tapping the enlarged image dismisses it.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.utils.ConstantUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class CarComplexInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.car_complex_detail_img)
	public ImageView carBigDetail;
	@ViewInject(id = R.id.car_complex_inside_img)
	public ImageView carBigInside;
	@ViewInject(id = R.id.car_complex_space_img)
	public ImageView carBigSpace;
	@ViewInject(id = R.id.car_complex_outside_img)
	public ImageView carBigOutside;
	@ViewInject(id = R.id.car_complex_memo_txt)
	public TextView carMemoTxt;
	@ViewInject(id = R.id.car_complex_big_img)
	public ImageView carBigImg;

	private PopupWindow popup; // 显示原图的popupwindow对象
	/**
	 * Created in initView and reused by onClick, so the popup image gets the same placeholder
	 * settings.
	 */
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_complex_info);
		FinalActivity.initInjectedView(this);
		mContext = this;
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("CarModel");
			String memo = intent.getStringExtra("CarMemo");
			String carBigImgUrl = intent.getStringExtra("CarBigUrl");
			String carImgsUrl = intent.getStringExtra("CarUrls");
			headTitle.setText(title);
			headTitle.setEnabled(false);
			carMemoTxt.setText(memo);
			fb = FinalBitmap.create(mContext);
			// The same placeholder is shown both while loading and when a load fails.
			fb.configLoadingImage(R.drawable.second_car_df_pic);
			fb.configLoadfailImage(R.drawable.second_car_df_pic);
			fb.display(carBigImg, ConstantUtils.ONLINE_HOST_URL
					+ ConstantUtils.ONLINE_IMG_BASE_URL + carBigImgUrl);
			// Paths map by position: 0 outside, 1 space, 2 inside, 3 detail; anything after the
			// fourth is ignored. For example "a.jpg;b.jpg" has length 2, so only the outside and
			// space views get an image and a tag, and the other two keep their layout content with
			// no tag.
			String[] urls = carImgsUrl.split(";");
			if (urls.length > 3) {
				fb.display(carBigDetail, ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[3]);
				// The tag is what onClick reads; a view without one does nothing when tapped.
				carBigDetail.setTag(ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[3]);
			}
			if (urls.length > 2) {
				fb.display(carBigInside, ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[2]);
				carBigInside.setTag(ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[2]);
			}
			if (urls.length > 1) {
				fb.display(carBigSpace, ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[1]);
				carBigSpace.setTag(ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[1]);
			}
			if (urls.length > 0) {
				fb.display(carBigOutside, ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[0]);
				carBigOutside.setTag(ConstantUtils.ONLINE_HOST_URL
						+ ConstantUtils.ONLINE_IMG_BASE_URL + urls[0]);
			}

		}
		// All four views get the listener even when no URL was set, because onClick filters them
		// by tag. The popup built below is full-screen, created once, and reused for every tap.
		carBigDetail.setOnClickListener(this);
		carBigInside.setOnClickListener(this);
		carBigSpace.setOnClickListener(this);
		carBigOutside.setOnClickListener(this);
		// 初始化pop弹出层
		LayoutInflater inflater = LayoutInflater.from(this);
		// 引入窗口配置文件 弹窗布局
		View view = inflater.inflate(R.layout.popup_orinal_picture,
				(ViewGroup) findViewById(R.id.car_complex_ll_root), false);
		// 创建PopupWindow对象
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the popup window is not left attached to a destroyed
		// activity.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The popup's single ImageView has its content replaced on each tap, so only one enlarged
		// image exists at a time.
		ImageView img = (ImageView) popup.getContentView().findViewById(
				R.id.pop_pic_img);
		String url = (String) v.getTag();
		if (url == null) {
			return;
		}
		fb.display(img, url);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// 显示PopupWindow
		popup.showAtLocation((View) findViewById(R.id.car_complex_ll_root),
				Gravity.CENTER, 0, 0);
	}

}
