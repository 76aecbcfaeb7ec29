package com.eldatro.app.signin;

import android.app.Activity;
import android.widget.EditText;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

/** Small helpers for driving the sign-in screens. */
final class Screens {

	private Screens() {
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void waitForToast(final String text) {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps "get code" on Register/ForgetPassword and waits until the screen took the code (it locks the phone field). */
	static void getCode(Activity activity) {
		final EditText phone = (EditText) activity.findViewById(R.id.input_phone_num);
		click(activity, R.id.get_sms_code);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !phone.isFocusable();
			}
		});
	}
}
