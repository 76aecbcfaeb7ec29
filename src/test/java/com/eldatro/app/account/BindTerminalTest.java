package com.eldatro.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.TestApp;
import com.eldatro.app.activity.BindTerminalActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.MyCarOnlySelectModelActivity;
import com.eldatro.app.activity.MyCarSelectBrandActivity;
import com.eldatro.app.activity.MyCarSelectModelActivity;
import com.eldatro.app.bean.CarBrand;
import com.eldatro.app.widget.SortObject;
import com.zxing.activity.CaptureActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Reply;
import standin.StandIns;

/** BindTerminalActivity with the scanner and the car model pickers. */
@RunWith(RobolectricTestRunner.class)
public class BindTerminalTest {

	/**
	 * Opens the screen through the drawer's bind item, as a user would, and returns the
	 * BindTerminalActivity that Account.next gives for main.
	 */
	private static BindTerminalActivity fromDrawer(MainActivity main) {
		Account.drawer(main).txtDeviceBind.performClick();
		return Account.next(main, BindTerminalActivity.class);
	}

	private static String serial(Activity a) {
		return ((EditText) a.findViewById(R.id.bind_terminal_serinal_edit)).getText().toString();
	}

	/** Scans a code with the scanner stand-in, which "reads" the text put in its launching intent. */
	private static void scan(BindTerminalActivity bind, String code) {
		bind.findViewById(R.id.bind_terminal_scan_img).performClick();
		// The request is kept so that the scanner can be started with its intent and the result
		// matched back to it.
		ShadowActivity.IntentForResult request = shadowOf(bind).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
		// The scanner gets a copy of the request intent with the code under "scanQRResult", so
		// request.intent itself stays unchanged for receiveResult.
		CaptureActivity scanner = Account.start(CaptureActivity.class,
				new Intent(request.intent).putExtra("scanQRResult", code));
		// Whatever result the scanner set goes back to the bind screen, including the empty-code
		// case checked in refusesAMissingSerialOrModelAndABoundTerminal.
		shadowOf(bind).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/**
	 * The null check covers the time before any adapter is set; the wait ends only at the exact
	 * count, not at the first rows.
	 */
	private static void waitForList(final ListView list, final int count) {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** Picks the brand at the position of the pinyin-sorted list, then the first model of its first series. */
	private static void pickModel(Activity picker, int brand) {
		ListView brands = (ListView) picker.findViewById(R.id.sortListView);
		// The position is passed as the row id as well.
		brands.performItemClick(brands, brand, brand);
		pickFirstModel(picker);
	}

	/**
	 * Models load asynchronously, so the wait needs at least one group; expandGroup(0) gives the
	 * group's children flat positions, so flat position 1 is the first child of group 0 (position
	 * 0 is the group row itself).
	 */
	private static void pickFirstModel(Activity picker) {
		final ExpandableListView models = (ExpandableListView) picker.findViewById(R.id.expandableListViewModel);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return models.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		models.expandGroup(0);
		models.performItemClick(models, 1, 0);
		assertTrue(picker.isFinishing());
	}

	/**
	 * The picker must have ended with RESULT_OK; the choice is read from the "carData" bundle it
	 * put in its result intent.
	 */
	private static Bundle carData(Activity picker) {
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getBundleExtra("carData");
	}

	private static void confirmLogout(Activity from) {
		// The latest dialog is the one shown after success; its positive button leads to the
		// logout.
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's posted work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(from).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("exit", false));
	}

	private static void waitForBound(final Activity bind) {
		// Success shows as the latest dialog being a showing platform AlertDialog whose message is
		// bind_terminal_sucesse; isShowing keeps an older, dismissed dialog from counting.
		final String done = bind.getString(R.string.bind_terminal_sucesse);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()
						&& done.equals(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
			}
		});
	}

