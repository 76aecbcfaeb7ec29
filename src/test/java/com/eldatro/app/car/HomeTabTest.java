/*
 * Checks the home tab fragment of MainActivity: which drawable each dashboard icon shows for the
 * saved vehicle status and after the sync broadcast, that the centre logo is the file downloaded
 * into the afinal disk cache, and where each button leads with and without a bound car. Icons are
 * compared by the resource id Robolectric records for each drawable, so a state change shows as a
 * different id. Status changes go through CarScreens.saveStatus followed by the sync broadcast and
 * an idle looper, which is when the tab re-reads the status.
 */
package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.eldatro.app.R;
import com.eldatro.app.activity.CarLocationMapActivity;
import com.eldatro.app.activity.DrivingRecordActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.MyCarReportActivity;
import com.eldatro.app.activity.OneKeyScansActivity;
import com.eldatro.app.activity.RealCardInfoActivity;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.fragment.CarControlFragment;

import java.io.File;
import java.util.concurrent.Callable;

import net.tsz.afinal.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The home tab: dashboard from the saved status, the car logo, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	/**
	 * Returns the resource id that the image's drawable was created from, as recorded by its
	 * shadow.
	 */
	private static int shown(ImageView view) {
		return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void dashboardShowsTheSavedStatusAndFollowsSync() {
		MainActivity main = CarScreens.home();
		final CarControlFragment tab = CarScreens.homeTab(main);
		// demo car: online, engine off, doors locked, GPS fixed, 12345.6 km
		assertEquals("12345km", tab.carMileageTxt.getText().toString());
		assertEquals(R.drawable.icon_dashboard_engine_normal, shown(tab.carEngine));
		assertEquals(R.drawable.icon_dashboard_close_door_pressed, shown(tab.carDoorClosed));
		assertEquals(R.drawable.icon_dashboard_gps_pressed, shown(tab.carGPS));
		assertEquals(R.drawable.icon_dashboard_gsm_pressed, shown(tab.carGSM));

		// Turns the engine on, sets doorLock to 2 and moves the mileage on. The door icons then
		// swap: the open icon becomes pressed and the closed icon normal.
		CarScreens.saveStatus(new CarScreens.StatusEdit() {
			@Override
			public void apply(VehicleStatusInfo s) {
				s.engineStatus = 1;
				s.doorLock = 2;
				s.mileAge = 12400.2f;
			}
		});
		main.sendBroadcast(new Intent("syn_broad_aciton"));
		CarScreens.idle();
		assertEquals("12400km", tab.carMileageTxt.getText().toString());
		assertEquals(R.drawable.icon_dashboard_engine_pressed, shown(tab.carEngine));
		assertEquals(R.drawable.icon_dashboard_open_door_pressed, shown(tab.carDoorOpened));
		assertEquals(R.drawable.icon_dashboard_close_door_normal, shown(tab.carDoorClosed));

		// Once the car is offline, the engine icon turns normal even though the edit above set the
		// engine on, and GSM turns normal too.
		CarScreens.saveStatus(new CarScreens.StatusEdit() {
			@Override
			public void apply(VehicleStatusInfo s) {
				s.isOnline = 2;
			}
		});
		main.sendBroadcast(new Intent("syn_broad_aciton"));
		CarScreens.idle();
		assertEquals(R.drawable.icon_dashboard_engine_normal, shown(tab.carEngine));
		assertEquals(R.drawable.icon_dashboard_gsm_normal, shown(tab.carGSM));
	}

	/** The picture files are read as Robolectric's own bitmaps here, which keep the path they came from. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void carLogoIsTheFileMainActivityDownloads() {
		MainActivity main = CarScreens.home();
		final CarControlFragment tab = CarScreens.homeTab(main);
		// The file MainActivity writes the logo to, inside afinal's disk cache directory.
		final File logo = new File(Utils.getDiskCacheDir(main, "afinalCache"), "carlogo");
		// The download and decode are asynchronous. The wait ends once the file exists and the
		// shown bitmap was created from exactly that path.
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable d = tab.centerLogo.getDrawable();
				return logo.exists() && d instanceof BitmapDrawable
						&& logo.getPath().equals(Shadows.shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath());
			}
		});
	}

	@Test
	public void eachButtonOpensItsScreen() {
		MainActivity main = CarScreens.home();
		CarControlFragment tab = CarScreens.homeTab(main);
		// Each click is checked before the next, because getNextStartedActivity consumes the
		// intent it returns.
		assertOpens(main, tab.drivingRecord, DrivingRecordActivity.class);
		assertOpens(main, tab.centerArea, CarLocationMapActivity.class);
		assertOpens(main, tab.drivingReport, MyCarReportActivity.class);
		assertOpens(main, tab.realTimeCondition, RealCardInfoActivity.class);
		assertOpens(main, tab.autoDetection, OneKeyScansActivity.class);

		// Tire pressure opens a not-yet-available dialog and starts no activity.
		tab.tirePressure.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("此业务暂未开放", Shadows.shadowOf(dialog).getMessage().toString());
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Compares the started component's class name with the expected screen class.
	 */
	private static void assertOpens(MainActivity main, View button, Class<?> screen) {
		button.performClick();
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutABoundCarEveryButtonSaysSo() {
		// A fresh customer with no bound car; the account is added only if the platform lacks it.
		CarScreens.pointAtStandIns();
		String phone = "13900000005";
		if (StandIns.platform().customer(phone) == null) {
			StandIns.platform().addCustomer(phone, "654321");
		}
		MainActivity main = CarScreens.home(phone, "654321");
		CarControlFragment tab = CarScreens.homeTab(main);
		View[] buttons = {tab.drivingRecord, tab.centerArea, tab.drivingReport, tab.realTimeCondition,
				tab.tirePressure, tab.autoDetection};
		for (View button : buttons) {
			// Reset per button so that each toast is checked on its own.
			ShadowToast.reset();
			button.performClick();
			assertEquals("未绑定车辆", ShadowToast.getTextOfLatestToast());
			assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		}
		// Without a car, even tire pressure only toasts and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
