/*
 * Checks LoginActivity against the PlatformServer from StandIns under Robolectric. A successful
 * demo sign-in stores the account in SharedPreferences and the serialized Option, then starts
 * MainActivity and finishes. The recorded login request is searched for the plain password. Empty
 * fields, a wrong password and a non-JSON reply are each refused without starting another screen.
 * The terms link opens the agreement bundled in assets. Tests that swap the platform's handler
 * register StandIns.platform() again under PlatformServer.HOST in a finally block, so later tests
 * reach the normal platform.
 */
package com.eldatro.app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.ServiceProtocalActivity;
import com.eldatro.app.bean.Option;
import com.eldatro.app.utils.SerializableFileUtil;
import com.eldatro.app.utils.SharedPreferenceUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Reply;
import standin.Request;
import standin.StandIns;

/** LoginActivity: logging in against the platform stand-in, the input checks, and the terms link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Robolectric's application context, shared by the tests for preference reads and string
	 * resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginSavesTheAccountAndOpensMain() {
		// TestApp.signIn returns the LoginActivity once the login has gone through, so its started
		// Intent can be inspected.
		LoginActivity login = TestApp.signIn(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);

		Intent main = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The Intent to MainActivity must carry loginJump=true; the default false makes a missing
		// extra fail the check.
		assertTrue(main.getBooleanExtra("loginJump", false));
		assertTrue(login.isFinishing());
		assertTrue(SharedPreferenceUtil.getBooleanValue(app, "isLogin"));
		assertEquals(PlatformServer.DEMO_USER, SharedPreferenceUtil.getStringValue(app, "UserName"));
		assertEquals(PlatformServer.DEMO_PASSWORD, SharedPreferenceUtil.getStringValue(app, "UserPwd"));
		// The Option read back from the serialized file holds the customer and the vehicle list
		// the platform sent for the demo user.
		Option option = SerializableFileUtil.readerObject();
		assertEquals("演示用户", option.getCustomer().getName());
		assertEquals(PlatformServer.DEMO_PASSWORD, option.getCustomer().getCustomerPassword());
		assertEquals(1001, option.getTotalInfos().get(0).vehicleBasicInfo.vehicleID);
	}

	@Test
	public void thePasswordTravelsOnlyEncrypted() {
		// recordLogins registers a handler that keeps each phoneLogin request before passing it to
		// the platform, hence the re-registration in finally.
		List<Request> logins = Screens.recordLogins();
		try {
			TestApp.signIn(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
			assertEquals(1, logins.size());
			// Only checks that no parameter value equals the plain password; the encryption itself
			// is covered by RSACoderTest.
			assertFalse(logins.get(0).params.containsValue(PlatformServer.DEMO_PASSWORD));
		} finally {
			StandIns.register(PlatformServer.HOST, StandIns.platform());
		}
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		StandIns.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields are empty here, and the user-name prompt appears first, so the name is
		// checked before the password.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.input_user_name)).setText(PlatformServer.DEMO_USER);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No started activity means neither click got as far as MainActivity.
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	/** Logs the demo user in with the password and waits for the service exception message. */
	private LoginActivity refusedLogin(String password) {
		// Does not start StandIns itself; each caller starts it first so the request reaches the
		// platform.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_user_name)).setText(PlatformServer.DEMO_USER);
		((EditText) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// A rejected password and an unparsable reply both surface as the same service_exception
		// string, so one helper serves both tests.
		final String expected = app.getString(R.string.service_exception);
		// Polls because the login reply is handled after performClick returns.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return login;
	}

	@Test
	public void wrongPasswordShowsServiceException() {
		StandIns.start();
		LoginActivity login = refusedLogin("wrong");
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		assertFalse(SharedPreferenceUtil.getBooleanValue(app, "isLogin"));
		// A refused login must leave no Option: readerObject returns null.
		assertNull(SerializableFileUtil.readerObject());
	}

	@Test
	public void aReplyThatIsNotJsonShowsServiceExceptionAndClosesTheDialog() {
		StandIns.start();
		// the platform's "busy" page instead of the login's JSON
		TestApp.platformAnswers("/basic/customer/phoneLogin", Reply.text("text/html", "<html>busy</html>"));
		try {
			LoginActivity login = refusedLogin(PlatformServer.DEMO_PASSWORD);
			// The loading dialog must be dismissed on this failure path as well.
			assertFalse(login.loadDialog.isShowing());
			assertNull(Shadows.shadowOf(login).getNextStartedActivity());
			assertFalse(SharedPreferenceUtil.getBooleanValue(app, "isLogin"));
		} finally {
			StandIns.register(PlatformServer.HOST, StandIns.platform());
		}
	}

	@Test
	public void termsLinkOpensTheBundledAgreement() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_service_protocal).performClick();
		Intent terms = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(ServiceProtocalActivity.class.getName(), terms.getComponent().getClassName());

		ServiceProtocalActivity page = Robolectric.buildActivity(ServiceProtocalActivity.class, terms).setup().get();
		assertEquals("file:///android_asset/html/serviceprotocal.html",
				Shadows.shadowOf(page.webView).getLastLoadedUrl());
	}
}
