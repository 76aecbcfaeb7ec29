/*
 * Checks the paged message screens against messages added per customer. Each test signs in a new
 * customer, adds messages by type and day, opens a list and waits on row counts, reading row texts
 * and the footer's load-more state through Messages. Pages hold ten rows: a full page keeps
 * load-more on and a short one turns it off. Each list shows only its own type, so other types are
 * added to prove they stay out.
 */
package com.eldatro.app.messages;

import static com.eldatro.app.messages.Messages.add;
import static com.eldatro.app.messages.Messages.loadMore;
import static com.eldatro.app.messages.Messages.loadMoreOn;
import static com.eldatro.app.messages.Messages.rows;
import static com.eldatro.app.messages.Messages.shownMessage;
import static com.eldatro.app.messages.Messages.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.LauncherMessageActivity;
import com.eldatro.app.activity.MyMessageActivity;
import com.eldatro.app.activity.NotifyMsgListActivity;
import com.eldatro.app.activity.SystemMsgListActivity;
import com.eldatro.app.widget.XListView;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The paged message lists: first page, load more, pull to refresh, the day bar, and a refused request. */
@RunWith(RobolectricTestRunner.class)
public class MessageListsTest {

	private static <T extends android.app.Activity> T open(Class<T> type, int msgType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("msgType", msgType);
		// setup runs create, start and resume, so the screen has begun its first page when it
		// returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void systemListPagesAndRefreshStartsOver() {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		// Twelve type-4 messages from yesterday fill one page of 10 and a second of 2; the type-6
		// message must never show.
		add(c, 4, 12, 1);
		add(c, 6, 1, 1);
		ListView list = open(SystemMsgListActivity.class, 4).mListview;
		waitRows(list, 10);
		assertEquals("newest first", "msg 4-1-11", shownMessage(list, 0, R.id.msg_system_msg_item));
		assertTrue("a full page leaves load-more on", loadMoreOn(list));
		loadMore(list, 12);
		assertEquals("msg 4-1-0", shownMessage(list, 11, R.id.msg_system_msg_item));
		assertFalse("a short page turns load-more off", loadMoreOn(list));

		// One more type-4 message from today makes 13; refresh asks for page 1 again, so the list
		// drops from 12 to 10 rows and starts with the new message, and load-more stays on for a
		// full page.
		add(c, 4, 1, 0);
		((XListView) list).startRefresh();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list).getCount() == 10;
			}
		});
		assertEquals("page 1 again, replacing the rows", "msg 4-0-0", shownMessage(list, 0, R.id.msg_system_msg_item));
		assertTrue(loadMoreOn(list));
	}

	@Test
	public void launcherListShowsTheDayAndAnotherDayStartsOnPageOne() {
		// the day bar sends the phone's own day, also where it is not the UTC day
		TimeZone zone = TimeZone.getDefault();
		// The default zone is global to the JVM, so finally restores it even when an assertion
		// fails.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			launcherList();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void launcherList() {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		// Type 3 has 12 messages today and 3 from two days back; the two type-4 messages of today
		// stay out, as the list must reach 12 and not 14.
		add(c, 3, 12, 0);
		add(c, 3, 3, 2);
		add(c, 4, 2, 0);
		LauncherMessageActivity screen = Robolectric.buildActivity(LauncherMessageActivity.class).setup().get();
		ListView list = screen.mListview;
		waitRows(list, 10);
		loadMore(list, 12);
		assertEquals("msg 3-0-0", shownMessage(list, 11, R.id.tv_message_content));

		// leftArea steps back a day: yesterday has nothing, and the day before has the 3.
		// rightArea then steps forward to yesterday and empties the list again.
		screen.leftArea.performClick();
		waitRows(list, 0);
		screen.leftArea.performClick();
		waitRows(list, 3);
		assertEquals("msg 3-2-2", shownMessage(list, 0, R.id.tv_message_content));
		screen.rightArea.performClick();
		waitRows(list, 0);
	}

	@Test
	public void notifyListShowsItsType() {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		// Three type-7 messages from four days back fill a short page, so load-more turns off; the
		// type-8 messages stay out.
		add(c, 7, 3, 4);
		add(c, 8, 2, 4);
		ListView list = open(NotifyMsgListActivity.class, 7).mListview;
		waitRows(list, 3);
		assertEquals("msg 7-4-2", shownMessage(list, 0, R.id.msg_system_msg_item));
		assertFalse(loadMoreOn(list));
	}

	@Test
	public void myMessagesShowsType12() {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		add(c, 12, 2, 3);
		add(c, 3, 5, 3);
		// MyMessageActivity gets no msgType extra yet lists only type 12; the five type-3 messages
		// stay out.
		ListView list = Robolectric.buildActivity(MyMessageActivity.class).setup().get().mListview;
		waitRows(list, 2);
		assertEquals("msg 12-3-1", shownMessage(list, 0, R.id.tv_message_content));
	}

	@Test
	public void refusedRefreshKeepsTheRowsAndSaysWhy() {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		add(c, 8, 2, 1);
		final ListView list = open(SystemMsgListActivity.class, 8).mListview;
		waitRows(list, 2);
		// With the customer signed out on the platform, the refresh is refused: the toast shows
		// the not-logged-in reply, and the two rows already shown stay.
		c.loggedIn = false;
		((XListView) list).startRefresh();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "用户未登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(2, rows(list).getCount());
	}
}
