/*
 * Tests the slide-menu drawer of MainActivity: its header, filled from the signed-in demo account,
 * the car status, the logos and the weather, and its items. Logos are checked by waiting for the
 * downloaded files in the afinal disk cache and then for the round drawables drawn from them. For
 * the weather, the test grants location permissions, sets a GPS fix and advances the main looper
 * past MainActivity's locating delay, then waits for the weather saved in shared preferences. The
 * item test opens the drawer, lets its animation settle, clicks each item and checks both the
 * started screen and that the drawer closed; a logged-out MainActivity offers the login instead.
 */
package com.eldatro.app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.AlertMsgSwitchActivity;
import com.eldatro.app.activity.BindTerminalActivity;
import com.eldatro.app.activity.CarArchivesActivity;
import com.eldatro.app.activity.InsuranceInfoActivity;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.MyInfoActivity;
import com.eldatro.app.activity.OrderStartActivity;
import com.eldatro.app.activity.SecuritySettingActivity;
import com.eldatro.app.activity.TerminalInfoActivity;
import com.eldatro.app.fragment.SlideMenuFragment;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.tsz.afinal.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import standin.StandIns;

/** The drawer: its header from the account, and its items. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	@Test
	public void headerShowsTheAccountTheCarAndTheLogos() throws Exception {
		final MainActivity main = Account.signInDemo();
		SlideMenuFragment drawer = Account.drawer(main);
		assertEquals("演示用户", drawer.txtUserName.getText().toString());
		assertEquals("示例车型 1.6L 自动", drawer.txtCarType.getText().toString());
		// The engine status is the "off" string resource, read through main so it matches the
		// app's locale.
		assertEquals(main.getString(R.string.menu_statue_off), drawer.txtEngineStatus.getText().toString());
		assertEquals("12.6V", drawer.txtBatteryStatus.getText().toString());
		assertEquals("4", drawer.txtSignalStrength.getText().toString());
		assertEquals("25.5℃", drawer.txtCarTemperature.getText().toString());

		// Both logos are saved as "userlogo" and "carlogo" in the same "afinalCache" folder, so
		// the car logo's path is built from the user logo's parent.
		final File userlogo = new File(Utils.getDiskCacheDir(main, "afinalCache"), "userlogo");
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return userlogo.exists() && new File(userlogo.getParentFile(), "carlogo").exists();
			}
		});
		assertArrayEquals(StandIns.platform().customer(PlatformServer.DEMO_USER).headIcon,
				Files.readAllBytes(userlogo.toPath()));
		// the download's broadcast makes the drawer show both logos, cut round
		final SlideMenuFragment shown = drawer;
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.imgUserHeadIcon.getDrawable() instanceof RoundedBitmapDrawable
						&& shown.imgCarIcon.getDrawable() instanceof RoundedBitmapDrawable;
			}
		});
	}

	@Test
	public void headerShowsTheWeatherOfThePhonesCity() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Without these permissions and a last known fix the screen has no location to look up
		// weather for.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.909);
		fix.setLongitude(116.397);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The controller is kept so the activity can later be paused and resumed.
		ActivityController<MainActivity> main = Account.signInController(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
		final Context context = app;
		// MainActivity starts locating 2 s after it opens
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The weather is saved as JSON under "WeatherInfo"; until it is there, the drawer
				// has nothing to show.
				return SharedPreferenceUtil.getStringValue(context, "WeatherInfo") != null;
			}
		});
		// The expected city and temperature come from the saved JSON, so the test does not depend
		// on fixed weather text.
		JSONObject weather = JSONObject.parseObject(SharedPreferenceUtil.getStringValue(context, "WeatherInfo"));
		// shown when the drawer is shown again, e.g. back from another screen
		main.pause().resume();
		SlideMenuFragment drawer = Account.drawer(main.get());
		assertEquals(weather.getString("currentCity"), drawer.txtCity.getText().toString());
		// This makes sure the equality above did not pass on two empty strings.
		assertTrue(drawer.txtCity.getText().length() > 0);
		assertEquals(weather.getJSONArray("weather_data").getJSONObject(0).getString("temperature"),
				drawer.txtTemperature.getText().toString());
	}

	@Test
	public void eachItemOpensItsScreenAndClosesTheDrawer() {
		MainActivity main = Account.signInDemo();
		SlideMenuFragment drawer = Account.drawer(main);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.dl_menu_left);
		// Each pair is a drawer view and the activity its click must start.
		Object[][] items = {{drawer.layoutUserHeader, MyInfoActivity.class},
				{drawer.txtDeviceBind, BindTerminalActivity.class}, {drawer.txtCarInfo, CarArchivesActivity.class},
				{drawer.txtInsuranceInfo, InsuranceInfoActivity.class}, {drawer.txtReserveStart, OrderStartActivity.class},
				{drawer.txtMessageHint, AlertMsgSwitchActivity.class}, {drawer.txtDeviceInfo, TerminalInfoActivity.class},
				{drawer.txtSafeSetting, SecuritySettingActivity.class}};
		for (Object[] item : items) {
			main.openLeftMenu();
			settle(layout);
			assertTrue(layout.isDrawerOpen(Gravity.LEFT));
			((android.view.View) item[0]).performClick();
			settle(layout);
			// getNextStartedActivity takes the intent off the shadow's queue, so each loop sees
			// only its own item's intent.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
			assertFalse(layout.isDrawerOpen(Gravity.LEFT));
		}
	}

	/** Runs the drawer's slide animation to its end. */
	private static void settle(DrawerLayout layout) {
		// 100 steps of 20 ms give 2 s of looper time; each computeScroll moves the drawer on as a
		// drawn frame would.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			layout.computeScroll();
		}
	}

	@Test
	public void loggedOutItemsOfferTheLogin() {
		StandIns.start();
		// The activity is built without signing in, so the drawer has no account.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Account.drawer(main).txtCarInfo.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A null intent shows the click started nothing before the dialog was answered.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Going to the login also finishes MainActivity.
		assertTrue(main.isFinishing());
	}
}
