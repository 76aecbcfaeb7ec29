package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.eldatro.app.activity.CarLocationMapActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.R;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.utils.DateUtil;
import com.eldatro.app.utils.SerializableFileUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The car on the map (CarLocationMapActivity): status, position and address, the person, traffic, share. */
@RunWith(RobolectricTestRunner.class)
public class CarMapTest {

	/** What the geocoding stand-in answers for a point. */
	private static String address(double lat, double lng) {
		// Locale.ENGLISH keeps the decimal point a dot. Each part truncates the coordinates to
		// fewer digits: (30.5, 120.25) gives
		// "30,120省30.5,120.2市30.50,120.25区30.500000,120.250000号".
		return String.format(java.util.Locale.ENGLISH, "%d,%d省%.1f,%.1f市%.2f,%.2f区%.6f,%.6f号", (int) Math.floor(lat),
				(int) Math.floor(lng), Math.floor(lat * 10) / 10, Math.floor(lng * 10) / 10, Math.floor(lat * 100) / 100,
				Math.floor(lng * 100) / 100, lat, lng);
	}


	private static void waitForText(final android.widget.TextView view, final String text) {
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	private static LatLng markerAt(AMap map, int i) {
		// The markers list and each marker's position are private fields of the map library, read
		// by reflection.
		List<Object> markers = CarScreens.field(map, "markers");
		return CarScreens.field(markers.get(i), "position");
	}

	@Test
	public void showsTheCarWithItsAddressAndFollowsSync() {
		MainActivity main = CarScreens.home();
		PlatformServer.Car car = CarScreens.demoCar();
		CarLocationMapActivity screen = CarScreens.clickAndOpen(main, CarScreens.homeTab(main).centerArea,
				CarLocationMapActivity.class);
		// The address comes from an asynchronous geocoding call, so its text is awaited. The date
		// and marker are then read directly.
		waitForText(screen.carAddress, address(car.status.lat, car.status.lng));
		assertEquals(DateUtil.utc2Local(car.status.gpsTime), screen.carDate.getText().toString());
		AMap map = screen.mapView.getMap();
		assertEquals(car.status.lat, markerAt(map, 0).latitude, 1e-9);
		// An opened screen with status shows no toast, unlike the car-without-status case below.
		assertTrue(ShadowToast.shownToastCount() == 0);

		// Moves the car in the saved Option only. The broadcast then makes the screen reread it
		// and geocode the new point.
		CarScreens.saveStatus(new CarScreens.StatusEdit() {
			@Override
			public void apply(VehicleStatusInfo s) {
				s.lat = 31.2304f;
				s.lng = 121.4737f;
			}
		});
		screen.sendBroadcast(new Intent("syn_broad_aciton"));
		waitForText(screen.carAddress, address(31.2304f, 121.4737f));
		// The float coordinate is compared with 1e-5 tolerance, because it passes through a float
		// before reaching the marker.
		assertEquals(121.4737f, markerAt(map, 0).longitude, 1e-5);
	}

	@Test
	public void aCarWithoutStatusOpensWithNoCarInfo() {
		CarScreens.home();
		Option option = SerializableFileUtil.readerObject();
		// Removes the first car's status from the saved Option before the screen opens, so it
		// starts with no position. It shows the no-car-info toast and an unknown status.
		option.getTotalInfos().get(0).vehicleStatusInfo = null;
		SerializableFileUtil.writerObject(option);
		CarLocationMapActivity screen = CarScreens.open(CarLocationMapActivity.class);
		assertEquals(CarScreens.string(R.string.no_car_info), ShadowToast.getTextOfLatestToast());
		assertEquals(String.format(CarScreens.string(R.string.car_map_status), "未知"), screen.carStatue.getText().toString());
	}

	@Test
	public void personTrafficAndShare() {
		MainActivity main = CarScreens.home();
		CarLocationMapActivity screen = CarScreens.clickAndOpen(main, CarScreens.homeTab(main).centerArea,
				CarLocationMapActivity.class);
		// Location permissions and a network fix must exist before the person button is pressed,
		// so the screen can read a position to centre on.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.95);
		fix.setLongitude(116.30);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Shadows.shadowOf(lm).simulateLocation(fix);

		screen.personCenter.performClick();
		waitForText(screen.carAddress, address(39.95, 116.30));
		AMap map = screen.mapView.getMap();
		assertEquals(116.30, markerAt(map, 0).longitude, 1e-9);

		assertFalse(screen.trafficShow.isSelected());
		screen.trafficShow.performClick();
		assertTrue(screen.trafficShow.isSelected());
		// The map's private trafficEnabled field must follow the button's selected state on both
		// taps.
		assertTrue(CarScreens.<Boolean>field(map, "trafficEnabled"));
		screen.trafficShow.performClick();
		assertFalse(CarScreens.<Boolean>field(map, "trafficEnabled"));

		screen.headTitle.performClick();
		// Tapping the title starts a chooser that wraps a SEND intent, whose text begins with the
		// share message.
		Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(screen.getString(com.eldatro.app.R.string.share_short_txt_content)));
	}
}
