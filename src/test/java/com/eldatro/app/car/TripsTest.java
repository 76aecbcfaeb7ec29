/*
 * Drives the trips list and the trip-track map against the CarEndpoints test server, whose trips
 * for the demo car each test rewrites before opening a screen. Trips are seeded per day by
 * tripsOn, and the list screen is opened from the home tab. Polling helpers wait for the adapter
 * count and the loading dialog to settle, because loads run asynchronously. The list tests cover
 * paging by 10 rows, reverse-geocoded addresses, pull-to-refresh and picking another day in the
 * popup calendar. The map tests read the AMap's private polyline list to check that a paged track
 * is joined into one line.
 */
package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.eldatro.app.R;
import com.eldatro.app.activity.DrivingRecordActivity;
import com.eldatro.app.activity.DrivingRecordDetailMapActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.adapter.DrivingRecordAdapter;
import com.eldatro.app.bean.DrivingRecord;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.CarEndpoints;
import standin.PlatformServer;

/** Trips of a day (DrivingRecordActivity) and a trip's track (DrivingRecordDetailMapActivity). */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

	/**
	 * Returns midnight of today moved back monthsBack months, on dayOfMonth if it is positive,
	 * else on the same day of the month. For example, day(1, 15) is the 15th of last month at
	 * 00:00:00.000, and day(0, 0) is today's midnight.
	 */
	private static Calendar day(int monthsBack, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		if (dayOfMonth > 0) {
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Replaces the demo car's trips of that day by count trips from 01:00, 20 min apart, 31 points (5 min) each. */
	private static List<CarEndpoints.Trip> tripsOn(Calendar day, int count) {
		CarEndpoints cars = CarScreens.cars();
		PlatformServer.Car car = CarScreens.demoCar();
		// end is the next midnight, so the window from day to end that tripsOf is asked about
		// covers exactly that calendar day.
		Calendar end = (Calendar) day.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		// Holds the cars lock across removal and addition, so code synchronizing on the same
		// object sees either the old day or the new one, never a half-replaced list.
		synchronized (cars) {
			for (Iterator<CarEndpoints.Trip> it = cars.trips.iterator(); it.hasNext();) {
				CarEndpoints.Trip t = it.next();
				// Only the demo car's trips that tripsOf places on that day are removed; other
				// cars and other days keep their trips.
				if (t.vehicleID == car.vehicleID && cars.tripsOf(car.vehicleID, day.getTime(), end.getTime()).contains(t)) {
					it.remove();
				}
			}
			List<CarEndpoints.Trip> added = new ArrayList<CarEndpoints.Trip>();
			for (int i = 0; i < count; i++) {
				// Trip i starts at 01:00 plus i × 20 minutes. With count 12, trip 11 starts at
				// 01:00 + 220 minutes = 04:40, and trips never overlap because each lasts 5
				// minutes.
				added.add(cars.addTrip(car, new Date(day.getTimeInMillis() + 3600000L + i * 1200000L), 31, 8.0));
			}
			return added;
		}
	}

	private static DrivingRecordAdapter rows(DrivingRecordActivity screen) {
		return CarScreens.field(screen, "adapter");
	}

	private static void waitForRows(final DrivingRecordActivity screen, final int count) {
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waits for the loading dialog to be gone, or never created, so a check does
				// not run between the adapter update and the end of the request.
				return rows(screen).getCount() == count && (screen.loadDialog == null || !screen.loadDialog.isShowing());
			}
		});
	}

	/** The street part the geocoding stand-in gives a point, as the point travels in JSON (shortest decimal). */
	private static String place(CarEndpoints.Point p) {
		// Each coordinate goes from float to its shortest decimal string and then to double before
		// being formatted to six places. This matches the value read back from JSON rather than
		// the float's exact widened binary value.
		return String.format(Locale.ENGLISH, "%.6f,%.6f号", Double.parseDouble(Float.toString(p.lat)),
				Double.parseDouble(Float.toString(p.lng)));
	}

	private static void assertEndsWith(String end, String text) {
		assertTrue(text + " should end with " + end, text.endsWith(end));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysTripsArePagedWithTheirFiguresAndAddresses() {
		MainActivity main = CarScreens.home();
		List<CarEndpoints.Trip> today = tripsOn(day(0, 0), 12);
		final DrivingRecordActivity screen = CarScreens.clickAndOpen(main,
				CarScreens.homeTab(main).drivingRecord, DrivingRecordActivity.class);
		// Twelve trips exist but the wait is for 10 rows, so the first page holds 10.
		waitForRows(screen, 10);

		// newest first
		final CarEndpoints.Trip newest = today.get(11);
		final ViewGroup parent = screen.mListview;
		View row = rows(screen).getView(0, null, parent);
		Calendar start = day(0, 0);
		// Start is 01:00 + 11 × 20 minutes = 04:40 today, shown as yyyy-MM-dd HH:mm; the end 5
		// minutes later is 04:45, and the duration cell reads "5".
		start.setTimeInMillis(start.getTimeInMillis() + 3600000L + 11 * 1200000L);
		assertEquals(String.format(Locale.US, "%tF %<tR", start), text(row, R.id.start_time_driving_record));
		start.add(Calendar.MINUTE, 5);
		assertEquals(String.format(Locale.US, "%tF %<tR", start), text(row, R.id.end_time_driving_record));
		assertEquals("5", text(row, R.id.duration_driving_record));
		// Mileage is the trip's value truncated to an int, and fuel is formatted to one decimal in
		// the default locale, as the row is expected to show them.
		assertEquals(String.format("%d", (int) newest.mileage), text(row, R.id.mileage_driving_record));
		assertEquals(String.format("%.1f", newest.fuelCons), text(row, R.id.fuel_driving_record));
		assertEquals("8.0", text(row, R.id.average_fuel_driving_record));
		// the addresses come from reverse geocoding of the first and last points
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DrivingRecord record = (DrivingRecord) rows(screen).getItem(0);
				return record.getStartAddress() != null && record.getEndAddress() != null;
			}
		});
		row = rows(screen).getView(0, null, parent);
		CarEndpoints.Point first = newest.points.get(0);
		// Index 30 is the last of the trip's 31 points.
		CarEndpoints.Point last = newest.points.get(30);
		assertEndsWith(place(first), text(row, R.id.start_address_driving_record));
		assertEndsWith(place(last), text(row, R.id.end_address_driving_record));

		// load more, then the last page ends paging; pull to refresh starts again from page 1
		View footer = CarScreens.field(screen.mListview, "mFooterView");
		footer.performClick();
		waitForRows(screen, 12);
		// Hidden footer content means paging stopped, because page 2 came back shorter than 10
		// rows.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		screen.mListview.startRefresh();
		// Refresh reloads page 1 only, so the count drops back from 12 to 10 with the newest trip
		// again in row 0.
		waitForRows(screen, 10);
		assertEquals(newest.tripID, ((DrivingRecord) rows(screen).getItem(0)).getTripID());

		// a row opens its track
		ListAdapter wrapped = screen.mListview.getAdapter();
		screen.mListview.performItemClick(null, 1, wrapped.getItemId(1));
		// Takes the intent the click started without launching the track screen.
		Intent track = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(DrivingRecordDetailMapActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(newest.tripID, track.getStringExtra("TripID"));
	}

	@Test
	public void anotherDayPickedInTheCalendarShowsThatDaysTrips() throws Exception {
		MainActivity main = CarScreens.home();
		// Two trips today let the screen open with 2 rows. The three trips on the 15th of last
		// month are what the calendar pick must bring up.
		tripsOn(day(0, 0), 2);
		Calendar picked = day(1, 15);
		List<CarEndpoints.Trip> thatDay = tripsOn(picked, 3);
		final DrivingRecordActivity screen = CarScreens.clickAndOpen(main,
				CarScreens.homeTab(main).drivingRecord, DrivingRecordActivity.class);
		waitForRows(screen, 2);

		screen.imgCalendar.performClick();
		PopupWindow popup = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		MaterialCalendarView calendar = (MaterialCalendarView) popup.getContentView().findViewById(R.id.selector_calendarView);
		// goToPrevious shows last month; advancing the clock 1000 ms lets its page change settle
		// before the day cells are searched.
		calendar.goToPrevious();
		CarScreens.advance(1000);
		View content = popup.getContentView();
		View day = dayView(content, CalendarDay.from(picked));
		// Picking the day closes the popup and reloads the list for that day, so row 0 is
		// thatDay.get(2), the latest of its three trips.
		day.performClick();
		CarScreens.idle();
		assertFalse(popup.isShowing());
		waitForRows(screen, 3);
		assertEquals(thatDay.get(2).tripID, ((DrivingRecord) rows(screen).getItem(0)).getTripID());

		// a day without trips leaves the list empty and paging off
		tripsOn(picked, 0);
		screen.mListview.startRefresh();
		waitForRows(screen, 0);
		View footer = CarScreens.field(screen.mListview, "mFooterView");
		// An empty result also hides the footer content, so no further page can be requested.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** The calendar's cell of that day (DayView is the library's own class). */
	private static View dayView(View root, CalendarDay date) throws Exception {
		// Compares the simple class name and calls getDate through reflection, so no library type
		// is referenced directly. A matching cell that is disabled counts as not found.
		if (root.getClass().getSimpleName().equals("DayView")) {
			java.lang.reflect.Method getDate = root.getClass().getDeclaredMethod("getDate");
			getDate.setAccessible(true);
			return date.equals(getDate.invoke(root)) && root.isEnabled() ? root : null;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Depth-first over the children; the first match is returned, and if no branch matches
			// the method falls through to null.
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = dayView(group.getChildAt(i), date);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<Object> polylines(AMap map) {
		// Reads the map's private polylines list; each line drawn adds one entry.
		return CarScreens.field(map, "polylines");
	}

	@Test
	public void aTripsTrackIsDrawnFromAllItsPages() {
		CarScreens.home();
		// 150 points starting at today's midnight. Waiting for exactly one polyline of 150 points
		// checks that the pages are joined rather than drawn as separate lines.
		CarEndpoints.Trip trip = CarScreens.cars().addTrip(CarScreens.demoCar(), day(0, 0).getTime(), 150, 8.0);
		Intent intent = new Intent().putExtra("TripID", trip.tripID);
		final DrivingRecordDetailMapActivity screen = Robolectric.buildActivity(DrivingRecordDetailMapActivity.class, intent)
				.setup().get();
		final AMap map = screen.mapView.getMap();
		// 150 points come as pages of 100 and 50
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Object> lines = polylines(map);
				return lines.size() == 1 && CarScreens.<List<?>>field(lines.get(0), "points").size() == 150;
			}
		});
		List<LatLng> points = CarScreens.field(polylines(map).get(0), "points");
		// Point 149 is the last one; the 1e-6 tolerance covers widening the stored float to
		// double.
		assertEquals(trip.points.get(149).lat, points.get(149).latitude, 1e-6);
		List<Marker> markers = map.getMapScreenMarkers();
		// Exactly two markers: the start at point 0 and the end at point 149, in that order.
		assertEquals(2, markers.size());
		assertEquals(trip.points.get(0).lng, markers.get(0).getPosition().longitude, 1e-6);
		assertEquals(trip.points.get(149).lng, markers.get(1).getPosition().longitude, 1e-6);
	}

	@Test
	public void aTripWithoutPointsSaysSo() {
		CarScreens.home();
		// A trip with zero points makes the screen show a toast and draw no polyline.
		CarEndpoints.Trip trip = CarScreens.cars().addTrip(CarScreens.demoCar(), day(0, 0).getTime(), 0, 8.0);
		Intent intent = new Intent().putExtra("TripID", trip.tripID);
		DrivingRecordDetailMapActivity screen = Robolectric.buildActivity(DrivingRecordDetailMapActivity.class, intent)
				.setup().get();
		CarScreens.waitForToast("无车辆轨迹点信息");
		assertTrue(polylines(screen.mapView.getMap()).isEmpty());
	}
}
