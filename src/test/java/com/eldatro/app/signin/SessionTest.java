/*
 * Exercises MainActivity's part of the session. startWithSavedLogin writes the preferences a
 * former login leaves and runs WelecomeActivity, whose next Intent starts MainActivity, which
 * signs in again in the background. The tests check the rebuilt Option and that the password was
 * sent encrypted. They check that an update offered in the login reply shows a dialog whose
 * positive button starts UpdateService, and that no dialog appears once MainActivity is destroyed
 * before the reply. They also check that the forced-logout notice clears the session and returns
 * to LoginActivity. Tests that change the platform's handler or needUpdate undo it in finally.
 */
package com.eldatro.app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.DialogActivity;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.WelecomeActivity;
import com.eldatro.app.bean.Option;
import com.eldatro.app.service.UpdateService;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

/** MainActivity's part of the session: automatic login at start, the update dialog, and logout (exit=true). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * Robolectric's application context, for preferences and the Option file location.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The account a former login left behind (prefs only, no Option yet), then the app's start up to MainActivity. */
	private ActivityController<MainActivity> startWithSavedLogin(String userName, String password) {
		// No Option file is written, so whatever waitForOption reads later was produced by the
		// automatic login.
		StandIns.start();
		SharedPreferenceUtil.saveBoolean(app, "isLogin", true);
		SharedPreferenceUtil.saveString(app, "UserName", userName);
		SharedPreferenceUtil.saveString(app, "UserPwd", password);
		WelecomeActivity welcome = Robolectric.buildActivity(WelecomeActivity.class).setup().get();
		Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
		// setup() creates, starts and resumes MainActivity; the controller is returned so a test
		// can either get() it or destroy() it.
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	private Option waitForOption() {
		// The Option is serialized to files/option; both a nonempty file and a successful read are
		// required before it is returned.
		final File file = new File(app.getFilesDir(), "option");
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return file.length() > 0 && SerializableFileUtil.readerObject() != null;
			}
		});
		return SerializableFileUtil.readerObject();
	}

	@Test
	public void savedLoginSignsInAgainAtStart() {
		PlatformServer platform = startPlatform();
		// A distinct name lets the test tell that the Option's customer came from this platform
		// reply.
		platform.addCustomer("13900000401", "auto-pwd").name = "自动登录";
		List<Request> logins = Screens.recordLogins();
		try {
			startWithSavedLogin("13900000401", "auto-pwd").get();

			Option option = waitForOption();
			assertEquals("自动登录", option.getCustomer().getName());
			assertEquals("auto-pwd", option.getCustomer().getCustomerPassword());
			// loggedIn on the platform's customer confirms that the automatic login reached the
			// platform.
			assertTrue(platform.customer("13900000401").loggedIn);
			// the password travels only encrypted
			assertFalse(logins.get(0).params.containsValue("auto-pwd"));
		} finally {
			StandIns.register(PlatformServer.HOST, StandIns.platform());
		}
	}

	@Test
	public void updateOfferedByTheLoginReplyStartsTheDownload() {
		PlatformServer platform = startPlatform();
		platform.addCustomer("13900000402", "upd-pwd");
		// needUpdate makes the platform's login reply offer an update; it is reset in finally so
		// later tests get a plain reply.
		platform.needUpdate = true;
		try {
			MainActivity main = startWithSavedLogin("13900000402", "upd-pwd").get();
			// The dialog follows the background login, so the test polls until one exists.
			TestApp.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null;
				}
			});
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("有新版本需要更新", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idles the main looper so that what the positive button posted runs before the
			// started services are read.
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			// Drains every started service and keeps the UpdateService one; other services are
			// skipped.
			Intent update = null;
			for (Intent i = Shadows.shadowOf(main).getNextStartedService(); i != null;
					i = Shadows.shadowOf(main).getNextStartedService()) {
				if (UpdateService.class.getName().equals(i.getComponent().getClassName())) {
					update = i;
				}
			}
			assertNotNull(update);
			// newVersion must equal the platform's updateVersion.
			assertEquals(platform.updateVersion, update.getStringExtra("newVersion"));
			assertEquals("http://203.0.113.10/download/obdcar.apk", update.getStringExtra("downLoadUrl"));
		} finally {
			platform.needUpdate = false;
		}
	}

	@Test
	public void anUpdateOfferedAfterMainIsGoneShowsNoDialog() throws Exception {
		PlatformServer platform = startPlatform();
		platform.addCustomer("13900000403", "gone-pwd");
		platform.needUpdate = true;
		// The latch holds the login request on the platform until MainActivity is destroyed, so
		// the reply arrives after it is gone; await is bounded at ten seconds so the request
		// cannot hang.
		final CountDownLatch gone = new CountDownLatch(1);
		StandIns.register(PlatformServer.HOST, new Service() {
			@Override
			public Reply handle(Request request) throws Exception {
				if ("/basic/customer/phoneLogin".equals(request.path)) {
					gone.await(10, TimeUnit.SECONDS);
				}
				return StandIns.platform().handle(request);
			}
		});
		try {
			// destroy() runs before countDown(), which fixes the order the test depends on.
			startWithSavedLogin("13900000403", "gone-pwd").destroy();
			gone.countDown();
			// Waiting for the Option shows that the login reply was still processed after the
			// destroy.
			waitForOption();
			Thread.sleep(300); // the update message follows the saved Option
			// Runs any posted update message; with MainActivity destroyed, it must show no dialog.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			platform.needUpdate = false;
			StandIns.register(PlatformServer.HOST, StandIns.platform());
		}
	}

	@Test
	public void closingTheForcedLogoutNoticeLogsOut() {
		// The demo sign-in provides the session that the notice must clear.
		TestApp.signInDemo();
		DialogActivity notice = Robolectric.buildActivity(DialogActivity.class).setup().get();
		notice.closeButton.performClick();
		Intent exit = Shadows.shadowOf(notice).getNextStartedActivity();
		// The closing button must start an Intent carrying exit=true and finish the notice.
		assertTrue(exit.getBooleanExtra("exit", false));
		assertTrue(notice.isFinishing());

		// MainActivity, built with the exit Intent, must drop the Option, clear isLogin and start
		// LoginActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
		assertNull(SerializableFileUtil.readerObject());
		assertFalse(SharedPreferenceUtil.getBooleanValue(app, "isLogin"));
		Intent loginIntent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

		// the login screen keeps the user name but not the password
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		assertEquals(PlatformServer.DEMO_USER, ((EditText) login.findViewById(R.id.input_user_name)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.input_password)).getText().toString());
	}

	/**
	 * Starts StandIns and returns its PlatformServer so a test can add customers or set needUpdate
	 * first.
	 */
	private static PlatformServer startPlatform() {
		StandIns.start();
		return StandIns.platform();
	}
}
