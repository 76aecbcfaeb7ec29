/*
 * Shows a screen titled with today's oil price, with a back control that closes it. The shown code
 * loads no data.
 */
package com.eldatro.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldatro.app.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @类名 ：TodayOilPriceActivity
 * @介绍 ：今日油价Activity
 */
public class TodayOilPriceActivity extends Activity {
	/**
	 * Filled by FinalActivity.initInjectedView in onCreate, so it is null before that call.
	 */
	@ViewInject(id = R.id.head_title)
	public TextView headTitle;

	@ViewInject(click = "goBack", id = R.id.ll_back)
	public LinearLayout llBack;

	/**
	 * 功能描述 ：生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_oil_price);
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		headTitle.setText(R.string.title_activity_today_oil_price);
		// Disabled so the title does not respond to taps.
		headTitle.setEnabled(false);
	}

	/**
	 * 功能描述 ：点击左上角返回，finish
	 */
	public void goBack(View view) {
		finish();
	}
}
