/*
 * Drives the car-owner service screens against the content server through the Screens helpers. The
 * tests check the fragment's view, the menu's three links, and the path from the rental companies
 * to a company's cars and a car's detail with its picture popup. They also cover a company with no
 * cars and the map and dial buttons. The map button is tried three times: with no map app it opens
 * a web address, after one package is installed the intent targets that package, and after a
 * second one it uses that app's scheme.
 */
package com.eldatro.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.CarComplexInfoActivity;
import com.eldatro.app.activity.CarInsteadDriveActivity;
import com.eldatro.app.activity.CarRentalActivity;
import com.eldatro.app.activity.CarRentalModelActivity;
import com.eldatro.app.activity.MyCarServiceActivity;
import com.eldatro.app.activity.TodayOilPriceActivity;
import com.eldatro.app.fragment.CarServiceFragment;
import com.eldatro.app.widget.XListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The car-owner services: the menu, designated drivers, rental companies and their cars, from the content server. */
@RunWith(RobolectricTestRunner.class)
public class CarServiceTest {

	@Test
	public void serviceFragmentShowsItsView() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CarServiceFragment fragment = new CarServiceFragment();
		// commitNow attaches the fragment at once, so its view exists for the check below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		assertTrue(fragment.getView().isShown());
	}

	@Test
	public void menuOpensEachServiceAndTheOilPrice() {
		MyCarServiceActivity menu = Screens.start(MyCarServiceActivity.class, null);
		menu.findViewById(R.id.rl_instead_drive).performClick();
		assertEquals(CarInsteadDriveActivity.class.getName(), Screens.next(menu).getComponent().getClassName());
		menu.findViewById(R.id.rl_car_rental).performClick();
		assertEquals(CarRentalActivity.class.getName(), Screens.next(menu).getComponent().getClassName());
		menu.findViewById(R.id.rl_today_oil_price).performClick();
		Intent oil = Screens.next(menu);
		assertEquals(TodayOilPriceActivity.class.getName(), oil.getComponent().getClassName());
		TodayOilPriceActivity page = Screens.start(TodayOilPriceActivity.class, oil);
		// CustomerManagerTest.text reads the text of the view with this id under the given root.
		assertEquals(page.getString(R.string.title_activity_today_oil_price),
				CustomerManagerTest.text(page.getWindow().getDecorView(), R.id.head_title));
	}

	@Test
	public void rentalCompanyOpensItsCarsAndACarsPictures() {
		CarRentalActivity rental = Screens.open(CarRentalActivity.class, null);
		XListView companies = (XListView) rental.findViewById(R.id.x_list_view);
		Screens.waitForRows(companies, 3);
		assertEquals("安达汽车租赁", CustomerManagerTest.text(Screens.row(companies, 0), R.id.tv_rental_company_name));
		// Three companies with the load-more footer hidden means the list is complete.
		assertFalse(Screens.loadMoreShown(companies));

		Screens.clickRow(companies, 0);
		// The intent from the first company's click starts its car model screen.
		CarRentalModelActivity models = Screens.start(CarRentalModelActivity.class, Screens.next(rental));
		XListView cars = (XListView) models.findViewById(R.id.x_list_view);
		Screens.waitForRows(cars, 2);
		View first = Screens.row(cars, 0);
		assertEquals("示例品牌-1.6L 自动舒适型", CustomerManagerTest.text(first, R.id.tv_car_rental_model_model));
		assertEquals("180.00元/天", CustomerManagerTest.text(first, R.id.tv_car_rental_model_rent));
		assertEquals("3000.00元", CustomerManagerTest.text(first, R.id.tv_car_rental_model_deposit));

		Screens.clickRow(cars, 1);
		Intent detail = Screens.next(models);
		// The car's picture paths arrive joined by a semicolon in one extra.
		assertEquals("zcyy/12-0.png;zcyy/12-1.png", detail.getStringExtra("CarUrls"));
		CarComplexInfoActivity info = Screens.start(CarComplexInfoActivity.class, detail);
		assertEquals("示例品牌", CustomerManagerTest.text(info.getWindow().getDecorView(), R.id.head_title));
		assertEquals("七座商务车，接待首选。", CustomerManagerTest.text(info.getWindow().getDecorView(), R.id.car_complex_memo_txt));
		info.findViewById(R.id.car_complex_space_img).performClick();
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Tapping the picture inside the popup closes it.
		popup.getContentView().findViewById(R.id.pop_pic_img).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void aCompanyWithoutCarsShowsAnEmptyList() {
		// zucheId 3 is a company with no cars.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarRentalModelActivity.class).putExtra("zucheId", 3);
		CarRentalModelActivity models = Screens.open(CarRentalModelActivity.class, intent);
		final XListView cars = (XListView) models.findViewById(R.id.x_list_view);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The loading footer going away marks the finished request, after which the list
				// must have no rows.
				return !Screens.loadMoreShown(cars);
			}
		});
		assertEquals(0, Screens.rows(cars));
	}

	@Test
	public void mapAndDialButtonsHandOnToTheBrowserAMapAppOrTheDialler() {
		CarRentalActivity rental = Screens.open(CarRentalActivity.class, null);
		XListView companies = (XListView) rental.findViewById(R.id.x_list_view);
		Screens.waitForRows(companies, 3);
		View row = Screens.row(companies, 0);
		row.findViewById(R.id.tv_rental_company_map_icon).performClick();
		// With no map app installed, the button opens a web route whose start and end are both the
		// company's coordinates.
		assertEquals("http://m.amap.com/?from=39.915000,116.404000(from)&to=39.915000,116.404000(to)&type=0&opt=0",
				Screens.next(rental).getDataString());
		row.findViewById(R.id.tv_rental_company_tel_icon).performClick();
		Intent dial = Screens.next(rental);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-60000001", dial.getDataString());

		install("com.baidu.BaiduMap");
		row.findViewById(R.id.tv_rental_company_map_icon).performClick();
		Intent baidu = Screens.next(rental);
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// With the first map app installed, the intent names its package and uses its own scheme.
		assertTrue(baidu.getDataString().startsWith("bdapp://map/direction?origin=39.915000,116.404000"));
		install("com.autonavi.minimap");
		row.findViewById(R.id.tv_rental_company_map_icon).performClick();
		// With both map apps installed, the second package's scheme wins over the first.
		assertTrue(Screens.next(rental).getDataString().startsWith("androidamap://route?sourceApplication=obdcard&slat=39.915000&slon=116.404000"));

		CarInsteadDriveActivity drivers = Screens.start(CarInsteadDriveActivity.class, null);
		XListView list = (XListView) drivers.findViewById(R.id.list_instead_drive);
		Screens.waitForRows(list, 3);
		assertEquals("路路通代驾", CustomerManagerTest.text(Screens.row(list, 2), R.id.tv_instead_drive_company_name));
		Screens.row(list, 2).findViewById(R.id.tv_instead_drive_company_map_icon).performClick();
		// The third driver company has no usable location, so the map button shows a toast instead
		// of starting anything.
		assertEquals("无效的地理位置，不能导航", ShadowToast.getTextOfLatestToast());
		Screens.row(list, 1).findViewById(R.id.tv_instead_drive_company_tel_icon).performClick();
		assertEquals("tel:400-600-0002", Screens.next(drivers).getDataString());
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Installing through the shadow package manager makes the package visible to the app's
		// package lookups.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
