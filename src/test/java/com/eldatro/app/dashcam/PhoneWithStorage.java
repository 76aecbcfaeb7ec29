package com.eldatro.app.dashcam;

import android.os.Environment;

import com.eldatro.app.application.AppApplication;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The app on a phone whose external storage is mounted (16 GiB, 8 GiB free), as the dashcam screens need. */
public class PhoneWithStorage extends AppApplication {

	static final int BLOCKS = 4 * 1024 * 1024;
	static final int FREE_BLOCKS = 2 * 1024 * 1024;

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
		super.onCreate();
	}
}