	@Test
	public void bindsAScannedTerminalToAPickedModel() {
		PlatformServer.Customer me = Account.newCustomer();
		BindTerminalActivity bind = fromDrawer(Account.signIn(me));
		// The serial is built from the new customer's phone, so for a phone 13800000000 it is
		// "861380000000001".
		String imei = "86" + me.phone + "01";
		scan(bind, imei);
		assertEquals(imei, serial(bind));

		bind.findViewById(R.id.ll_bind_terminal_selector_model).performClick();
		ShadowActivity.IntentForResult request = shadowOf(bind).getNextStartedActivityForResult();
		MyCarSelectModelActivity picker = Account.start(MyCarSelectModelActivity.class, request.intent);
		ListView brands = (ListView) picker.findViewById(R.id.sortListView);
		waitForList(brands, StandIns.platform().brands.size());
		// The rows come ordered by first letter, and the test checks each row's brand name
		// together with the letter stored in its SortObject.
		String[] names = {"安行汽车", "北辰汽车", "驰远汽车", "示例品牌"};
		String[] letters = {"A", "B", "C", "S"};
		for (int i = 0; i < names.length; i++) {
			SortObject row = (SortObject) brands.getAdapter().getItem(i);
			assertEquals(names[i], ((CarBrand) row.mLinkData).getName());
			assertEquals(letters[i], row.mFirstLetter);
		}
		// Position 1 is 北辰汽车, whose brand id is "3" and whose first model is "301", as the next
		// checks expect.
		pickModel(picker, 1);
		Bundle car = carData(picker);
		assertEquals("3", car.getString("carBrandId"));
		assertEquals("301", car.getString("carModelId"));
		// The picker's own result intent is fed back, so the bind screen reads the same "carData"
		// bundle checked above.
		shadowOf(bind).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The model row shows the brand name, a space, then the model name.
		assertEquals("北辰汽车 北辰MPV 2.0L 七座", ((TextView) bind.findViewById(R.id.bind_terminal_selector_model)).getText().toString());

		bind.findViewById(R.id.bind_terminal_ok).performClick();
		waitForBound(bind);
		assertEquals(1, me.cars.size());
		assertEquals(imei, me.cars.get(0).imei);
		assertEquals(301, me.cars.get(0).vehicleModelID);
		confirmLogout(bind);

		MainActivity again = Account.signIn(me);
		// After signing in again the drawer shows only the model name, without the brand prefix
		// the bind screen used.
		assertEquals("北辰MPV 2.0L 七座", Account.drawer(again).txtCarType.getText().toString());
	}

	@Test
	public void changesTheTerminalOfTheCar() {
		PlatformServer.Customer me = Account.newCustomer();
		PlatformServer.Car car = new PlatformServer.Car();
		// The vehicle id is built from the customer id, so customer 7 gets car 900007.
		car.vehicleID = 900000 + me.id;
		car.brandID = 1;
		car.vehicleModelID = 102;
		car.vehicleModelName = "示例车型 1.6L 手动";
		car.imei = "86" + me.phone + "02";
		me.cars.add(car);
		BindTerminalActivity bind = fromDrawer(Account.signIn(me));

		// Switching to the change mode hides the model row, so only the typed serial is sent.
		bind.switchImg.performClick();
		assertEquals(android.view.View.GONE, bind.findViewById(R.id.ll_bind_terminal_selector_model).getVisibility());
		String imei = "86" + me.phone + "03";
		((EditText) bind.findViewById(R.id.bind_terminal_serinal_edit)).setText(imei);
		bind.findViewById(R.id.bind_terminal_ok).performClick();
		waitForBound(bind);
		assertEquals(imei, car.imei);
		confirmLogout(bind);
	}

