package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.MyCarReportActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import standin.CarEndpoints;
import standin.PlatformServer;
import standin.StandIns;

/** The fuel report (MyCarReportActivity): totals and rank, clearing, month and year figures, stepping and picking. */
@RunWith(RobolectricTestRunner.class)
public class FuelReportTest {

	/**
	 * Filled by homeWithKnownTrips in order: indexes 0 and 1 are this month's trips, index 2 is
	 * last month's.
	 */
	private final List<CarEndpoints.Trip> trips = new ArrayList<CarEndpoints.Trip>();

	/**
	 * Returns midnight on the 1st of the month monthsBack months before now. For monthsBack 1 in
	 * January, Calendar.add rolls back into December of the previous year.
	 */
	private static Calendar monthStart(int monthsBack) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MONTH, -monthsBack);
		return c;
	}

	/** Signs in; the demo car's trips become two on the 1st of this month (8 L/100km) and one on the 10th of the last (10 L/100km). */
	private MainActivity homeWithKnownTrips() {
		MainActivity main = CarScreens.home();
		CarEndpoints cars = CarScreens.cars();
		PlatformServer.Car car = CarScreens.demoCar();
		synchronized (cars) {
			// Iterates backwards so that each removal does not shift the indexes still to be
			// visited.
			for (int i = cars.trips.size() - 1; i >= 0; i--) {
				if (cars.trips.get(i).vehicleID == car.vehicleID) {
					cars.trips.remove(i);
				}
			}
			// Dropping the subtotal start lets the totals count every trip again, even after a
			// clearing test has set one.
			cars.subtotalFrom.remove(car.vehicleID);
			long first = monthStart(0).getTimeInMillis();
			// One and four hours after the month starts, so both trips fall on day 1 at the same
			// rate. That day's chart point is then that rate, however the distance is split.
			trips.add(cars.addTrip(car, new Date(first + 3600000L), 61, 8.0));
			trips.add(cars.addTrip(car, new Date(first + 4 * 3600000L), 31, 8.0));
			Calendar last = monthStart(1);
			last.set(Calendar.DAY_OF_MONTH, 10);
			trips.add(cars.addTrip(car, last.getTime(), 101, 10.0));
		}
		return main;
	}

	/**
	 * Returns {distance, fuel} summed over the list. An empty list gives zeros.
	 */
	private static double[] sum(List<CarEndpoints.Trip> list) {
		double[] s = new double[2];
		for (CarEndpoints.Trip t : list) {
			s[0] += t.mileage;
			s[1] += t.fuelCons;
		}
		return s;
	}

	/** The chart on the report pager's current page (the screen puts a new one there for each answer). */
	private static View currentChart(MyCarReportActivity screen) {
		// The pager adapter keeps its pages in graphViewList. The modulo maps a current item
		// beyond the list size onto one of them.
		List<View> charts = CarScreens.field(screen.reportChartViewpager.getAdapter(), "graphViewList");
		return charts.get(screen.reportChartViewpager.getCurrentItem() % charts.size());
	}

	private static void waitForText(final TextView view, final String text) {
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** The period figures the screen shows for these trips (one day each here). */
	private static void assertPeriod(MyCarReportActivity screen, List<CarEndpoints.Trip> period, int days) {
		double[] s = sum(period);
		// Fuel times the 7.5 price the report shows; for example 10 L gives a fee of 75.0.
		double fee = s[1] * 7.5;
		// Only the fuel text is waited for; the other figures are read at once, on the assumption
		// that the screen sets all of them in the same pass.
		waitForText(screen.fuel, String.format("%.1f", s[1]));
		// Distance is shown as a whole number, truncated by the int cast. Average fuel is per 100
		// km, and average distance is per day; for example 92 km over 1 day gives 92.0.
		assertEquals(String.format("%d", (int) s[0]), screen.milleage.getText().toString());
		assertEquals(String.format("%.1f", fee), screen.fuelFee.getText().toString());
		assertEquals(String.format("%d", days), screen.totalCount.getText().toString());
		assertEquals(String.format("%.1f", s[1] * 100 / s[0]), screen.averageFuel.getText().toString());
		assertEquals(String.format("%.1f", s[0] / days), screen.averageMilleage.getText().toString());
	}

	private MyCarReportActivity openReport(MainActivity main) {
		return CarScreens.clickAndOpen(main, CarScreens.homeTab(main).drivingReport, MyCarReportActivity.class);
	}

	@Test
	public void totalsAndThisMonthFromThePlatform() {
		MyCarReportActivity screen = openReport(homeWithKnownTrips());
		double[] all = sum(trips);
		waitForText(screen.totalReportMilleage, String.format("%.1fkm", all[0]));
		assertEquals(String.format("%.1fL", all[1]), screen.totalReportFuel.getText().toString());
		assertEquals(String.format("%.1fL/百公里", all[1] * 100 / all[0]), screen.totalReportAverageFuel.getText().toString());
		assertEquals("(92#)", screen.totalReportOilType.getText().toString());
		assertEquals("7.5元", screen.totalReportOilPirce.getText().toString());
		// The period label starts at the current month.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), screen.statisticsTime.getText().toString());
		// This month holds trips 0 and 1, which fall on a single day.
		assertPeriod(screen, trips.subList(0, 2), 1);

		// the chart on the current page: one point a day so far, litres per 100 km (0 on days without trips)
		View chart = currentChart(screen);
		TimeSeries line = CarScreens.<XYMultipleSeriesDataset>field(chart, "dataset").getSeriesAt(0);
		// One point per day up to today, so on the 15th there are 15 points, starting at x = 1.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), line.getItemCount());
		assertEquals(1, line.getX(0), 0);
		assertEquals(8.0, line.getY(0), 1e-6);
	}

	@Test
	public void rankAgainstOtherCarsGivesTheMedal() {
		MainActivity main = homeWithKnownTrips();
		// another owner's car that burns more than the demo car
		String phone = "13900000055";
		if (StandIns.platform().customer(phone) == null) {
			PlatformServer.Customer other = StandIns.platform().addCustomer(phone, "1");
			PlatformServer.Car car = new PlatformServer.Car();
			car.vehicleID = 1901;
			other.cars.add(car);
			CarScreens.cars().addTrip(car, new Date(), 50, 14.0);
		}
		MyCarReportActivity screen = openReport(main);
		waitForText(screen.medalHintTxt, "(恭喜你获得冠军)");
		assertEquals("你已击败100%的车主", screen.totalReportRank.getText().toString());
	}

	@Test
	public void clearingTheSubtotalZeroesTheTotals() {
		MainActivity main = homeWithKnownTrips();
		MyCarReportActivity screen = openReport(main);
		waitForText(screen.totalReportMilleage, String.format("%.1fkm", sum(trips)[0]));
		// Clearing moves the subtotal start on the platform, so the totals drop to zero.
		screen.cleanStaticsImg.performClick();
		waitForText(screen.totalReportMilleage, "0.0km");
		assertEquals("0.0L", screen.totalReportFuel.getText().toString());
		// the platform keeps it: the report opened again starts from zero too
		MyCarReportActivity again = openReport(main);
		waitForText(again.totalReportRank, "你已击败0%的车主");
		assertEquals("0.0km", again.totalReportMilleage.getText().toString());
		assertEquals("(恭喜你获得季军)", again.medalHintTxt.getText().toString());
	}

	@Test
	public void previousNextFutureYearAndThePicker() {
		MyCarReportActivity screen = openReport(homeWithKnownTrips());
		assertPeriod(screen, trips.subList(0, 2), 1);

		// One month back shows only trip 2, and one step forward shows this month again.
		screen.preStatistics.performClick();
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(monthStart(1).getTime()), screen.statisticsTime.getText().toString());
		assertPeriod(screen, trips.subList(2, 3), 1);
		screen.nextStatistics.performClick();
		assertPeriod(screen, trips.subList(0, 2), 1);
		// Reset here so that the check at the end counts only the future-date toast.
		ShadowToast.reset();
		screen.nextStatistics.performClick();
		assertEquals("不能查看未来的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()), screen.statisticsTime.getText().toString());

		// the year: this year's trips (in January the same as this month's, so the year's own chart is waited for)
		final View monthChart = currentChart(screen);
		screen.statisticsRadioYear.setChecked(true);
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return currentChart(screen) != monthChart;
			}
		});
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year + "年", screen.statisticsTime.getText().toString());
		List<CarEndpoints.Trip> thisYear = new ArrayList<CarEndpoints.Trip>(trips.subList(0, 2));
		// Last month belongs to this year except in January.
		if (monthStart(1).get(Calendar.YEAR) == year) {
			thisYear.add(trips.get(2));
		}
		// Three trips span two days (the 1st of this month and the 10th of the last); otherwise
		// one.
		assertPeriod(screen, thisYear, thisYear.size() == 3 ? 2 : 1);

		// the picker, year wheel one up: last year
		screen.statisticsTime.performClick();
		PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Gives the popup time to lay out before the wheel is dragged.
		CarScreens.advance(500);
		View yearWheel = picker.getContentView().findViewById(R.id.picker_year);
		// One wheel row is 36 scaled pixels converted with scaledDensity; at a density of 1 that
		// is 36 px.
		float row = 36 * yearWheel.getResources().getDisplayMetrics().scaledDensity;
		CarScreens.dragUp(yearWheel, -row);
		CarScreens.advance(500);
		picker.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertEquals((year - 1) + "年", screen.statisticsTime.getText().toString());
		List<CarEndpoints.Trip> lastYear = new ArrayList<CarEndpoints.Trip>();
		// Last year holds trip 2 only when this is January.
		if (monthStart(1).get(Calendar.YEAR) != year) {
			lastYear.add(trips.get(2));
		}
		// A year without trips shows 0.0 fuel and 0 days.
		if (lastYear.isEmpty()) {
			waitForText(screen.fuel, "0.0");
			assertEquals("0", screen.totalCount.getText().toString());
		} else {
			assertPeriod(screen, lastYear, 1);
		}
		// Neither the year switch nor the picker added a toast after the future-date refusal.
		assertTrue(ShadowToast.shownToastCount() == 1);
	}
}
