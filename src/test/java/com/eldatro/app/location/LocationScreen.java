package com.eldatro.app.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.fragment.CarLocationFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The location tab as a user reaches it: the phone's position, sign-in, MainActivity, the tab button. */
final class LocationScreen {

	private LocationScreen() {
	}

	/** The phone's position, as Android's location service reports it (GPS), with location permission granted. */
	static void setFix(double lat, double lng) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Signs in and starts MainActivity the way LoginActivity does. */
	static MainActivity signInAndOpenMain(String user, String password) {
		return signInAndStartMain(user, password).get();
	}

	/** Signs in and starts MainActivity the way LoginActivity does; the controller can pause and resume it. */
	static ActivityController<MainActivity> signInAndStartMain(String user, String password) {
		LoginActivity login = TestApp.signIn(user, password);
		Intent main = shadowOf(login).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Taps the location tab and returns its fragment once its first location round has run. */
	static CarLocationFragment openTab(MainActivity main) {
		main.findViewById(R.id.ib_tab_location).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CarLocationFragment) {
				return (CarLocationFragment) f;
			}
		}
		throw new AssertionError("location tab not shown");
	}

	static AMap map(CarLocationFragment tab) {
		return tab.aMapView.getMap();
	}

	/** The car marker: the tab adds it first. */
	static Marker carMarker(CarLocationFragment tab) {
		return map(tab).getMapScreenMarkers().get(0);
	}

	/** The person marker: the tab adds it second. */
	static Marker personMarker(CarLocationFragment tab) {
		return map(tab).getMapScreenMarkers().get(1);
	}

	/** Markers on the map whose title starts with the prefix. */
	static java.util.List<Marker> markersTitled(CarLocationFragment tab, String prefix) {
		java.util.List<Marker> found = new java.util.ArrayList<>();
		for (Marker m : map(tab).getMapScreenMarkers()) {
			if (m.getTitle() != null && m.getTitle().startsWith(prefix)) {
				found.add(m);
			}
		}
		return found;
	}
}
