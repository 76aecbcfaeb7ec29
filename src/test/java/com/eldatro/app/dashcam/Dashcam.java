package com.eldatro.app.dashcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.eldatro.app.TestApp;
import com.eldatro.app.utils.PreferenceUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamServer;
import standin.Reply;
import standin.StandIns;

/** Helpers of the dashcam tests: a fresh stand-in dashcam, starting screens, waiting. */
final class Dashcam {

	private Dashcam() {
	}

	/**
	 * Starts the stand-ins with a new dashcam (its card as at first use) and forgets the cached settings. The
	 * stand-ins are restarted: the proxy properties are global to the JVM, so after a test in another Robolectric
	 * sandbox (another graphics mode) they point at that sandbox's stand-ins.
	 */
	static DashcamServer fresh() {
		StandIns.stop();
		StandIns.start();
		DashcamServer cam = new DashcamServer();
		StandIns.register(DashcamServer.HOST, cam);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setCmdsAndStatus(new HashMap<Integer, Integer>());
		return cam;
	}

	/** A fresh dashcam whose answer to the command is the given value, with status 0. */
	static DashcamServer answering(final String cmd, final String value) {
		final DashcamServer cam = fresh();
		StandIns.register(DashcamServer.HOST, request -> cmd.equals(request.param("cmd"))
				? Reply.bytes("text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function><Cmd>" + cmd
						+ "</Cmd><Status>0</Status><Value>" + value + "</Value></Function>").getBytes(StandardCharsets.UTF_8))
				: cam.handle(request));
		return cam;
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the screen a started-activity intent names. */
	static Activity follow(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** The row view of a list position (the list laid out tall enough to show every row). */
	static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a list row. */
	static void tap(AbsListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	static void waitFor(Callable<Boolean> condition) {
		TestApp.waitFor(condition);
	}

	static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitForText(final TextView view, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	static void waitFinished(final Activity activity) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last (the app sets its own layout on the window). */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the last dialog. */
	static void clickInDialog(int id) {
		dialog().getWindow().findViewById(id).performClick();
		idle();
	}
}
