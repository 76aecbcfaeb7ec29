/*
 * Drives the car location tab end to end under Robolectric. Each test sets or leaves out the
 * phone's GPS fix, signs in, opens the tab through LocationScreen, then clicks its buttons and
 * reads back the AMap camera, markers, toasts, popups, dialogs and started intents. The demo car
 * sits at CAR_LAT/CAR_LNG and the person at PERSON_LAT/PERSON_LNG, so most expected addresses,
 * distances and route URIs derive from these two points. Clicks go through click, which idles the
 * main looper so posted work has run before an assertion. Text that the popup fills in later is
 * awaited with TestApp.waitFor.
 */
package com.eldatro.app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.fragment.CarLocationFragment;
import com.eldatro.app.tcp.comm.FunctionIDConstant;
import com.eldatro.app.tcp.comm.HandlePushMessage;
import com.eldatro.app.tcp.message.Body;
import com.eldatro.app.tcp.message.TLV;
import com.eldatro.app.tcp.message.TcpMessage;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CarLocationTabTest {

	/**
	 * The phone's GPS fix that openDemoTab installs: the person marker and the nearby searches use
	 * it, and it is the route origin in the map-app intents, printed as 39.950000,116.350000.
	 */
	private static final double PERSON_LAT = 39.95;
	private static final double PERSON_LNG = 116.35;
	/** The demo car's position in the platform stand-in. */
	private static final double CAR_LAT = 39.909;
	private static final double CAR_LNG = 116.397;

	/**
	 * Sets the fix before sign-in because openTab returns only after the tab's first location
	 * round, which reads the fix; tests that skip setFix get a tab with no person position.
	 */
	private CarLocationFragment openDemoTab() {
		LocationScreen.setFix(PERSON_LAT, PERSON_LNG);
		MainActivity main = LocationScreen.signInAndOpenMain(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
		return LocationScreen.openTab(main);
	}

	/**
	 * Idling the main looper after the click runs the handlers it posted, so callers can assert
	 * right away.
	 */
	private static void click(CarLocationFragment tab, int id) {
		tab.getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LatLng cameraTarget(CarLocationFragment tab) {
		return LocationScreen.map(tab).getCameraPosition().target;
	}

	@Test
	public void showsTheCarWithSpeedAndAddressAndThePerson() {
		CarLocationFragment tab = openDemoTab();

		// LocationScreen takes the car marker as index 0 of the screen markers and the person as
		// index 1.
		Marker car = LocationScreen.carMarker(tab);
		assertEquals(CAR_LAT, car.getPosition().latitude, 1e-4);
		assertEquals(CAR_LNG, car.getPosition().longitude, 1e-4);
		// The expected title follows the car's coordinates cut to 0, 1 and 2 decimals: 39,116,
		// then 39.9,116.3, then 39.90,116.39 (116.397 is cut, not rounded, to 116.39).
		assertEquals("39,116省39.9,116.3市39.90,116.39区", car.getTitle());
		assertEquals("39.909000,116.397003号", car.getSnippet());
		// The demo car reports speed 0; the value and the unit sit on two lines of one text.
		assertEquals("0\nkm/h", tab.carSpeed.getText().toString());
		CameraPosition camera = LocationScreen.map(tab).getCameraPosition();
		assertEquals(CAR_LAT, camera.target.latitude, 1e-4);
		// Opening the tab centres the camera on the car at exactly zoom 16 (delta 0).
		assertEquals(16, camera.zoom, 0);

		// the person's fix moves the marker, not the camera, while the car is shown
		Marker person = LocationScreen.personMarker(tab);
		assertEquals(PERSON_LAT, person.getPosition().latitude, 1e-9);
		assertEquals(PERSON_LNG, person.getPosition().longitude, 1e-9);
		assertEquals(CAR_LAT, cameraTarget(tab).latitude, 1e-4);
	}

	@Test
	public void withoutACarItSaysSoAndFollowsThePerson() {
		StandIns.start();
		StandIns.platform().addCustomer("13900000006", "654321");
		LocationScreen.setFix(PERSON_LAT, PERSON_LNG);
		MainActivity main = LocationScreen.signInAndOpenMain("13900000006", "654321");
		CarLocationFragment tab = LocationScreen.openTab(main);

		// With no car the tab toasts no_car_info and centres the camera exactly on the person's
		// fix, at the same zoom 16 it uses for the car.
		assertEquals(main.getString(R.string.no_car_info), ShadowToast.getTextOfLatestToast());
		assertEquals(PERSON_LAT, cameraTarget(tab).latitude, 1e-9);
		assertEquals(16, LocationScreen.map(tab).getCameraPosition().zoom, 0);

		// The car and navigation entries are reached through the car_location menu; with no car
		// status each one toasts the same message.
		click(tab, R.id.car_location);
		click(tab, R.id.car_location_car);
		assertEquals("无车辆状态信息", ShadowToast.getTextOfLatestToast());
		// Resetting drops the first toast, so the next assertion passes only if the navigation
		// entry toasts again on its own.
		ShadowToast.reset();
		click(tab, R.id.car_location);
		click(tab, R.id.car_location_navigation);
		assertEquals("无车辆状态信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trafficAndSatelliteButtonsToggle() {
		CarLocationFragment tab = openDemoTab();
		AMap map = LocationScreen.map(tab);

		// Each button flips its state, so two clicks bring traffic back to off and the map type
		// back to normal.
		click(tab, R.id.car_location_traffic);
		assertTrue(map.isTrafficEnabled());
		click(tab, R.id.car_location_traffic);
		assertFalse(map.isTrafficEnabled());

		click(tab, R.id.car_location_map_type);
		assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
		click(tab, R.id.car_location_map_type);
		assertEquals(AMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void cameraButtonsGoToThePersonAndToTheCar() {
		CarLocationFragment tab = openDemoTab();

		// Opening the menu shows locationPersonImg, and choosing the person hides it again; the
		// camera then lands exactly on the fix (delta 1e-9), while the car entry lands within 1e-4
		// of the car.
		click(tab, R.id.car_location);
		assertEquals(View.VISIBLE, tab.locationPersonImg.getVisibility());
		click(tab, R.id.car_location_person);
		assertEquals(View.INVISIBLE, tab.locationPersonImg.getVisibility());
		assertEquals(PERSON_LAT, cameraTarget(tab).latitude, 1e-9);
		assertEquals(PERSON_LNG, cameraTarget(tab).longitude, 1e-9);

		click(tab, R.id.car_location);
		click(tab, R.id.car_location_car);
		assertEquals(CAR_LAT, cameraTarget(tab).latitude, 1e-4);
		assertEquals(CAR_LNG, cameraTarget(tab).longitude, 1e-4);
	}

	@Test
	public void nearbyPlacesShowWithTheirInfoWindowWhichOffersNavigation() {
		CarLocationFragment tab = openDemoTab();
		AMap map = LocationScreen.map(tab);

		click(tab, R.id.car_location_gas_station);
		List<Marker> stations = LocationScreen.markersTitled(tab, "加油站");
		// The gas-station button adds exactly ten markers whose titles start with the category,
		// and each lies within 5000 m of the person.
		assertEquals(10, stations.size());
		float[] metres = new float[1];
		for (Marker m : stations) {
			// distanceBetween writes the metres into metres[0], so the one-element array is reused
			// for every marker.
			Location.distanceBetween(PERSON_LAT, PERSON_LNG, m.getPosition().latitude, m.getPosition().longitude, metres);
			assertTrue(metres[0] <= 5000);
		}

		Marker first = stations.get(0);
		// Clicking the marker shows the tab's own info window, whose title and snippet views copy
		// the marker's.
		map.performMarkerClick(first);
		View window = map.getInfoWindowView();
		assertNotNull(window);
		assertEquals(first.getTitle(), ((TextView) window.findViewById(R.id.marker_content_title)).getText().toString());
		assertEquals(first.getSnippet(), ((TextView) window.findViewById(R.id.marker_content_snippet)).getText().toString());
		// No map app is installed in this test, so tapping the window opens a message dialog
		// asking for one to be installed.
		map.performInfoWindowClick(first);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("请安装\"高德地图\"或\"百度地图\"",
				((TextView) chooser.findViewById(android.R.id.message)).getText().toString());
		chooser.dismiss();

		// the next category replaces the markers of the last one
		click(tab, R.id.car_location_park);
		assertEquals(0, LocationScreen.markersTitled(tab, "加油站").size());
		assertEquals(10, LocationScreen.markersTitled(tab, "停车场").size());
	}

	@Test
	public void nearbySearchWithoutAFixAsksForTheLocation() {
		// No setFix here, so the shop search has no person position: it toasts
		// location_person_gps_failed and adds no markers.
		MainActivity main = LocationScreen.signInAndOpenMain(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
		CarLocationFragment tab = LocationScreen.openTab(main);

		click(tab, R.id.car_location_shop);
		assertEquals(main.getString(R.string.location_person_gps_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(0, LocationScreen.markersTitled(tab, "商店").size());
	}

	/** Opens the find-car popup and waits until it tells where the car is. */
	private static View findCarPopup(CarLocationFragment tab) {
		click(tab, R.id.car_location);
		click(tab, R.id.car_location_navigation);
		// The popup is the latest one the application shadow has seen, taken right after the
		// navigation click opened it.
		final View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The district text appears only once the car's address has arrived, so callers
				// read the popup after it is non-empty.
				return text(content, R.id.dialog_location_car_location_district).length() > 0;
			}
		});
		return content;
	}

	@Test
	public void findCarNavigationWithoutAFixAsksForTheLocation() {
		MainActivity main = LocationScreen.signInAndOpenMain(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
		CarLocationFragment tab = LocationScreen.openTab(main);

		// Without a fix the popup still shows the car, but its navigation button toasts and opens
		// no AlertDialog chooser; the instanceof check also passes when no dialog has been shown
		// at all.
		View content = findCarPopup(tab);
		content.findViewById(R.id.dialog_location_car_location_navigation).performClick();
		assertEquals(main.getString(R.string.location_person_gps_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
	}

	@Test
	public void findCarPopupShowsWhereTheCarIsAndHandsOffToAMapApp() {
		// Both map packages are installed so that the chooser lists two apps, at items 0 and 1.
		installPackage("com.autonavi.minimap");
		installPackage("com.baidu.BaiduMap");
		final CarLocationFragment tab = openDemoTab();

		click(tab, R.id.car_location);
		click(tab, R.id.car_location_navigation);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final View content = popup.getContentView();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The test waits for the distance text, then reads all three texts.
				return text(content, R.id.dialog_location_car_location_distance).length() > 0;
			}
		});
		assertEquals("39,116省39.9,116.3市39.90,116.39区", text(content, R.id.dialog_location_car_location_district));
		assertEquals("地址:39,116省39.9,116.3市39.90,116.39区39.909000,116.397003号",
				text(content, R.id.dialog_location_car_location_address));
		// Worked example: a latitude difference of 0.041° is about 4.56 km, and a longitude
		// difference of 0.047° near latitude 40° is about 4.01 km; together they give about 6.07
		// km, shown with one decimal as 6.1.
		assertEquals("6.1公里", text(content, R.id.dialog_location_car_location_distance));

		MainActivity main = (MainActivity) tab.getActivity();
		pickMapApp(content, 0, "高德地图");
		Intent amap = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, amap.getAction());
		// The route runs from the person's fix (slat/slon) to the car (dlat/dlon), each value
		// printed with six decimals.
		assertEquals("androidamap://route?sourceApplication=obdcard&slat=39.950000&slon=116.350000&sname=起点"
				+ "&dlat=39.909000&dlon=116.397003&dname=终点&dev=0&m=0&t=2", amap.getData().toString());

		pickMapApp(content, 1, "百度地图");
		Intent baidu = shadowOf(main).getNextStartedActivity();
		// The second intent is bound to the app's package and carries the same two points as
		// origin and destination.
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		assertEquals("bdapp://map/direction?origin=39.950000,116.350000&destination=39.909000,116.397003"
				+ "&mode=driving&coord_type=gcj02&src=obdcard", baidu.getData().toString());
	}

	private static void installPackage(String name) {
		// A PackageInfo with only its name set is enough for the package manager to report the app
		// as installed.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the popup's navigation button and picks the item of the map chooser. */
	private static void pickMapApp(View popupContent, int item, String label) {
		popupContent.findViewById(R.id.dialog_location_car_location_navigation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// The label at the index is checked before clicking, so a change in the chooser's order
		// fails here and not later with a wrong intent.
		assertEquals(label, chooser.getListView().getAdapter().getItem(item).toString());
		// performItemClick with a null view passes the item as both position and id; idling
		// afterwards lets the chooser's handler start the activity.
		chooser.getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareOpensTheSharePanel() {
		CarLocationFragment tab = openDemoTab();

		click(tab, R.id.car_location_share);
		// Sharing starts a chooser that wraps an ACTION_SEND intent whose text is
		// share_short_txt_content.
		Intent chooser = shadowOf(tab.getActivity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(tab.getString(R.string.share_short_txt_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void statusPushMovesTheCarAndUpdatesSpeedAndAddress() {
		CarLocationFragment tab = openDemoTab();

		TcpMessage push = new TcpMessage(4, FunctionIDConstant.SYNCHRONOUS);
		Body body = new Body();
		body.setEntityID(1001);
		// The three TLV values are the latitude, longitude and speed that the assertions below
		// expect.
		body.add(new TLV(12303, "31.2304")).add(new TLV(12304, "121.4737")).add(new TLV(12305, "72"));
		push.setBody(body);
		// The push goes straight to HandlePushMessage with the tab's activity; the idle that
		// follows lets the tab's update run.
		new HandlePushMessage(true, tab.getActivity(), null, push).createAll();
		shadowOf(Looper.getMainLooper()).idle();

		Marker car = LocationScreen.carMarker(tab);
		assertEquals(31.2304, car.getPosition().latitude, 1e-4);
		assertEquals(121.4737, car.getPosition().longitude, 1e-4);
		assertEquals("72\nkm/h", tab.carSpeed.getText().toString());
		// The title follows the pushed position cut the same way: 121.4737 gives 121.4 and 121.47.
		assertEquals("31,121省31.2,121.4市31.23,121.47区", car.getTitle());
		// the camera stays where the user looks
		assertEquals(CAR_LAT, cameraTarget(tab).latitude, 1e-4);

		// the find-car popup tells of the car's new place
		View content = findCarPopup(tab);
		assertEquals("31,121省31.2,121.4市31.23,121.47区", text(content, R.id.dialog_location_car_location_district));
	}
}
