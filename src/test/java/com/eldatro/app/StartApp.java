package com.eldatro.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import org.robolectric.RuntimeEnvironment;
import standin.StandIns;

/**
 * The app's start in its host: starts the stand-ins, launches the manifest's launcher intent, runs the main
 * looper, prints the screen it reached and saves a screenshot of it (target/start.png). It gives the phone an
 * IMEI, which the app sends with its requests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.start();
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The phone's IMEI, which the app sends with its requests.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((android.telephony.TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("860000000000099");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity first = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		Intent next = Shadows.shadowOf(first).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Reached screen: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(shot));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream(new File("target/start.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals("com.eldatro.app.activity.MainActivity", screen.getClass().getName());
	}
}
