/*
 * Checks PushService's jobs from the login on: the push login and status report, the status,
 * alarm, engine-start, forced-logout and message pushes, control commands, logout and
 * reconnecting. Each test starts signed in and connected through PushRunner and ends with
 * app.close, which destroys the service and waits for the connection to close. The server side is
 * driven through the push methods of PushServer.Connection. Results are read from Robolectric
 * shadows of notifications, media players, the vibrator, toasts, started activities and alarms,
 * from the broadcasts TestApp records and from the saved Option.
 */
package com.eldatro.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.AlertMsgDetailActivity;
import com.eldatro.app.activity.ControlCarActivity;
import com.eldatro.app.activity.DialogActivity;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.RealCardInfoActivity;
import com.eldatro.app.activity.SystemSettingsActivity;
import com.eldatro.app.bean.SystemListItem;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.utils.SiginPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.PlatformServer;
import standin.PushServer;
import standin.StandIns;

/** The push service's jobs, from the login on, against the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * A new runner per test instance, so no service or connection carries over between tests.
	 */
	private final PushRunner app = new PushRunner();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		app.signInAndConnect();
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void afterLoginThePushServiceLogsInAndReportsStatusUntilAnswered() {
		PushServer.Connection c = app.connection;
		// The first message with function 2 is the push login, whose token is the ANDROID_ID that
		// PushRunner set.
		assertEquals(PushRunner.IMEI, c.received(2).get(0).getJSONObject("body").getString("token"));
		app.fireAlarm(PushRunner.ACTION_SEND_STATUS);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The status alarm disappearing is taken as the report having been answered.
				return !app.hasAlarm(PushRunner.ACTION_SEND_STATUS);
			}
		});
		// The report is the first message received with function 6, for car 1001, and it carries
		// one parameter, checked here by tag and value.
		JSONObject body = c.received(6).get(0).getJSONObject("body");
		assertEquals(1001, body.getIntValue("entityID"));
		JSONObject tlv = body.getJSONArray("parameters").getJSONObject(0);
		assertEquals(12289, tlv.getIntValue("tag"));
		assertEquals("0", tlv.getString("value"));
		assertTrue(c.foreground);
	}

	@Test
	public void statusPushUpdatesOptionDrawerAndLiveCondition() throws Exception {
		// The live screen is opened before the push so that it is there to take the update.
		final RealCardInfoActivity live = Robolectric.buildActivity(RealCardInfoActivity.class).setup().get();
		PlatformServer.Status status = StandIns.platform().customer(PlatformServer.DEMO_USER).cars.get(0).status;
		status.engineStatus = 1;
		status.doorLock = 2;
		// The platform's car status outlives this test, so the changed values are put back in
		// finally even when the wait fails.
		try {
			app.connection.pushStatus(1001);
			app.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "启动".equals(live.engineStatus.getText().toString());
				}
			});
		} finally {
			status.engineStatus = 2;
			status.doorLock = 1;
		}
		// The pushed engine value 1 has also been written to the saved Option.
		assertEquals(1, SerializableFileUtil.readerObject().getTotalInfos().get(0).vehicleStatusInfo.engineStatus);
		MainActivity main = app.main.get();
		ImageView engine = (ImageView) main.findViewById(R.id.img_car_engine);
		// The drawer's engine icon is checked by the resource it was created from.
		assertEquals(R.drawable.icon_dashboard_engine_pressed, shadowOf(engine.getDrawable()).getCreatedFromResId());
		assertEquals(context.getString(R.string.menu_statue_on), ((TextView) main.findViewById(R.id.menu_engine_status)).getText().toString());
		assertEquals(context.getString(R.string.menu_statue_on), ((TextView) main.findViewById(R.id.menu_door_status)).getText().toString());
	}

	@Test
	public void alarmPushGivesItsNotification() throws Exception {
		// The id pushAlarm returns is the id under which the notification is looked up.
		final int id = app.connection.pushAlarm(1001, 1, "车辆震动报警");
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notification(id) != null;
			}
		});
		assertEquals("车辆震动报警", notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void engineStartPushPlaysItsSound() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		app.connection.pushEngineStart(1001);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both effects are awaited together: the first player started and a 500 ms
				// vibration recorded.
				return !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED
						&& shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() == 500;
			}
		});
		// The sound comes from R.raw.enginestart, compared through the app's android.resource URI.
		assertEquals(DataSource.toDataSource(context, android.net.Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.enginestart)).toString(),
				players.get(0).getDataSource().toString());
	}

	@Test
	public void forcedLogoutShowsDialogWhoseButtonLogsOut() throws Exception {
		app.connection.pushForcedLogout("您的账号已在其他手机登录");
		// A one-element array lets the anonymous Callable hand the found intent back.
		final Intent[] dialog = new Intent[1];
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next;
				// All started activities are drained, keeping the DialogActivity intent, since
				// other starts may come before it.
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent().getClassName().equals(DialogActivity.class.getName())) {
						dialog[0] = next;
					}
				}
				return dialog[0] != null && !TestApp.broadcasts("syn_broad_aciton").isEmpty();
			}
		});
		// The forced-logout notification is found under the fixed id 16413.
		assertEquals("您的账号已在其他手机登录", notification(16413).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(SharedPreferenceUtil.getBooleanValue(context, "isLogin"));

		DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog[0]).setup().get();
		shown.closeButton.performClick();
		Intent exit = shadowOf(shown).getNextStartedActivity();
		assertTrue(exit.getBooleanExtra("exit", false));
		app.main.destroy(); // CLEAR_TOP ends the MainActivity below
		MainActivity main = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
		// Started with the exit extra, MainActivity goes on to LoginActivity, and the saved Option
		// has been cleared.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, SerializableFileUtil.readerObject());
	}

	@Test
	public void messagePushGivesNotificationOpeningAlertDetail() throws Exception {
		final int id = app.connection.pushMessage(1001, 3, "您的爱车该保养了");
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notification(id) != null;
			}
		});
		Notification n = notification(id);
		assertEquals("您的爱车该保养了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AlertMsgDetailActivity.class.getName(), open.getComponent().getClassName());
		// The notification's intent opens the detail screen with the pushed msgType 3.
		assertEquals(3, open.getIntExtra("msgType", 0));
	}

	@Test
	public void controlCommandGoesOutAsInstructionAndScreenShowsTheAnswer() {
		// the command goes out without the password prompt (SiginPreferenceUtil keeps its preferences across tests)
		SiginPreferenceUtil.getInstance(context).setControlCarStatus(false);
		ControlCarActivity screen = Robolectric.buildActivity(ControlCarActivity.class).setup().get();
		screen.findViewById(R.id.img_control_car_lock).performClick();
		final String success = context.getString(R.string.remote_control_successful);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the success toast and the answer broadcast are awaited, as they arrive
				// separately.
				return success.equals(ShadowToast.getTextOfLatestToast()) && !TestApp.broadcasts("tcp_broad_aciton").isEmpty();
			}
		});
		JSONObject sent = app.connection.received(7).get(0);
		assertEquals(0x0501, sent.getJSONObject("body").getIntValue("instructionID"));
		Intent answer = TestApp.broadcasts("tcp_broad_aciton").get(0);
		assertTrue(answer.getBooleanExtra("command", false));
		assertEquals(0x0501, answer.getIntExtra("InstructionID", 0));
		// The broadcast's CommandSerialID matches the serial of the instruction the server
		// received.
		assertEquals(sent.getJSONObject("head").getShortValue("serialNumber"), answer.getShortExtra("CommandSerialID", (short) 0));
	}

	@Test
	public void logoutStopsThePushService() {
		SystemSettingsActivity settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.list_system_settings);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// The logout row is found by msgType 25 rather than by position, and it is clicked
			// with a null view.
			if (item instanceof SystemListItem && ((SystemListItem) item).msgType == 25) {
				list.performItemClick(null, i, i);
			}
		}
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !app.connection.isOpen();
			}
		});
		// Logging out cancels both the check alarm and the heartbeat alarm.
		assertFalse(app.hasAlarm(PushRunner.ACTION_CHECK_TCP));
		assertFalse(app.hasAlarm(PushRunner.ACTION_KEEPALIVE));
	}

	@Test
	public void connectionClosedByTheServerIsRestoredAtTheNextCheck() throws Exception {
		final PushServer.Connection closed = app.connection;
		// The server side closes the connection, without the app asking for it.
		closed.close();
		final boolean[] restarted = new boolean[1];
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the 5 s check comes due until it restarts the connection (a restart cancels the heartbeat alarm)
				if (!restarted[0]) {
					app.fireAlarm(PushRunner.ACTION_CHECK_TCP);
					restarted[0] = !app.hasAlarm(PushRunner.ACTION_KEEPALIVE);
				}
				// PushServer.client() is expected to give a connection other than the closed one
				// once the app reconnects.
				PushServer.Connection c = PushServer.client();
				return c != null && c != closed;
			}
		});
		// The new connection is stored so tearDown waits for it to close.
		app.connection = PushServer.client();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
