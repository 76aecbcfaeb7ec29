/*
 * Robolectric tests that drive MainActivity and LoginActivity on the main looper. The looper is
 * idled after each action, so posted work takes effect before the assertions: fragment changes,
 * drawer frames and broadcasts. shownTab finds the current tab as the single visible fragment in
 * the content container. drawFrames advances simulated time while drawing. The network test clears
 * the active network and then broadcasts the connectivity change.
 */
package com.eldatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.eldatro.app.activity.LoginActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.fragment.CarControlFragment;
import com.eldatro.app.fragment.CarLocationFragment;
import com.eldatro.app.fragment.CarMyFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The home screen: its three tabs and the drawer, and the network notice that the screens show. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private static Class<?> shownTab(MainActivity main) {
		Class<?> shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Fragments in other containers are skipped; a second visible fragment in the tab
			// container fails the test.
			if (f.isVisible() && f.getId() == R.id.fl_view_content) {
				assertEquals("one tab at a time", null, shown);
				shown = f.getClass();
			}
		}
		// Null when no tab fragment is visible, which fails the caller's equality check.
		return shown;
	}

	@Test
	public void eachTabShowsItsFragment() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The control tab shows right after setup; the last click returns to it to check switching
		// back.
		assertEquals(CarControlFragment.class, shownTab(main));
		main.findViewById(R.id.ib_tab_location).performClick();
		// Idling runs whatever the click posted, such as a committed fragment transaction, before
		// shownTab looks.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CarLocationFragment.class, shownTab(main));
		main.findViewById(R.id.ib_tab_my).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CarMyFragment.class, shownTab(main));
		main.findViewById(R.id.ib_tab_control).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CarControlFragment.class, shownTab(main));
	}

	/** Lets the drawer's slide run: it moves on each frame that is drawn. */
	private static void drawFrames(MainActivity main) {
		View root = main.getWindow().getDecorView();
		android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		// 60 frames of 16 ms each, about 960 ms of simulated time, each drawn into an offscreen
		// 480x800 bitmap.
		for (int i = 0; i < 60; i++) {
			root.draw(new android.graphics.Canvas(frame));
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void drawerOpensAndCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_menu_left);
		main.openLeftMenu();
		drawFrames(main);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		main.closeLeftMenu();
		drawFrames(main);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
	}

	@Test
	public void losingTheNetworkShowsTheNotice() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View notice = login.findViewById(R.id.ll_net_warning);
		// Hidden at first, so the later VISIBLE check shows the change came from the broadcast.
		assertEquals(View.GONE, notice.getVisibility());
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network set, the broadcast below prompts the app's receivers to read the
		// connectivity state again.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, notice.getVisibility());
	}
}
