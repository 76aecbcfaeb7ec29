/*
 * Opens the violation history of the signed-in customer's car and checks its rows and one detail
 * screen. It confirms that a second customer's car lists only its own violation. It also picks a
 * city in the province/city picker and checks the result Intent. The screens are opened through
 * Screens, on fresh platform state. The second test adds a customer with one car and signs in as
 * that customer. The picker's result is read from Robolectric's shadow of the activity as it
 * finishes.
 */
package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.ProvinceCitySelectActivity;
import com.eldatro.app.activity.ViolationDetailActivity;
import com.eldatro.app.activity.ViolationHistoryActivity;
import com.eldatro.app.widget.XListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.PlatformServer;
import standin.StandIns;

/** The violations of the caller's first car and their detail, and the province/city picker, from the content server. */
@RunWith(RobolectricTestRunner.class)
public class ViolationTest {

	@Test
	public void violationsOfTheCarOpenTheirDetail() {
		ViolationHistoryActivity screen = Screens.open(ViolationHistoryActivity.class, null);
		// The header title of the history screen is the car's plate.
		assertEquals("京A00001", CustomerManagerTest.text(screen.getWindow().getDecorView(), R.id.head_title));
		XListView list = (XListView) screen.findViewById(R.id.x_list_view);
		Screens.waitForRows(list, 3);
		assertEquals("机动车违反禁令标志指示", CustomerManagerTest.text(Screens.row(list, 0), R.id.tv_violation_history_content));
		// Row status text for an unhandled violation.
		assertEquals("未处理", CustomerManagerTest.text(Screens.row(list, 0), R.id.tv_violation_history_status));

		// Row 2 is the third violation; the detail screen gets its data through the extras of the
		// captured Intent.
		Screens.clickRow(list, 2);
		Intent detail = Screens.next(screen);
		assertEquals(ViolationDetailActivity.class.getName(), detail.getComponent().getClassName());
		View page = Screens.start(ViolationDetailActivity.class, detail).getWindow().getDecorView();
		assertEquals("环路示例桥下", CustomerManagerTest.text(page, R.id.tv_violation_detail_address));
		assertEquals("驾驶机动车违反道路交通信号灯通行", CustomerManagerTest.text(page, R.id.tv_violation_detail_content));
		assertEquals("2025-12-03 22:47:00", CustomerManagerTest.text(page, R.id.tv_violation_detail_time));
		// Penalty, deducted points and number are shown as plain digit strings, without units.
		assertEquals("200", CustomerManagerTest.text(page, R.id.tv_violation_detail_penalty));
		assertEquals("6", CustomerManagerTest.text(page, R.id.tv_violation_detail_deductscore));
		assertEquals("1625", CustomerManagerTest.text(page, R.id.tv_violation_detail_number));
	}

	@Test
	public void anotherUsersCarSeesOnlyItsOwnViolation() {
		Screens.fresh();
		PlatformServer.Customer other = StandIns.platform().addCustomer("13900000077", "pw77");
		PlatformServer.Car car = new PlatformServer.Car();
		car.vehicleID = 1977;
		car.plateNumber = "粤B00002";
		other.cars.add(car);
		// The new customer signs in with the demo phone's IMEI, so only the account differs from
		// the demo user.
		Screens.signIn(other.userName, other.password, Screens.IMEI);
		XListView list = (XListView) Screens.start(ViolationHistoryActivity.class, null).findViewById(R.id.x_list_view);
		// The wait is met only at exactly one row, so any of the demo car's violations showing
		// here would keep it waiting.
		Screens.waitForRows(list, 1);
		assertEquals("机动车超过规定时速未达百分之二十", CustomerManagerTest.text(Screens.row(list, 0), R.id.tv_violation_history_content));
	}

	@Test
	public void aCityChosenIsHandedBack() {
		ProvinceCitySelectActivity screen = Screens.open(ProvinceCitySelectActivity.class, null);
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandableListViewModel);
		// The picker loads its provinces asynchronously; three groups means the data has arrived.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() == 3;
			}
		});
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
		// The group is expanded first, because a child only has a flat list position while its
		// group is open.
		list.expandGroup(1);
		View shenzhen = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
		assertEquals("深圳", CustomerManagerTest.text(shenzhen, R.id.vehicle_model));
		// The child (group 1, child 1) is packed into one long and then turned into the flat
		// position that performItemClick expects.
		long packed = ExpandableListView.getPackedPositionForChild(1, 1);
		list.performItemClick(shenzhen, list.getFlatListPosition(packed), 1);

		// Choosing a city finishes the picker and hands back province and city, each as a code and
		// a name.
		assertTrue(screen.isFinishing());
		Intent result = Shadows.shadowOf(screen).getResultIntent();
		assertEquals("GD", result.getStringExtra("ProvinceCode"));
		assertEquals("GD_SZ", result.getStringExtra("CityCode"));
		assertEquals("广东", result.getStringExtra("ProvinceName"));
		assertEquals("深圳", result.getStringExtra("CityName"));
	}
}
