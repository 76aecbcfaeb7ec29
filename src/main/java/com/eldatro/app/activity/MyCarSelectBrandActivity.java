/*
 * Hosts the brand-picking fragment and returns the picked brand as the activity result, then
 * closes.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldatro.app.R;
import com.eldatro.app.fragment.FragmentMyCarSelectBrand;

public class MyCarSelectBrandActivity extends FragmentActivity {
	FragmentMyCarSelectBrand fragmentMyCarSelectBrand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar_select_brand);
		fragmentMyCarSelectBrand = (FragmentMyCarSelectBrand) getSupportFragmentManager()
				.findFragmentById(R.id.car_brand_center);

		fragmentMyCarSelectBrand
				.setOnBrandCallListener(new FragmentMyCarSelectBrand.OnBrandCallListener() {

					@Override
					public void OnBrandCall(String brandid, String brandname) {
						Intent it = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("carBrandId", brandid);
						bundle.putSerializable("carBrandName", brandname);
						it.putExtra("carData", bundle);
						MyCarSelectBrandActivity.this.setResult(RESULT_OK, it);
						MyCarSelectBrandActivity.this.finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
