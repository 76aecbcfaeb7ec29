package com.eldatro.app.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.AlertMsgSwitchActivity;
import com.eldatro.app.activity.DiagnosisSettingActivity;
import com.eldatro.app.activity.DriverInfoActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.OrderStartActivity;
import com.eldatro.app.activity.PwdVerifyActivity;
import com.eldatro.app.activity.SecuritySettingActivity;
import com.eldatro.app.activity.SystemAboutActivity;
import com.eldatro.app.activity.SystemHelpActivity;
import com.eldatro.app.activity.TerminalInfoActivity;
import com.eldatro.app.activity.TripManagerActivity;
import com.eldatro.app.service.UpdateService;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SiginPreferenceUtil;
import com.eldatro.app.widget.SlipButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.StandIns;

/** Alerts, terminal facts, order start, security settings, driver file, about/update and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Drags the switch to one end, as a finger does. */
	private static void slide(SlipButton button, boolean on) {
		// Touch down at x=1, then release either at x=10000 or at x=-1, a point past the end in
		// the chosen direction. This is meant to leave the switch fully at that end whatever its
		// width.
		button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.onTouch(button, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, on ? 10000 : -1, 1, 0));
	}

	private static void waitFor(Callable<Boolean> condition) {
		TestApp.waitFor(condition);
	}

	@Test
	public void alertSwitchesShowAndChangeTheAccountsSettings() {
		final PlatformServer.Customer me = Account.newCustomer();
		// Only key 6 is stored for this account, as false, before signing in. Every other switch
		// has no stored entry, and the launch and baoxiangdaoqi switches are expected to show on.
		Map<Integer, Boolean> mine = new TreeMap<Integer, Boolean>();
		mine.put(6, false);
		Account.endpoints().switches.put(me.id, mine);
		MainActivity main = Account.signIn(me);
		Account.drawer(main).txtMessageHint.performClick();
		final AlertMsgSwitchActivity screen = Account.next(main, AlertMsgSwitchActivity.class);
		// The screen loads the settings asynchronously. The launch switch turning on marks that
		// the loaded values have been applied, so the reads below see them.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.slipButtonLaunchOpen.getCheckStatus();
			}
		});
		assertFalse(screen.slipButtonLowBattery.getCheckStatus());
		assertTrue(screen.slipButtonBaoxiangdaoqi.getCheckStatus());

		slide(screen.slipButtonLaunchOpen, false);
		slide(screen.slipButtonLowBattery, true);
		// The same map object the endpoints keep for this account. The wait ends once key 3 is
		// false and key 6 is true, the two keys the two slides are expected to change.
		final Map<Integer, Boolean> stored = Account.endpoints().switches.get(me.id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Boolean.FALSE.equals(stored.get(3)) && Boolean.TRUE.equals(stored.get(6));
			}
		});
	}

	@Test
	public void terminalInfoAndOrderStart() {
		// The demo account carries fixed terminal facts, so the terminal fields are compared with
		// literal values.
		MainActivity main = Account.signInDemo();
		Account.drawer(main).txtDeviceInfo.performClick();
		TerminalInfoActivity info = Account.next(main, TerminalInfoActivity.class);
		assertEquals("860000000000001", info.baseHostNumberTxt.getText().toString());
		assertEquals("SN2001000001", info.terminalSerialTxt.getText().toString());
		assertEquals("14500000001", info.carNumberTxt.getText().toString());
		assertEquals("50.0元", ((android.widget.TextView) info.findViewById(R.id.txt_terminal_balance)).getText().toString());

		Account.drawer(main).txtReserveStart.performClick();
		OrderStartActivity order = Account.next(main, OrderStartActivity.class);
		// The order screen shows a support-library AlertDialog saying the account lacks permission
		// for this service; pressing OK must close the screen.
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你没有权限执行该业务",
				((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(order.isFinishing());
	}

	@Test
	public void securitySettingsHideTripsSwitchDiagnosisAndAskForThePassword() {
		// An account with one car, so the car's flags can be read on the platform and in the first
		// entry of the saved Option.
		final PlatformServer.Car car = Account.newCustomerWithCar();
		MainActivity main = Account.signIn(Account.owner(car));
		Account.drawer(main).txtSafeSetting.performClick();
		SecuritySettingActivity security = Account.next(main, SecuritySettingActivity.class);

		security.findViewById(R.id.trip_manager_layout).performClick();
		TripManagerActivity trip = Account.next(security, TripManagerActivity.class);
		slide(trip.slipButton, true);
		Account.waitForToast("隐藏行踪已开启");
		assertEquals(1, car.tripHidden);
		assertEquals(1, SerializableFileUtil.readerObject().getTotalInfos().get(0).vehicleBasicInfo.tripHidden);

		security.findViewById(R.id.diagnosis_setting_layout).performClick();
		DiagnosisSettingActivity diagnosis = Account.next(security, DiagnosisSettingActivity.class);
		assertFalse(diagnosis.slipButton.getCheckStatus());
		slide(diagnosis.slipButton, true);
		Account.waitForToast("诊断设置已开启");
		assertEquals(1, car.openObd);
		// Turning diagnosis on must leave the trip-hidden flag set by the earlier slide unchanged.
		assertEquals(1, car.tripHidden);

		security.findViewById(R.id.pwd_verify_layout).performClick();
		PwdVerifyActivity pwd = Account.next(security, PwdVerifyActivity.class);
		assertFalse(pwd.slipButton.getCheckStatus());
		slide(pwd.slipButton, true);
		// The password-verify switch is kept in local preferences. A newly started
		// PwdVerifyActivity shows it checked, so the screen reads its state back from there.
		assertTrue(SiginPreferenceUtil.getInstance(pwd).getControlCarStatus());
		assertTrue(Account.start(PwdVerifyActivity.class, new Intent()).slipButton.getCheckStatus());
	}

	@Test
	public void aRefusedTripOrDiagnosisSwitchGoesBackAndKeepsTheStoredState() {
		PlatformServer.Car car = Account.newCustomerWithCar();
		MainActivity main = Account.signIn(Account.owner(car));
		Account.owner(car).cars.remove(car); // the car left the account on the platform since this sign-in
		Account.drawer(main).txtSafeSetting.performClick();
		SecuritySettingActivity security = Account.next(main, SecuritySettingActivity.class);

		security.findViewById(R.id.trip_manager_layout).performClick();
		TripManagerActivity trip = Account.next(security, TripManagerActivity.class);
		// The platform refuses because the car is gone. The switch must fall back to off, and the
		// saved Option must keep 0.
		slide(trip.slipButton, true);
		Account.waitForToast("车辆不存在");
		assertFalse(trip.slipButton.getCheckStatus());
		assertEquals(0, SerializableFileUtil.readerObject().getTotalInfos().get(0).vehicleBasicInfo.tripHidden);

		security.findViewById(R.id.diagnosis_setting_layout).performClick();
		DiagnosisSettingActivity diagnosis = Account.next(security, DiagnosisSettingActivity.class);
		// Clears the first refusal's toast, so the wait below can only be satisfied by the
		// diagnosis screen's own refusal.
		ShadowToast.reset();
		slide(diagnosis.slipButton, true);
		Account.waitForToast("车辆不存在");
		assertFalse(diagnosis.slipButton.getCheckStatus());
		assertEquals(0, SerializableFileUtil.readerObject().getTotalInfos().get(0).vehicleBasicInfo.openObd);
	}

	@Test
	public void driverFileIsSavedAndShownAfterSigningInAgain() {
		PlatformServer.Customer me = Account.newCustomer();
		Account.signIn(me);
		DriverInfoActivity form = Account.start(DriverInfoActivity.class, new Intent());
		form.licenseNumEdit.setText("110101199001011234");
		// Months are zero-based here too: (2024, 0, 15) is expected back as "2024-01-15".
		Account.pickDate(form.limitedDateLinear, 2024, 0, 15);
		Account.pickDate(form.limitedEndDateLinear, 2030, 0, 15);
		form.submitBtn.performClick();
		Account.waitForToast(form.getString(R.string.driver_info_sucesse));
		assertEquals("110101199001011234", me.idNumber);
		// Signing in again reloads the account, so the dates shown on a new form come back from
		// what was saved, not from the first form.
		Account.signIn(me);
		DriverInfoActivity again = Account.start(DriverInfoActivity.class, new Intent());
		assertEquals("2024-01-15", again.limitedDateTxt.getText().toString());
		assertEquals("2030-01-15", again.limitedEndDateTxt.getText().toString());
	}

	@Test
	public void aboutOffersTheNewVersionWhichIsDownloadedAndChecked() throws Exception {
		StandIns.start();
		StandIns.platform().needUpdate = true;
		try {
			Account.signInDemo();
		} finally {
			StandIns.platform().needUpdate = false;
		}
		SystemAboutActivity about = Account.start(SystemAboutActivity.class, new Intent());
		assertEquals(about.getString(R.string.system_about_version_new_version), about.versionNewTxt.getText().toString());
		assertTrue(about.versionNewTxt.isClickable());
		about.versionNewTxt.performClick();
		Intent start;
		// Skips any other services the app started until the UpdateService intent is found.
		do {
			start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!UpdateService.class.getName().equals(start.getComponent().getClassName()));
		assertEquals("9.9.9", start.getStringExtra("newVersion"));

		// Runs the service directly with start id 1, since Robolectric does not start services on
		// its own.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		final NotificationManager notes = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		final String refused = service.getString(R.string.update_error_tip);
		// Polls notification 1023 until its text ends with the update error tip. That text marks
		// the end of the download.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Notification n = shadowOf(notes).getNotification(1023);
				return n != null && String.valueOf(shadowOf(n).getContentText()).endsWith(refused);
			}
		});
		// the file came down whole, but it is no package signed like the app, so no installer is started
		boolean card = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
		// Rebuilds the file path from the storage state and the app name. Version 9.9.9 gives
		// "<app name>_v9.9.9.apk" in the external cache when storage is mounted, otherwise in the
		// internal cache.
		File apk = new File(card ? service.getExternalCacheDir() : service.getCacheDir(),
				service.getString(R.string.app_name) + "_v9.9.9.apk");
		assertArrayEquals(StandIns.platform().updateFile, Files.readAllBytes(apk.toPath()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void helpShowsTheBundledPage() {
		SystemHelpActivity help = Account.start(SystemHelpActivity.class, new Intent());
		// The help page comes from the app's assets, not from the platform.
		assertEquals("file:///android_asset/html/systemhelp.html", shadowOf(help.webView).getLastLoadedUrl());
	}
}
