/*
 * Books a service from ReservationServiceActivity and reads the booking back from the endpoints'
 * reservation list and from ReservationHistoryActivity. It then checks that the history pages by
 * ten, and checks the booking form for a newly added customer with one car. The first test signs
 * in as the demo user; the other two restart the platform, add a customer and sign in as that
 * customer. Reservations added straight into the endpoints' list appear in the history, which is
 * how the paging test gets eleven entries without using the form.
 */
package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.ReservationHistoryActivity;
import com.eldatro.app.activity.ReservationServiceActivity;
import com.eldatro.app.widget.XListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.ServiceEndpoints;
import standin.StandIns;

/** Booking a service at the dealer and the booking history, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	@Test
	public void bookingWithDateAndTypeShowsInTheHistory() {
		final ReservationServiceActivity screen = Screens.open(ReservationServiceActivity.class, null);
		View page = screen.getWindow().getDecorView();
		// The form fills in the signed-in customer's name and plate as soon as it opens.
		assertEquals("演示用户", CustomerManagerTest.text(page, R.id.tv_reservation_service_name));
		assertEquals("京A00001", CustomerManagerTest.text(page, R.id.tv_reservation_service_plat));

		screen.findViewById(R.id.ll_reservation_service_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2027, 2, 9); // March: the picker counts months from 0
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's posted work lets the date callback update the time text before
		// it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The chosen date is shown as year-month-day, with two-digit month and day.
		assertEquals("2027-03-09", CustomerManagerTest.text(page, R.id.tv_reservation_service_time));

		// The baoyang button is sent as maintenType "mainten" and shown in the history as 保养.
		screen.findViewById(R.id.rb_reservation_service_baoyang).performClick();
		final int before = Screens.endpoints().reservations.size();
		screen.findViewById(R.id.btn_resercation_service_submit).performClick();
		final String done = screen.getString(R.string.reservation_service_submit_sucesse);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(done);
			}
		});
		ServiceEndpoints.Reservation sent = Screens.endpoints().reservations.get(before);
		// The date is sent with a midnight time appended: 2027-03-09 becomes "2027-03-09
		// 00:00:00".
		assertEquals("2027-03-09 00:00:00", sent.expectMaintenDate);
		assertEquals("mainten", sent.maintenType);
		// 1001 is the vehicle id the booking is sent with for the demo customer's car.
		assertEquals(Integer.valueOf(1001), sent.vehicleID);

		// Tapping the header title starts the history screen, which is captured and started by
		// hand.
		screen.findViewById(R.id.head_title).performClick();
		ReservationHistoryActivity history = Screens.start(ReservationHistoryActivity.class, Screens.next(screen));
		XListView list = (XListView) history.findViewById(R.id.list);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.rows(list) > 0;
			}
		});
		// Row 0 is the booking just made; 2027-03-09 is split into 2027年, 3月 and 9日, and the
		// leading zero of the day is dropped.
		View newest = Screens.row(list, 0);
		assertEquals("2027年", CustomerManagerTest.text(newest, R.id.tv_reservation_history_time_year));
		assertEquals("3月", CustomerManagerTest.text(newest, R.id.tv_reservation_history_time_month));
		assertEquals("9日", CustomerManagerTest.text(newest, R.id.tv_reservation_history_time_day));
		assertEquals("保养", CustomerManagerTest.text(newest, R.id.tv_reservation_history_mainten_type));
		assertEquals("未分配", CustomerManagerTest.text(newest, R.id.tv_reservation_history_mainten_status));
	}

	@Test
	public void historyPagesAndIsEmptyForANewCustomer() {
		Screens.fresh();
		String phone = "13700000001";
		// The returned customer's id is used below to attach reservations to this customer.
		PlatformServer.Customer c = StandIns.platform().addCustomer(phone, "123456");
		// The device id here is "86" plus the phone number, not the IMEI the demo sign-in uses.
		Screens.signIn(phone, "123456", "86" + phone);
		ReservationHistoryActivity history = Screens.start(ReservationHistoryActivity.class, null);
		final XListView list = (XListView) history.findViewById(R.id.list);
		// The footer hiding its load-more content shows the empty first page has arrived.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !Screens.loadMoreShown(list);
			}
		});
		assertEquals(0, Screens.rows(list));

		// Eleven repair bookings dated 1 to 11 April are added straight to the list, one more than
		// a page holds.
		for (int i = 1; i <= 11; i++) {
			ServiceEndpoints.Reservation r = new ServiceEndpoints.Reservation();
			r.customerID = c.id;
			r.expectMaintenDate = String.format("2027-04-%02d 00:00:00", i);
			r.maintenType = "repair";
			Screens.endpoints().reservations.add(r);
		}
		// A new history screen is started because the first one has already loaded its empty page.
		history = Screens.start(ReservationHistoryActivity.class, null);
		final XListView full = (XListView) history.findViewById(R.id.list);
		Screens.waitForRows(full, 10);
		Screens.footer(full).performClick();
		Screens.waitForRows(full, 11);
		// Row 10 shows day 1, so the history is sorted newest first: day 11 is in row 0 and day 1
		// is in row 10.
		assertEquals("1日", CustomerManagerTest.text(Screens.row(full, 10), R.id.tv_reservation_history_time_day));
		assertFalse(Screens.loadMoreShown(full));
	}

	@Test
	public void aNewCarWithoutInsuranceOpensAndADateIsAsked() {
		Screens.fresh();
		String phone = "13600000001";
		PlatformServer.Customer c = StandIns.platform().addCustomer(phone, "123456");
		PlatformServer.Car car = new PlatformServer.Car();
		// The vehicle id and the plate both derive from the customer id, so they differ for each
		// new customer.
		car.vehicleID = 5000 + c.id;
		car.plateNumber = "京B" + c.id;
		c.cars.add(car);
		Screens.signIn(phone, "123456", "86" + phone);
		ReservationServiceActivity screen = Screens.start(ReservationServiceActivity.class, null);

		// Submitting before choosing a date shows the date toast, even though a car is present.
		screen.findViewById(R.id.btn_resercation_service_submit).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast("请选择预约日期");
			}
		});
		// A car with no insurance number leaves that field empty, while the plate still shows.
		assertEquals("", CustomerManagerTest.text(screen.getWindow().getDecorView(), R.id.tv_reservation_service_insuranceno));
		assertEquals("京B" + c.id, CustomerManagerTest.text(screen.getWindow().getDecorView(), R.id.tv_reservation_service_plat));
	}
}
