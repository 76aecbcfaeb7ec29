/*
 * Taps the three tab buttons of FriendsCircleActivity in turn and checks which fragment fills
 * fragment_container and which drawable each button shows. The fragment check first flushes
 * pending transactions. The icon check asks Robolectric which resource each drawable was made
 * from.
 */
package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import com.eldatro.app.R;
import com.eldatro.app.activity.FriendsCircleActivity;
import com.eldatro.app.fragment.FoundFragment;
import com.eldatro.app.fragment.MailListFragment;
import com.eldatro.app.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** FriendsCircleActivity: its three tabs switch the fragment and the pressed icon. */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleTest {

	@Test
	public void threeTabsSwitch() {
		// start, not open: this screen is tested without signing in.
		FriendsCircleActivity screen = Screens.start(FriendsCircleActivity.class, null);
		assertTrue(shown(screen) instanceof MessageFragment);

		screen.findViewById(R.id.img_mail_list).performClick();
		assertTrue(shown(screen) instanceof MailListFragment);
		// The chosen tab shows its pressed icon and the tab it left goes back to its plain icon.
		assertEquals(R.drawable.ico_mail_list_pressed, icon(screen, R.id.img_mail_list));
		assertEquals(R.drawable.ico_message, icon(screen, R.id.img_message));

		screen.findViewById(R.id.img_found).performClick();
		assertTrue(shown(screen) instanceof FoundFragment);
		assertEquals(R.drawable.ico_found_pressed, icon(screen, R.id.img_found));

		screen.findViewById(R.id.img_message).performClick();
		assertTrue(shown(screen) instanceof MessageFragment);
		assertEquals(R.drawable.ico_message_pressed, icon(screen, R.id.img_message));
		assertEquals(R.drawable.ico_found, icon(screen, R.id.img_found));
	}

	private static Object shown(FriendsCircleActivity screen) {
		// A tap may leave the fragment commit pending; running it first lets findFragmentById see
		// the new fragment.
		screen.getSupportFragmentManager().executePendingTransactions();
		return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static int icon(FriendsCircleActivity screen, int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, which can be
		// compared with R.drawable constants.
		return Shadows.shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
