/*
 * Drives the used-car list and the online showroom list after a fresh demo sign-in. Each test
 * waits on the main looper until its list holds its rows, then reads the row views straight from
 * the adapter. A row click is checked through the Intent the screen starts next. That Intent's
 * extras are then handed to a detail screen started by hand, so each test follows the data from
 * the list row to the detail page.
 */
package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.eldatro.app.R;
import com.eldatro.app.activity.CarComplexInfoActivity;
import com.eldatro.app.activity.OnlineExhibitionHallActivity;
import com.eldatro.app.activity.SecondHandCarActivity;
import com.eldatro.app.activity.SecondHandCarInfoActivity;
import com.eldatro.app.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Second-hand cars and the new cars of the online showroom, from the content server, and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class CarsForSaleTest {

	@Test
	public void secondHandCarsShowPricesAndOpenTheirPictures() {
		SecondHandCarActivity screen = Screens.open(SecondHandCarActivity.class, null);
		XListView list = (XListView) screen.findViewById(R.id.x_list_view);
		// The wait compares with ==, so it is met only while the list holds exactly three cars; a
		// fourth row would keep it waiting.
		Screens.waitForRows(list, 3);
		View first = Screens.row(list, 0);
		// The expected texts are formatted values: prices end in 万 and mileage ends in 公里, so a
		// change to that formatting breaks these checks.
		assertEquals("7.8万", CustomerManagerTest.text(first, R.id.second_car_selling_price));
		assertEquals("12.5万", CustomerManagerTest.text(first, R.id.second_car_market_price));
		assertEquals("42000公里", CustomerManagerTest.text(first, R.id.second_car_mileage));
		// The first row is unsold and the second is sold, which covers both sale-status strings.
		assertEquals(screen.getString(R.string.car_sales_status_no_sales), CustomerManagerTest.text(first, R.id.second_car_sale_status));
		assertEquals(screen.getString(R.string.car_sales_status_has_sales),
				CustomerManagerTest.text(Screens.row(list, 1), R.id.second_car_sale_status));
		// With all three cars on one page, the footer hides its load-more content.
		assertFalse(Screens.loadMoreShown(list));

		// clickRow adds the header count to the index, so index 0 is the first car, not the
		// header.
		Screens.clickRow(list, 0);
		Intent detail = Screens.next(screen);
		// The row opens CarComplexInfoActivity and passes the model title and the big-picture key
		// as the extras "CarModel" and "CarBigUrl".
		assertEquals(CarComplexInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("示例车系 1.6L 自动 2021款", detail.getStringExtra("CarModel"));
		assertEquals("esc/1.png", detail.getStringExtra("CarBigUrl"));

		// the unreached copy of the detail screen shows the same extras
		SecondHandCarInfoActivity info = Screens.start(SecondHandCarInfoActivity.class,
				new Intent(detail).setClass(screen, SecondHandCarInfoActivity.class));
		// Reading through the decor view finds the title and the memo wherever they sit in the
		// window.
		assertEquals("示例车系 1.6L 自动 2021款", CustomerManagerTest.text(info.getWindow().getDecorView(), R.id.head_title));
		assertEquals("一手车，全程4S店保养，无事故。", CustomerManagerTest.text(info.getWindow().getDecorView(), R.id.car_complex_memo_txt));
		View detailImg = info.findViewById(R.id.car_complex_detail_img);
		// Only the end of the tag's URL is compared, so the host and port of the content server do
		// not enter the check.
		assertTrue(((String) detailImg.getTag()).endsWith("/images/get?key=esc/1-3.png"));
		detailImg.performClick();
		// Robolectric records the latest popup window on the application's shadow; tapping the
		// image opens it, and tapping its picture closes it.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.pop_pic_img).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void showroomListsNewCarsAndOpensOne() {
		OnlineExhibitionHallActivity screen = Screens.open(OnlineExhibitionHallActivity.class, null);
		XListView list = (XListView) screen.findViewById(R.id.list_online_exhibition_hall);
		// The showroom also returns three models for this check.
		Screens.waitForRows(list, 3);
		View first = Screens.row(list, 0);
		assertEquals("示例品牌-示例车系", CustomerManagerTest.text(first, R.id.online_car_model));
		assertEquals("9.98万-13.58万", CustomerManagerTest.text(first, R.id.online_car_price));
		assertEquals("紧凑型车", CustomerManagerTest.text(first, R.id.online_car_type_level));

		// Row 1 is the second model, so this checks that the click passes that row's data and not
		// the first row's.
		Screens.clickRow(list, 1);
		Intent detail = Screens.next(screen);
		assertEquals("示例品牌-示例SUV", detail.getStringExtra("CarModel"));
		// Starting the captured Intent gives the detail screen exactly the extras the list put in.
		CarComplexInfoActivity info = Screens.start(CarComplexInfoActivity.class, detail);
		assertEquals("城市与越野兼顾。", CustomerManagerTest.text(info.getWindow().getDecorView(), R.id.car_complex_memo_txt));
	}
}
