/*
 * Shows the car-owner service menu. After the layout is set, FinalActivity injects the annotated
 * views, and initView sets a fixed, disabled title and sends clicks on the three rows to onClick,
 * which opens the designated-driving, car rental or oil price screen that matches the row id.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * 车主服务
 * 
 */
public class MyCarServiceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The click attribute names goBack, so the injector binds the back row to that public method
	 * by its name, and renaming the method breaks the link.
	 */
	@ViewInject(id = R.id.ll_back, click = "goBack")
	public LinearLayout llBack;
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;
	@ViewInject(id = R.id.rl_instead_drive)
	public LinearLayout insteadDrive;
	@ViewInject(id = R.id.rl_car_rental)
	public LinearLayout carRental;
	@ViewInject(id = R.id.rl_today_oil_price)
	public LinearLayout todayOilPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_service);
		mContext = this;
		// This must run after setContentView because injection looks the annotated ids up in the
		// layout just set. Until it runs, the fields are null and initView would fail.
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		headTitle.setText(R.string.title_activity_my_car_service);
		headTitle.setEnabled(false);
		insteadDrive.setOnClickListener(this);
		carRental.setOnClickListener(this);
		todayOilPrice.setOnClickListener(this);
	}

	/***
	 * 功能 ：回退事件
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_instead_drive:
			startActivity(new Intent(MyCarServiceActivity.this,
					CarInsteadDriveActivity.class));
			break;
		case R.id.rl_car_rental:
			startActivity(new Intent(MyCarServiceActivity.this,
					CarRentalActivity.class));

			break;
		case R.id.rl_today_oil_price:
			startActivity(new Intent(MyCarServiceActivity.this,
					TodayOilPriceActivity.class));
			break;
		}
	}
}
