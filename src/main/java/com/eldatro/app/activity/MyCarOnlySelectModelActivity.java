/*
 * Hosts the model-picking fragment for a brand named by the caller, and returns the picked model
 * id and name as the activity result before closing.
 */
package com.eldatro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.eldatro.app.R;
import com.eldatro.app.fragment.FragmentMyCarSelectModel;

public class MyCarOnlySelectModelActivity extends FragmentActivity {
	FragmentMyCarSelectModel fragmentMyCarSelectModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycar_only_select_model);
		// The fragment comes from the layout, so it exists here before the listener is attached
		// and before `changeVehicleModel` is called.
		fragmentMyCarSelectModel = (FragmentMyCarSelectModel) getSupportFragmentManager()
				.findFragmentById(R.id.car_brand_center);

		// The result goes in extra "carData": the picked model under "carModelId" and "carModelName".
		fragmentMyCarSelectModel.setOnModelCallListener(new FragmentMyCarSelectModel.OnModelCallListener() {

			@Override
			public void OnModelCall(String brandid, String brandname,
					String modelid, String modelname) {
				Intent it = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("carModelId", modelid);
				bundle.putSerializable("carModelName", modelname);
				it.putExtra("carData", bundle);
				MyCarOnlySelectModelActivity.this.setResult(RESULT_OK, it);
				MyCarOnlySelectModelActivity.this.finish();
			}
		});

		// Missing extras reach `changeVehicleModel` as null, since `getStringExtra` returns null
		// for absent keys.
		Intent intent = getIntent();
		if (intent != null) {
			String carBrandId = intent.getStringExtra("carBrandId");
			String carBrandName = intent.getStringExtra("carBrandName");
			fragmentMyCarSelectModel.changeVehicleModel(carBrandId,
					carBrandName);
		}
	}

	/**
	 * Adds nothing beyond the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
