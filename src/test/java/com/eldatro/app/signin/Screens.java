package com.eldatro.app.signin;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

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

	/** Keeps each login request that the platform stand-in gets until the platform is registered again. */
	static List<Request> recordLogins() {
		StandIns.start();
		final List<Request> logins = new CopyOnWriteArrayList<Request>();
		StandIns.register(PlatformServer.HOST, new Service() {
			@Override
			public Reply handle(Request request) throws Exception {
				if ("/basic/customer/phoneLogin".equals(request.path)) {
					logins.add(request);
				}
				return StandIns.platform().handle(request);
			}
		});
		return logins;
	}

	/**
	 * Taps "get code" on Register/ForgetPassword and waits until the screen took the code (it locks the phone field);
	 * the code is not written to the app's storage log.
	 */
	static void getCode(Activity activity) throws IOException {
		final EditText phone = (EditText) activity.findViewById(R.id.input_phone_num);
		click(activity, R.id.get_sms_code);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !phone.isFocusable();
			}
		});
		String code = "\"" + StandIns.platform().authCodes.get(phone.getText().toString()) + "\"";
		for (File dir : new File[] {activity.getExternalFilesDir(null), activity.getFilesDir()}) {
			File log = new File(dir, "log.txt");
			if (log.exists()) {
				assertFalse(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(code));
			}
		}
	}
}
