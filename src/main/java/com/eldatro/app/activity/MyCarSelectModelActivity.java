/*
 * Two-step picker: brands are listed in the center fragment and models in a fragment inside an
 * end-side drawer. Picking a brand loads its models and opens the drawer in code; picking a model
 * returns brand and model together as the activity result and closes. The drawer stays locked
 * closed except while open, so users cannot swipe it out before a brand is chosen.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.fragment.FragmentMyCarSelectBrand;
import com.eldatro.app.fragment.FragmentMyCarSelectModel;

public class MyCarSelectModelActivity extends FragmentActivity {

	private TextView cancelTxt, finishTxt;
	private DrawerLayout mdrawerLayout;
	private FragmentMyCarSelectBrand fragmentMyCarSelectBrand;
	private FragmentMyCarSelectModel fragmentMyCarSelectModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar_select_model);
		cancelTxt = (TextView) findViewById(R.id.car_select_cancel);
		finishTxt = (TextView) findViewById(R.id.car_select_finish);
		fragmentMyCarSelectBrand = (FragmentMyCarSelectBrand) getSupportFragmentManager()
				.findFragmentById(R.id.car_brand_center);
		fragmentMyCarSelectModel = (FragmentMyCarSelectModel) getSupportFragmentManager()
				.findFragmentById(R.id.car_model_right);
		
		// Locked closed, the drawer can only be opened from code, and that happens in the brand
		// callback.
		mdrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// 锁定侧滑菜单
		mdrawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mdrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {
				// Unlocking while open lets the user swipe the model list shut.
				mdrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View arg0) {
				// Relocks on close so the empty or stale model list can't be swiped back open
				// without picking a brand again.
				mdrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});
		
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without `setResult`, so the caller gets RESULT_CANCELED and no data.
				MyCarSelectModelActivity.this.finish();
			}
		});
		

		fragmentMyCarSelectBrand.setOnBrandCallListener(new FragmentMyCarSelectBrand.OnBrandCallListener() {

			@Override
			public void OnBrandCall(String brandid, String brandname) {
				// Models are loaded for the new brand before the drawer opens, so the drawer shows
				// that brand's list.
				fragmentMyCarSelectModel.changeVehicleModel(brandid, brandname);
				mdrawerLayout.openDrawer(GravityCompat.END);
			}
		});
		fragmentMyCarSelectModel.setOnModelCallListener(new FragmentMyCarSelectModel.OnModelCallListener() {

			@Override
			public void OnModelCall(String brandid, String brandname,
					String modelid, String modelname) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				// All four keys go into the `carData` bundle, brand and model together.
				bundle.putSerializable("carBrandId", brandid);
				bundle.putSerializable("carBrandName", brandname);
				bundle.putSerializable("carModelId", modelid);
				bundle.putSerializable("carModelName", modelname);
				it.putExtra("carData", bundle);
				MyCarSelectModelActivity.this.setResult(RESULT_OK, it);
				MyCarSelectModelActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
}
