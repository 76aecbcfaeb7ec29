package com.eldatro.app.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.tcp.comm.PushService;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.PlatformServer;
import standin.PushServer;

/**
 * Plays the system's part for PushService in the test host: Robolectric only records startService/stopService and
 * alarms, so the recorded service intents go to one ServiceController here, and tests fire the alarms.
 */
final class PushRunner {

	static final String ACTION_KEEPALIVE = "pushService.KEEP_ALIVE";
	static final String ACTION_SEND_STATUS = "pushService.SENDSTATUS";
	static final String ACTION_CHECK_TCP = "pushService.CHECK_TCP";

	static final String IMEI = "358240051111110";

	private ServiceController<PushService> service;
	private int startId;
	/** MainActivity as LoginActivity opened it. */
	ActivityController<MainActivity> main;
	/** The push connection the app logged in on. */
	PushServer.Connection connection;

	/** Hands the service intents the app sent since the last call to the service, in the system's way. */
	void pump() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null) {
			if (isPush(intent) && service != null) {
				destroy();
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			if (isPush(intent)) {
				if (service == null) {
					service = Robolectric.buildService(PushService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}

	private static boolean isPush(Intent intent) {
		return intent.getComponent() != null && PushService.class.getName().equals(intent.getComponent().getClassName());
	}

	/** TestApp.waitFor, with the service intents delivered meanwhile. */
	void waitFor(final Callable<Boolean> condition) {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				pump();
				return condition.call();
			}
		});
	}

	/** Signs in as the demo user, opens MainActivity as LoginActivity asks and waits for its push login. */
	void signInAndConnect() {
		// the app's sound files play as on a phone
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// the phone's id, which the app sends as phoneID at login and as token to the push server
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
		final int before = PushServer.connections().size();
		LoginActivity login = TestApp.signIn(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<PushServer.Connection> all = PushServer.connections();
				for (int i = before; i < all.size(); i++) {
					if (all.get(i).customer != null) {
						connection = all.get(i);
					}
				}
				// the status alarm is set once the app has read the login answer
				return connection != null && hasAlarm(ACTION_SEND_STATUS);
			}
		});
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	boolean hasAlarm(String action) {
		return alarm(action) != null;
	}

	/** Fires the service's alarm with this action, as the system would when it is due. */
	void fireAlarm(String action) {
		ShadowAlarmManager.ScheduledAlarm a = alarm(action);
		if (a == null) {
			throw new AssertionError("no alarm " + action);
		}
		alarms().fireAlarm(a);
		pump();
	}

	/**
	 * Destroys the service, then waits for the thread its connection read on: the client handles each push (and
	 * writes "option") after acknowledging it, so it could still write when the next screens read.
	 */
	private void destroy() {
		Thread client = clientThread();
		service.destroy();
		service = null;
		if (client != null) {
			try {
				client.join(10000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The thread PushService's connection reads and handles the pushes on. */
	private Thread clientThread() {
		try {
			java.lang.reflect.Field connection = PushService.class.getDeclaredField("tcpClientConnection");
			connection.setAccessible(true);
			Object c = connection.get(service.get());
			if (c == null) {
				return null;
			}
			java.lang.reflect.Field thread = c.getClass().getDeclaredField("tcpClientConnectionThread");
			thread.setAccessible(true);
			return (Thread) thread.get(c);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the service (and so its connection) the way the system does when the test ends. */
	void close() {
		// lets the app finish what it is reading (the client parses from a buffer its close clears)
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		pump();
		if (service != null) {
			destroy();
		}
		if (connection != null) {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !connection.isOpen();
				}
			});
		}
	}
}
