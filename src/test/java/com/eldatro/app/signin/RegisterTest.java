/*
 * Drives RegisterActivity, reached through LoginActivity's register button, against the platform
 * from StandIns. A new phone gets an SMS code, read back from the platform's authCodes. It
 * registers, has its phone saved as UserName, and then signs in. A second test submits the form
 * after filling one more field each time, reading the check that refuses it, and confirms no
 * customer is created. A third checks that a code request for an already registered number is
 * refused and leaves the phone field editable.
 */
package com.eldatro.app.signin;

import static com.eldatro.app.signin.Screens.click;
import static com.eldatro.app.signin.Screens.getCode;
import static com.eldatro.app.signin.Screens.type;
import static com.eldatro.app.signin.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.RegisterActivity;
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

/** RegisterActivity: SMS code, registration, and the checks made on the phone before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Robolectric's application context, used for the string resources and the saved UserName.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** Opens RegisterActivity from LoginActivity's register button. */
	private RegisterActivity openRegister() {
		// Started here so that every test using openRegister has the platform running, including
		// the one that never reads authCodes.
		StandIns.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_regist);
		Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the recorded Intent so RegisterActivity gets the extras LoginActivity put on
		// it.
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	@Test
	public void newUserRegistersAndThenLogsIn() throws Exception {
		RegisterActivity register = openRegister();
		type(register, R.id.input_phone_num, "13900000403");
		// getCode taps get_sms_code, waits for the phone field to lock, and checks that the code
		// is not in log.txt.
		getCode(register);
		type(register, R.id.input_sms_code, StandIns.platform().authCodes.get("13900000403"));
		type(register, R.id.input_password, "reg-pwd");
		type(register, R.id.input_confirm_password, "reg-pwd");
		click(register, R.id.btn_regist_ok);
		// The registration reply is asynchronous, so the success toast is polled for.
		waitForToast(app.getString(R.string.regist_sucesse));
		assertTrue(register.isFinishing());
		// A successful registration saves the phone number under the UserName preference.
		assertEquals("13900000403", SharedPreferenceUtil.getStringValue(app, "UserName"));

		// A sign-in with the new password shows that the platform stored the account with that
		// password.
		LoginActivity login = TestApp.signIn("13900000403", "reg-pwd");
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void codeAndPasswordChecksStopTheRegistration() throws Exception {
		RegisterActivity register = openRegister();
		type(register, R.id.input_phone_num, "13900000405");
		getCode(register);
		String code = StandIns.platform().authCodes.get("13900000405");

		// Each submit adds one field, so the toasts show the checks in order: code present, code
		// correct, password present, confirmation present, passwords equal.
		click(register, R.id.btn_regist_ok);
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
		// 000000 unless that is the issued code, then 111111, so the code is surely wrong.
		type(register, R.id.input_sms_code, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.btn_regist_ok);
		assertEquals("输入的手机验证码不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.input_sms_code, code);
		click(register, R.id.btn_regist_ok);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.input_password, "one");
		click(register, R.id.btn_regist_ok);
		assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.input_confirm_password, "two");
		click(register, R.id.btn_regist_ok);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

		assertFalse(register.isFinishing());
		// customer returns null, so none of the refused submits created the account.
		assertNull(StandIns.platform().customer("13900000405"));
	}

	@Test
	public void codeForAnAlreadyRegisteredPhoneIsRefused() {
		RegisterActivity register = openRegister();
		// DEMO_USER already exists on the platform, so the code request is expected to be refused.
		type(register, R.id.input_phone_num, PlatformServer.DEMO_USER);
		click(register, R.id.get_sms_code);
		waitForToast("该手机号已注册");
		// The phone field stays focusable because it is locked only once a code is taken, which is
		// what getCode waits for.
		assertTrue(register.findViewById(R.id.input_phone_num).isFocusable());
	}
}
