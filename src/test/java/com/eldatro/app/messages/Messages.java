package com.eldatro.app.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.MessageEndpoints;
import standin.PlatformServer;
import standin.Service;
import standin.StandIns;

/** A new customer signed in on a phone of its own, its messages on the platform stand-in, and reading the message lists. */
final class Messages {

	private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.nanoTime() % 100000));

	private Messages() {
	}

	/**
	 * Adds a customer without messages and signs it in through LoginActivity, on a phone with an IMEI of its own;
	 * customers signed in earlier are logged out, as the phone has one account at a time.
	 */
	static PlatformServer.Customer signInNewCustomer() {
		StandIns.start();
		String phone = String.format("136%08d", NEXT_PHONE.incrementAndGet() % 100000000);
		PlatformServer.Customer c = StandIns.platform().addCustomer(phone, "123456");
		for (PlatformServer.Customer other : StandIns.platform().customers.values()) {
			other.loggedIn = false;
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86" + phone);
		// MainActivity, which sign-in opens, is not needed here
		shadowOf(TestApp.signIn(phone, "123456")).getNextStartedActivity();
		return c;
	}

	/** Adds count messages of the type for the customer, on the day daysAgo days before today, the newest last. */
	static void add(PlatformServer.Customer c, int msgType, int count, int daysAgo) {
		MessageEndpoints endpoints = null;
		for (Service s : StandIns.platform().extensions) {
			if (s instanceof MessageEndpoints) {
				endpoints = (MessageEndpoints) s;
			}
		}
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		for (int i = 0; i < count; i++) {
			// daysAgo 0: the first seconds of today, so none lies in the future
			Date time = new Date(day.getTimeInMillis() + (daysAgo == 0 ? i * 1000L : i * 60000L));
			endpoints.add(c, msgType, 0, "msg " + msgType + "-" + daysAgo + "-" + i, time);
		}
	}

	/** The message list's own adapter (inside the header and footer of XListView). */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of the message shown in the row. */
	static String shownMessage(ListView list, int row, int textId) {
		View v = rows(list).getView(row, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	/** XListView's footer: it shows its content and takes a click while load-more is on. */
	static View footer(ListView list) {
		ListAdapter a = list.getAdapter();
		return a.getView(a.getCount() - 1, null, list);
	}

	static boolean loadMoreOn(ListView list) {
		return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	/** Clicks "load more" and waits until the list has the given number of rows. */
	static void loadMore(ListView list, int expectedRows) {
		footer(list).performClick();
		waitRows(list, expectedRows);
	}

	static void waitRows(final ListView list, final int count) {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).getCount() == count;
			}
		});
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
}