	@Test
	public void aReplyWithoutResultIsAServiceErrorAndALeftScreenShowsNoSuccess() throws Exception {
		final PlatformServer.Car car = Account.newCustomerWithCar();
		BindTerminalActivity bind = fromDrawer(Account.signIn(Account.owner(car)));
		// Appending "1" makes the serial differ from the car's current one.
		final String imei = car.imei + "1";
		bind.switchImg.performClick();
		((EditText) bind.findViewById(R.id.bind_terminal_serinal_edit)).setText(imei);
		// The change endpoint answers with an empty text/html body, which the app must report as a
		// service error.
		TestApp.platformAnswers("/basic/car/changeDevice", Reply.text("text/html", ""));
		try {
			bind.findViewById(R.id.bind_terminal_ok).performClick();
			Account.waitForToast(bind.getString(R.string.service_exception));
		} finally {
			// The normal platform is registered again even if the toast never comes, so the second
			// half of this test and later tests get real replies.
			StandIns.register(PlatformServer.HOST, StandIns.platform());
		}

		// back while the change is on its way: the platform's success comes to a closed screen
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		// The same serial is sent again, now to the restored platform, which accepts it.
		bind.findViewById(R.id.bind_terminal_ok).performClick();
		// Finishing right after the click makes the reply land on a closed screen.
		bind.finish();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return imei.equals(car.imei);
			}
		});
		Thread.sleep(500); // the reply's way back
		shadowOf(Looper.getMainLooper()).idle();
		// No dialog was shown after the screen closed, so no success dialog appears on the
		// finished screen.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void refusesAMissingSerialOrModelAndABoundTerminal() {
		StandIns.start();
		// With an empty intent and no sign-in, both refusals come from the screen's own checks
		// before any request.
		BindTerminalActivity noAccount = Account.start(BindTerminalActivity.class, new Intent());
		noAccount.findViewById(R.id.bind_terminal_ok).performClick();
		assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());
		((EditText) noAccount.findViewById(R.id.bind_terminal_serinal_edit)).setText("860000000000099");
		noAccount.findViewById(R.id.bind_terminal_ok).performClick();
		assertEquals("请选择车型", ShadowToast.getTextOfLatestToast());

		BindTerminalActivity bind = fromDrawer(Account.signIn(Account.newCustomer()));
		// An empty scan yields the scan-failure toast instead of filling the serial.
		scan(bind, "");
		assertEquals(bind.getString(R.string.scan_qr_result_failed), ShadowToast.getTextOfLatestToast());
		scan(bind, "860000000000001"); // the demo car's terminal
		// no model picked: the account's model id (0 without a car) goes out, and the platform refuses it
		bind.findViewById(R.id.bind_terminal_ok).performClick();
		Account.waitForToast("车型不存在");

		// The bundle carries the four keys a picker's "carData" result holds, so the screen takes
		// it as a real choice without starting a picker.
		Bundle model = new Bundle();
		model.putString("carBrandId", "1");
		model.putString("carBrandName", "示例品牌");
		model.putString("carModelId", "103");
		model.putString("carModelName", "示例SUV 2.0T 四驱");
		bind.findViewById(R.id.ll_bind_terminal_selector_model).performClick();
		shadowOf(bind).receiveResult(shadowOf(bind).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("carData", model));
		bind.findViewById(R.id.bind_terminal_ok).performClick();
		// With a valid model the platform still refuses the serial, because the demo car already
		// holds it.
		Account.waitForToast("该终端已被绑定");
	}

	@Test
	public void brandAndModelOnlyPickersReturnTheirChoice() {
		StandIns.start();
		Account.phoneWithImei();
		MyCarSelectBrandActivity brandPicker = Account.start(MyCarSelectBrandActivity.class, new Intent());
		ListView brands = (ListView) brandPicker.findViewById(R.id.sortListView);
		waitForList(brands, StandIns.platform().brands.size());
		// Position 3 is the fourth row, 示例品牌, whose brand id is "1".
		brands.performItemClick(brands, 3, 3);
		Bundle brand = carData(brandPicker);
		assertEquals("1", brand.getString("carBrandId"));
		assertEquals("示例品牌", brand.getString("carBrandName"));

		// The model-only picker gets its brand from the intent extras instead of a brand list.
		MyCarOnlySelectModelActivity modelPicker = Account.start(MyCarOnlySelectModelActivity.class,
				new Intent().putExtra("carBrandId", "1").putExtra("carBrandName", "示例品牌"));
		pickFirstModel(modelPicker);
		Bundle model = carData(modelPicker);
		// "101" and its name are the first model of the first series of brand 1.
		assertEquals("101", model.getString("carModelId"));
		assertEquals("示例车型 1.6L 自动", model.getString("carModelName"));
	}
}
