/*
 * Shows one used car's details from the launching Intent: its title, its description and a main
 * photo, plus up to four photos loaded from the online image base. Each of the four small photos
 * keeps its full URL as its view tag. Tapping one loads that URL into a full-screen popup, and
 * tapping the popup image closes it. The popup is built once in initView and reused for every tap,
 * and onDestroy dismisses it if it is still showing.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.utils.ConstantUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class SecondHandCarInfoActivity extends BaseActivity implements OnClickListener {

	@ViewInject(id = R.id.car_complex_big_img)
	public ImageView carBigImg; // 首页大图

	@ViewInject(id = R.id.car_complex_detail_img)
	public ImageView carBigDetail; // 细节图

	@ViewInject(id = R.id.car_complex_inside_img)
	public ImageView carBigInside; // 内饰图

	@ViewInject(id = R.id.car_complex_space_img)
	public ImageView carBigSpace;// 空间图

	@ViewInject(id = R.id.car_complex_outside_img)
	public ImageView carBigOutside;// 外观图

	@ViewInject(id = R.id.car_complex_memo_txt)
	public TextView carMemoTxt; // 描述信息

	@ViewInject(id = R.id.head_title)
	public TextView headTitle; // 标题

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack; // 返回按钮

	private PopupWindow popup;

	/**
	 * Created only inside the intent branch of initView; onClick only reaches it after a tag was
	 * set in that same branch.
	 */
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_complex_info);
		// Must follow setContentView, since the annotated fields are filled from the layout just
		// set.
		FinalActivity.initInjectedView(this);
		mContext = this;
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			String carModel = intent.getStringExtra("CarModel");
			String carMemo = intent.getStringExtra("CarMemo");
			String carBigUrl = intent.getStringExtra("CarBigUrl");
			String carUrls = intent.getStringExtra("CarUrls");
			headTitle.setText(carModel);
			headTitle.setEnabled(false);
			carMemoTxt.setText(carMemo);
			fb = FinalBitmap.create(mContext);
			// The same placeholder is shown while loading and when loading fails.
			fb.configLoadingImage(R.drawable.second_car_df_pic);
			fb.configLoadfailImage(R.drawable.second_car_df_pic);
			fb.display(carBigImg, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + carBigUrl);
			// CarUrls is a semicolon-separated list: index 0 goes to outside, 1 to space, 2 to
			// inside and 3 to detail, and extra entries are ignored. For example, "a.jpg;b.jpg"
			// fills outside and space only, and the other two get no tag.
			String[] urlArray = carUrls.split(";");
			if (urlArray.length > 3) {
				fb.display(carBigDetail, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[3]);
				carBigDetail.setTag(ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[3]);
			}
			if (urlArray.length > 2) {
				fb.display(carBigInside, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[2]);
				carBigInside.setTag(ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[2]);
			}
			if (urlArray.length > 1) {
				fb.display(carBigSpace, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[1]);
				carBigSpace.setTag(ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[1]);
			}
			if (urlArray.length > 0) {
				fb.display(carBigOutside, ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[0]);
				carBigOutside.setTag(ConstantUtils.ONLINE_HOST_URL + ConstantUtils.ONLINE_IMG_BASE_URL + urlArray[0]);
			}
		}

		// Listeners are set on all four views even without a URL; onClick returns early for those
		// because their tag is null.
		carBigDetail.setOnClickListener(this);
		carBigInside.setOnClickListener(this);
		carBigSpace.setOnClickListener(this);
		carBigOutside.setOnClickListener(this);

		LayoutInflater lif = LayoutInflater.from(this);
		// Inflated with the root for layout params but not attached (false), so the PopupWindow
		// can own it as content.
		View popView = lif.inflate(R.layout.popup_orinal_picture, (ViewGroup) findViewById(R.id.car_complex_ll_root), false);
		popup = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destroy keeps the popup window from outliving the activity's window.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// The popup content is shared, so its image view is looked up again on each tap.
		ImageView popImg = (ImageView) popup.getContentView().findViewById(R.id.pop_pic_img);

		String path = (String) v.getTag();
		if (path == null) {
			return;
		}
		fb.display(popImg, path);
		// Replaces any listener from an earlier tap; one tap on the enlarged image closes the
		// popup.
		popImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// Shown centred over the root layout with no offset, filling the screen.
		popup.showAtLocation((View) findViewById(R.id.car_complex_ll_root), Gravity.CENTER, 0, 0);
	}
}
