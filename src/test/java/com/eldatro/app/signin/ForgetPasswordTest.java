/*
 * Drives ForgetPasswordActivity under Robolectric against the PlatformServer that StandIns
 * provides. openForget reaches the screen through LoginActivity's forget-password link, and the
 * saved user name shows up in the phone field. The success test reads the issued SMS code from the
 * platform's authCodes map and submits matching passwords. It then proves the change by signing in
 * with the new password and reading the customer's stored password. The other tests check that a
 * wrong code, mismatched passwords or an unknown phone are refused with a toast and leave the
 * account unchanged.
 */
package com.eldatro.app.signin;

import static com.eldatro.app.signin.Screens.click;
import static com.eldatro.app.signin.Screens.getCode;
import static com.eldatro.app.signin.Screens.type;
import static com.eldatro.app.signin.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.ForgetPasswordActivity;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.StandIns;

/**
 * ForgetPasswordActivity: the reset is accepted, and the user then signs in with the new password (it travels only
 * RSA-encrypted, so the stand-in takes the password of that next sign-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	/**
	 * Robolectric's application context, used for SharedPreferences and string resources by every
	 * test in the class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Opens ForgetPasswordActivity from LoginActivity, with the user name a former login saved. */
	private ForgetPasswordActivity openForget(String savedUserName) {
		// Each path into the screen starts StandIns here; codeForAnUnknownUserIsRefused relies on
		// this because it never calls startPlatform.
		StandIns.start();
		// The test later asserts that this saved name appears in input_phone_num of the forget
		// screen.
		SharedPreferenceUtil.saveString(app, "UserName", savedUserName);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		// The click only records the started Intent under Robolectric; the activity is then built
		// from that same Intent so its extras are kept.
		Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
	}

	@Test
	public void resetIsAcceptedAndTheNewPasswordSignsIn() throws Exception {
		// The Customer is kept so the last assertion can read the password the platform holds
		// after the reset.
		PlatformServer.Customer customer = startPlatform().addCustomer("13900000404", "old-pwd");
		ForgetPasswordActivity forget = openForget("13900000404");
		assertEquals("13900000404", ((EditText) forget.findViewById(R.id.input_phone_num)).getText().toString());
		// getCode waits until the phone field stops being focusable and checks that the code is
		// not written to log.txt.
		getCode(forget);
		type(forget, R.id.input_sms_code, StandIns.platform().authCodes.get("13900000404"));
		type(forget, R.id.input_password, "new-pwd");
		type(forget, R.id.input_confirm_password, "new-pwd");
		click(forget, R.id.btn_forget_ok);
		// The reset reply arrives asynchronously, so the success toast is polled through
		// TestApp.waitFor rather than read once.
		waitForToast(app.getString(R.string.changed_sucesse));
		assertTrue(forget.isFinishing());
		// Per the class comment, the platform takes the password of this next sign-in, so
		// customer.password is checked only after it.
		TestApp.signIn("13900000404", "new-pwd");
		assertEquals("new-pwd", customer.password);
	}

	@Test
	public void wrongCodeAndDifferentPasswordsAreRefused() throws Exception {
		startPlatform().addCustomer("13900000406", "old-pwd");
		ForgetPasswordActivity forget = openForget("13900000406");
		getCode(forget);
		String code = StandIns.platform().authCodes.get("13900000406");

		// Picks a code that surely differs from the issued one: 000000, unless that is the real
		// code, in which case 111111.
		type(forget, R.id.input_sms_code, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.btn_forget_ok);
		// Read right after the click with no wait, so this refusal must be raised synchronously
		// within the click.
		assertEquals("请输入的手机验证码不正确", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.input_sms_code, code);
		type(forget, R.id.input_password, "one");
		type(forget, R.id.input_confirm_password, "two");
		click(forget, R.id.btn_forget_ok);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// The screen stays open and the platform still holds old-pwd, so neither refused submit
		// led to a reset.
		assertFalse(forget.isFinishing());
		assertEquals("old-pwd", StandIns.platform().customer("13900000406").password);
	}

	@Test
	public void codeForAnUnknownUserIsRefused() {
		// No customer is added for this number, so the platform has no such user.
		ForgetPasswordActivity forget = openForget("13900000499");
		// Clicks get_sms_code directly instead of calling getCode, because getCode waits for the
		// phone field to lock, and here only the refusal toast is expected.
		click(forget, R.id.get_sms_code);
		waitForToast("用户不存在");
	}

	/**
	 * Starts StandIns and returns its PlatformServer so a test can add customers before openForget
	 * runs.
	 */
	private static PlatformServer startPlatform() {
		StandIns.start();
		return StandIns.platform();
	}
}
