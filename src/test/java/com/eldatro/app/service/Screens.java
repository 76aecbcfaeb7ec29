package com.eldatro.app.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.PlatformServer;
import standin.Service;
import standin.ServiceEndpoints;
import standin.StandIns;

/** Helpers of the service screen tests: open a screen after signing in, read a list's rows, footer and what a screen started. */
final class Screens {

	private Screens() {
	}

	/** The IMEI of the phone these tests run on: the platform knows the caller by it (conditionCode). */
	static final String IMEI = "869000000000009";

	/**
	 * Restarts the stand-ins, so the proxy points at this sandbox's ones (the proxy properties are global to the
	 * JVM: a test in another Robolectric sandbox leaves them pointing at its own) and the platform starts afresh.
	 */
	static void fresh() {
		StandIns.stop();
		StandIns.start();
	}

	/** Fresh stand-ins, and the demo user signed in from this phone. */
	static void signIn() {
		fresh();
		signIn(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD, IMEI);
	}

	/** Signs in from a phone with that IMEI. */
	static void signIn(String user, String password, String imei) {
		Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(imei);
		TestApp.signIn(user, password);
	}

	/** Signs in as the demo user, then starts the screen as the app does (intent null: a plain one). */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		signIn();
		return start(screen, intent);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Runs the main looper until the list (without header and footer) holds count rows. */
	static void waitForRows(final ListView list, final int count) {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == count;
			}
		});
	}

	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list's adapter makes for row index (0 = first item after the header). */
	static View row(ListView list, int index) {
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Clicks row index as a tap on the list does (the position counts the header). */
	static void clickRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(row(list, index), position, list.getAdapter().getItemId(position));
	}

	/** The XListView's load-more footer. */
	static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	/** True while the footer offers to load more. */
	static boolean loadMoreShown(ListView list) {
		return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	static ServiceEndpoints endpoints() {
		for (Service s : StandIns.platform().extensions) {
			if (s instanceof ServiceEndpoints) {
				return (ServiceEndpoints) s;
			}
		}
		throw new AssertionError("ServiceEndpoints not registered");
	}

	static PlatformServer.Customer demo() {
		return StandIns.platform().customer(PlatformServer.DEMO_USER);
	}
}
