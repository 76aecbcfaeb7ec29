package com.eldatro.app.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.fragment.CarControlFragment;
import com.eldatro.app.utils.SerializableFileUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.CarEndpoints;
import standin.PlatformServer;
import standin.Service;
import standin.StandIns;

/** What the car tests share: signing in, the home tab, the car stand-in, toasts and a few view reads. */
final class CarScreens {

	static final int DEMO_CAR = 1001;

	private CarScreens() {
	}

	/** Signs in as the demo user (who has car 1001) and opens the MainActivity the login starts. */
	static MainActivity home() {
		return home(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
	}

	/** The phone's IMEI (the app sends it as conditionCode and, encrypted, with each control command). */
	static final String IMEI = "860000000000099";

	static MainActivity home(String user, String password) {
		pointAtStandIns();
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setDeviceId(IMEI);
		LoginActivity login = TestApp.signIn(user, password);
		Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main;
	}

	static CarControlFragment homeTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CarControlFragment) {
				return (CarControlFragment) f;
			}
		}
		throw new AssertionError("no home tab");
	}

	/**
	 * Starts this sandbox's stand-ins and points the JVM's proxy at them. Test classes with another Robolectric
	 * configuration run in another class loader with stand-ins of their own, and the proxy properties are global: the
	 * last started set wins, while StandIns.start() does nothing once its own server runs.
	 */
	static void pointAtStandIns() {
		StandIns.start();
		try {
			Field f = StandIns.class.getDeclaredField("server");
			f.setAccessible(true);
			com.sun.net.httpserver.HttpServer server = (com.sun.net.httpserver.HttpServer) f.get(null);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the view and starts the activity it asked for. */
	static <T extends Activity> T clickAndOpen(Activity from, View button, Class<T> type) {
		button.performClick();
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
		}
		T screen = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return screen;
	}

	/** A screen nothing in the app starts, started as its own launcher would. */
	static <T extends Activity> T open(Class<T> type) {
		T screen = Robolectric.buildActivity(type, new Intent()).setup().get();
		idle();
		return screen;
	}

	static CarEndpoints cars() {
		for (Service s : StandIns.platform().extensions) {
			if (s instanceof CarEndpoints) {
				return (CarEndpoints) s;
			}
		}
		throw new AssertionError("no car endpoints");
	}

	static PlatformServer.Car demoCar() {
		return StandIns.platform().customer(PlatformServer.DEMO_USER).cars.get(0);
	}

	/** Changes the first car's status in the saved Option, as a status push does. */
	static void saveStatus(StatusEdit edit) {
		Option option = SerializableFileUtil.readerObject();
		edit.apply(option.getTotalInfos().get(0).vehicleStatusInfo);
		SerializableFileUtil.writerObject(option);
	}

	interface StatusEdit {
		void apply(VehicleStatusInfo status);
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	static void advance(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(Callable<Boolean> condition) {
		TestApp.waitFor(condition);
	}

	static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static String string(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	/** A private field of an object (the stand-in maps keep what they were given in private fields). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Class<?> c = owner.getClass();
			while (c != null) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(owner);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no field " + name);
	}

	/** Drags the view up by dy pixels and lets it go, as a finger would. */
	static void dragUp(View view, float dy) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y - dy, 0));
	}
}
