package com.eldatro.app;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.eldatro.app.activity.LoginActivity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.PlatformServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

/** What the tests share: the stand-ins, waiting for the app's background work, and signing in through LoginActivity. */
public final class TestApp {

	private TestApp() {
	}

	/** Runs the main looper until the condition holds (the app's work runs on its own threads too); fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in 10 s");
	}

	/** The broadcasts the app sent with this action, in order. */
	public static List<Intent> broadcasts(String action) {
		while (true) {
			try {
				List<Intent> sent = new ArrayList<Intent>();
				for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (action.equals(i.getAction())) {
						sent.add(i);
					}
				}
				return sent;
			} catch (ConcurrentModificationException e) {
				// a thread of the app sent one meanwhile: read the list again
			}
		}
	}

	/** Starts the stand-ins and signs in as the user through LoginActivity; returns when it opens MainActivity. */
	public static LoginActivity signIn(String userName, String password) {
		StandIns.start();
		// starts that earlier screens made and no test took stand before this login's own in Robolectric's one queue
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.input_user_name)).setText(userName);
		((EditText) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shadows.shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return login;
	}

	/** Has the platform stand-in answer the path with the reply instead, until the platform is registered again. */
	public static void platformAnswers(final String path, final Reply reply) {
		StandIns.register(PlatformServer.HOST, new Service() {
			@Override
			public Reply handle(Request request) throws Exception {
				return path.equals(request.path) ? reply : StandIns.platform().handle(request);
			}
		});
	}

	/** Signs in as the platform stand-in's demo user, who has a bound car. */
	public static void signInDemo() {
		signIn(PlatformServer.DEMO_USER, PlatformServer.DEMO_PASSWORD);
	}
}
