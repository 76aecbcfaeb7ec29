package com.eldatro.app.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.fragment.SlideMenuFragment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;
import standin.PlatformServer;
import standin.StandIns;

/** The account screens as a user reaches them: sign-in, MainActivity, the drawer, and the screens it starts. */
final class Account {

	private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.nanoTime() % 100000));

	private Account() {
	}

	/** A customer of the platform stand-in without a car, with a phone number no other test uses. */
	static PlatformServer.Customer newCustomer() {
		StandIns.start();
		String phone = String.format("137%08d", NEXT_PHONE.incrementAndGet() % 100000000);
		return StandIns.platform().addCustomer(phone, "pw" + phone.substring(7));
	}

	/** A new customer with one car of model 102 and its own terminal. */
	static PlatformServer.Car newCustomerWithCar() {
		PlatformServer.Customer c = newCustomer();
		PlatformServer.Car car = new PlatformServer.Car();
		car.vehicleID = 900000 + c.id;
		car.brandID = 1;
		car.vehicleModelID = 102;
		car.vehicleModelName = "示例车型 1.6L 手动";
		car.plateNumber = "京B" + c.phone.substring(6);
		car.imei = "86" + c.phone + "00";
		car.status.isOnline = 1;
		c.cars.add(car);
		return car;
	}

	static PlatformServer.Customer owner(PlatformServer.Car car) {
		for (PlatformServer.Customer c : StandIns.platform().customers.values()) {
			if (c.cars.contains(car)) {
				return c;
			}
		}
		throw new AssertionError("no owner");
	}

	/**
	 * Signs in through LoginActivity and opens MainActivity as it does. Other customers who signed in from this
	 * phone in earlier tests are logged out first, as the phone has one account at a time.
	 */
	static MainActivity signIn(String user, String password) {
		return signInController(user, password).get();
	}

	static org.robolectric.android.controller.ActivityController<MainActivity> signInController(String user, String password) {
		StandIns.start();
		phoneWithImei();
		for (PlatformServer.Customer c : StandIns.platform().customers.values()) {
			c.loggedIn = false;
		}
		LoginActivity login = TestApp.signIn(user, password);
		Intent main = shadowOf(login).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<MainActivity> activity =
				Robolectric.buildActivity(MainActivity.class, main).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The phone reports its IMEI (the screens built on BaseActivity send it without a fallback). */
	static void phoneWithImei() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
				.setDeviceId("869000000000007");
	}

	static MainActivity signInDemo() {
		return signIn(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
	}

	static MainActivity signIn(PlatformServer.Customer c) {
		return signIn(c.userName, c.password);
	}

	static SlideMenuFragment drawer(MainActivity main) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof SlideMenuFragment) {
				return (SlideMenuFragment) f;
			}
		}
		throw new AssertionError("no drawer");
	}

	/** Starts the activity the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void waitForToast(final String text) {
		try {
			TestApp.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("no toast \"" + text + "\", last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Picks the date in the dialog the row opens, as a finger would, and confirms it. */
	static void pickDate(View row, int year, int month, int day) {
		row.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AccountEndpoints endpoints() {
		for (standin.Service s : StandIns.platform().extensions) {
			if (s instanceof AccountEndpoints) {
				return (AccountEndpoints) s;
			}
		}
		throw new AssertionError("no AccountEndpoints");
	}
}
