/*
 * Drives SystemSettingsActivity under Robolectric and reads its list by the position layout noted
 * in the class. The tests cover unread badges before and after a message list is opened, which
 * screen each row starts, logout clearing isLogin and finishing the screen, and alert switches
 * that follow the map AccountEndpoints keeps per customer. row, badge and click build rows through
 * the adapter, while slideOff touches the attached child view the user would see. Whatever the
 * screen loads after setup is awaited with TestApp.waitFor rather than asserted at once.
 */
package com.eldatro.app.messages;

import static com.eldatro.app.messages.Messages.add;
import static com.eldatro.app.messages.Messages.next;
import static com.eldatro.app.messages.Messages.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LauncherMessageActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.SystemAboutActivity;
import com.eldatro.app.activity.SystemMsgListActivity;
import com.eldatro.app.activity.SystemSettingsActivity;
import com.eldatro.app.bean.SystemListItem;
import com.eldatro.app.utils.SharedPreferenceUtil;
import com.eldatro.app.widget.SlipButton;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AccountEndpoints;
import standin.PlatformServer;
import standin.Service;
import standin.StandIns;

/** SystemSettingsActivity: unread counts, the rows' screens, the alert switches and logout. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

	// rows: 0..3 msgType 3, 4, 6, 7 | 5..7 msgType 8, 9, 10 | 9 about | 11 logout (4, 8, 10 are headers)

	private static View row(SystemSettingsActivity s, int position) {
		// A null convertView asks the adapter for a new view instead of a reused one, so the
		// result reflects the adapter's current items even for rows that are off screen.
		return s.mListview.getAdapter().getView(position, null, s.mListview);
	}

	/** The unread count the row shows, or null when it shows none. */
	private static String badge(SystemSettingsActivity s, int position) {
		TextView count = (TextView) row(s, position).findViewById(R.id.system_item_count);
		// A hidden or gone count view maps to null, so callers compare against null for "no
		// badge".
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}

	private static void click(SystemSettingsActivity s, int position) {
		// The position is also passed as the id argument, and the row view goes with it as a real
		// click would send it.
		s.mListview.performItemClick(row(s, position), position, position);
	}

	@Test
	public void countsShowUnreadMessagesUntilTheListIsRead() {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		// Row 0 is msgType 3 and row 1 is msgType 4 in the class layout, so these two calls seed
		// the badges checked below.
		add(c, 3, 2, 0);
		add(c, 4, 3, 2);
		ActivityController<SystemSettingsActivity> controller = Robolectric.buildActivity(SystemSettingsActivity.class).setup();
		final SystemSettingsActivity s = controller.get();
		// Row 1's badge is awaited first because the counts appear only after setup; once it
		// shows, row 0's count is asserted directly.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "3".equals(badge(s, 1));
			}
		});
		assertEquals("2", badge(s, 0));
		// Row 2 is msgType 6, which got no messages, so it shows no badge.
		assertEquals(null, badge(s, 2));

		click(s, 1);
		// Three loaded rows in the opened msgType 4 list is what counts as having read it.
		waitRows(next(s, SystemMsgListActivity.class).mListview, 3);
		// The test relies on a pause and resume cycle to make the screen reload its counts.
		controller.pause().resume();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return badge(s, 1) == null;
			}
		});
		// Row 0's list was never opened, so its count of 2 stays.
		assertEquals("2", badge(s, 0));
	}

	@Test
	public void rowsOpenTheirScreens() {
		Messages.signInNewCustomer();
		SystemSettingsActivity s = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		click(s, 0);
		// getNextStartedActivity removes the intent it returns, so each check sees only the intent
		// from the click just before it.
		assertEquals(LauncherMessageActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, 5);
		Intent list = shadowOf(s).getNextStartedActivity();
		assertEquals(SystemMsgListActivity.class.getName(), list.getComponent().getClassName());
		// Row 5 is the first of the msgType 8, 9, 10 rows, and the list screen gets that type as
		// its msgType extra.
		assertEquals(8, list.getIntExtra("msgType", 0));
		click(s, 9);
		assertEquals(SystemAboutActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		click(s, 8);
		// Row 8 is a header in the class layout.
		assertEquals("a header row opens nothing", null, shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void logoutSignsOutAndSendsMainActivityToExit() {
		final PlatformServer.Customer c = Messages.signInNewCustomer();
		SystemSettingsActivity s = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		// The sign-in leaves isLogin true, so the false value asserted after the click comes from
		// the logout.
		assertTrue(SharedPreferenceUtil.getBooleanValue(RuntimeEnvironment.getApplication(), "isLogin"));
		click(s, 11);
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("exit", false));
		assertTrue(s.isFinishing());
		assertFalse("no auto-login at the next start", SharedPreferenceUtil.getBooleanValue(RuntimeEnvironment.getApplication(), "isLogin"));
		// The customer's server-side logout is awaited by polling, as it may land after the screen
		// has finished.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !c.loggedIn;
			}
		});
	}

	private static AccountEndpoints accountEndpoints() {
		// The first AccountEndpoints among the platform's extensions is returned; if none is
		// registered, the test fails.
		for (Service service : StandIns.platform().extensions) {
			if (service instanceof AccountEndpoints) {
				return (AccountEndpoints) service;
			}
		}
		throw new AssertionError("no AccountEndpoints");
	}

	private static Map<Integer, Boolean> switchesOf(PlatformServer.Customer c) {
		// This is null while the server keeps no entry for the customer, which is why callers
		// check for null.
		return accountEndpoints().switches.get(c.id);
	}

	/** Slides the row's switch to off, as a finger would. */
	private static SlipButton slideOff(SystemSettingsActivity s, int position) {
		// The child index is offset by the first visible position because only attached, on-screen
		// views take touches; a row scrolled out of view would give a null child here.
		SlipButton slip = (SlipButton) s.mListview.getChildAt(position - s.mListview.getFirstVisiblePosition())
				.findViewById(R.id.system_item_switch);
		// The switches show only after the head title has been tapped.
		assertEquals("the title tap shows the switches", View.VISIBLE, slip.getVisibility());
		long t = SystemClock.uptimeMillis();
		// The DOWN at x 2 and the UP at x 1, 50 ms apart, make a short leftward move, the gesture
		// this helper uses as sliding off.
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 2, 0));
		return slip;
	}

	@Test
	public void switchChangeFollowsTheServersAnswer() {
		final PlatformServer.Customer c = Messages.signInNewCustomer();
		// the server keeps the first switch off: the rows' own default is on, so the screen is seen to have its answer
		accountEndpoints().switches.put(c.id, new java.util.TreeMap<Integer, Boolean>(java.util.Collections.singletonMap(3, false)));
		final SystemSettingsActivity s = Robolectric.buildActivity(SystemSettingsActivity.class).setup().get();
		// Item 0 (msgType 3) turning 0 against the rows' default of 1 shows that the server's
		// answer has been applied.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((SystemListItem) s.mListview.getAdapter().getItem(0)).isOpend == 0;
			}
		});
		// msgType 6 has no server entry, so row 2 keeps the default of 1.
		assertEquals(1, ((SystemListItem) s.mListview.getAdapter().getItem(2)).isOpend);
		s.headTitle.performClick();
		// Idling the main looper lets the title tap's changes settle before the child views are
		// looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Row 2 is msgType 6, so the server's map is expected to hold false under key 6.
		final SlipButton slip = slideOff(s, 2);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return switchesOf(c) != null && Boolean.FALSE.equals(switchesOf(c).get(6));
			}
		});
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((SystemListItem) s.mListview.getAdapter().getItem(2)).isOpend == 0;
			}
		});
		// Once the item and the server agree, the switch itself must read off.
		assertFalse(slip.getCheckStatus());

		// refused: the switch goes back to the state the server keeps
		c.loggedIn = false;
		// Row 5 is msgType 8; with the customer logged out, its request is refused.
		final SlipButton other = slideOff(s, 5);
		// Right after the slide the switch reads off, and the poll below waits for it to flip back
		// once the refusal arrives.
		assertFalse(other.getCheckStatus());
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return other.getCheckStatus();
			}
		});
		// The item is back at 1, the state the server keeps for msgType 8.
		assertEquals(1, ((SystemListItem) s.mListview.getAdapter().getItem(5)).isOpend);
	}
}
