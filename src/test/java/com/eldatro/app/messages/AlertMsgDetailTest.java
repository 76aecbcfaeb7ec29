/*
 * Opens AlertMsgDetailActivity for alert type 31 with messages added on the platform and checks
 * today's page and its load-more. It then opens the calendar popup and clicks the cell for the day
 * two days back. The list must reload with that day's alerts, and the popup must close.
 */
package com.eldatro.app.messages;

import static com.eldatro.app.messages.Messages.add;
import static com.eldatro.app.messages.Messages.loadMore;
import static com.eldatro.app.messages.Messages.shownMessage;
import static com.eldatro.app.messages.Messages.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldatro.app.R;
import com.eldatro.app.activity.AlertMsgDetailActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

/** AlertMsgDetailActivity: the alerts of one type for a day picked in its calendar, paged. */
@RunWith(RobolectricTestRunner.class)
public class AlertMsgDetailTest {

	/** The calendar's cell for the day, found among the month pages. */
	private static View dayCell(View root, CalendarDay day) throws Exception {
		// Day cells are CheckedTextViews; their date is read by reflection through getDate, made
		// accessible first.
		if (root instanceof CheckedTextView) {
			Method getDate = root.getClass().getDeclaredMethod("getDate");
			getDate.setAccessible(true);
			// A cell for the right day that is disabled returns null, so the search goes on and
			// can reach an enabled cell for that day on another page.
			return day.equals(getDate.invoke(root)) && root.isEnabled() ? root : null;
		}
		if (root instanceof ViewGroup) {
			// A depth-first walk over the children, where the first match wins.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) root).getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void showsTodaysAlertsAndTheDayPickedInTheCalendar() throws Exception {
		PlatformServer.Customer c = Messages.signInNewCustomer();
		// Eleven type-31 alerts from today make a full page of 10 and one more row, after which
		// load-more turns off; the type-30 alert never appears.
		add(c, 31, 11, 0);
		add(c, 31, 2, 2);
		add(c, 30, 1, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertMsgDetailActivity.class).putExtra("msgType", 31);
		AlertMsgDetailActivity screen = Robolectric.buildActivity(AlertMsgDetailActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.alert_hint_tire_pressure), screen.headTitle.getText().toString());
		ListView list = screen.mListview;
		waitRows(list, 10);
		loadMore(list, 11);
		assertFalse(Messages.loadMoreOn(list));

		screen.calendarImg.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
		// twoDaysAgo uses the same Calendar arithmetic as add, so the clicked cell and the alerts
		// added two days back fall on the same day.
		dayCell(popup.getContentView(), CalendarDay.from(twoDaysAgo)).performClick();
		waitRows(list, 2);
		// Row 0 holds the later of that day's two alerts, index 1, as the list shows the newest
		// first.
		assertEquals("msg 31-2-1", shownMessage(list, 0, R.id.msg_system_msg_item));
		assertFalse(popup.isShowing());
	}
}
