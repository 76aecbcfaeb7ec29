package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.AlertMsgDetailActivity;
import com.eldatro.app.activity.CarAlertHintActivity;
import com.eldatro.app.activity.CarCheckActivity;
import com.eldatro.app.activity.MainActivity;
import com.eldatro.app.activity.OneKeyScansActivity;
import com.eldatro.app.activity.RealCardInfoActivity;
import com.eldatro.app.bean.VehicleStatusInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.CarEndpoints;
import standin.MessageEndpoints;
import standin.PlatformServer;
import standin.Service;
import standin.StandIns;

/** Live condition, one-key diagnosis, car check and the alert categories. */
@RunWith(RobolectricTestRunner.class)
public class ConditionTest {

	/**
	 * Replaces the demo car's whole fault list with the given faults, in order. Called with no
	 * arguments, it stores an empty list, which the diagnosis screens show as a car without
	 * faults.
	 */
	private static void faults(CarEndpoints.Fault... list) {
		List<CarEndpoints.Fault> faults = new ArrayList<CarEndpoints.Fault>();
		for (CarEndpoints.Fault f : list) {
			faults.add(f);
		}
		// The map lives in the shared CarEndpoints object, so the put is made under the same lock
		// that other users of that object take.
		synchronized (CarScreens.cars()) {
			CarScreens.cars().faults.put(CarScreens.DEMO_CAR, faults);
		}
	}

	/**
	 * Builds one fault entry. The assertions below show each fault printed as code, system and
	 * message separated by spaces, ending in CRLF.
	 */
	private static CarEndpoints.Fault fault(int code, String system, String message) {
		CarEndpoints.Fault f = new CarEndpoints.Fault();
		f.dtcCode = code;
		f.errorSystem = system;
		f.errorMessage = message;
		return f;
	}

	/**
	 * Converts to String so that assertEquals compares text rather than CharSequence instances.
	 */
	private static String text(TextView view) {
		return view.getText().toString();
	}

	@Test
	public void liveConditionShowsTheStatusAndGoesOffline() {
		MainActivity main = CarScreens.home();
		RealCardInfoActivity screen = CarScreens.clickAndOpen(main, CarScreens.homeTab(main).realTimeCondition,
				RealCardInfoActivity.class);
		// The values below are the demo car's saved status as this screen formats it, for example
		// the mileage with a KM suffix and the voltage with V.
		assertEquals("12345KM", text(screen.mileageTxt));
		assertEquals("熄火", text(screen.engineStatus));
		assertEquals("OFF", text(screen.accStatus));
		assertEquals("上锁", text(screen.doorLockStatus));
		assertEquals("12.6V", text(screen.batteryVoltateStatus));
		assertEquals("门关", text(screen.doorStatus));
		assertEquals("车窗关", text(screen.windowStatus));
		assertEquals("天窗关", text(screen.sunroofStatus));
		assertEquals("25.5℃", text(screen.indoorTemperatureStatus));
		assertEquals("4", text(screen.gsmStatus));
		assertEquals("8", text(screen.gpsStatus));

		// Marks the car offline in the saved status. The screen picks this up only after the sync
		// broadcast below and an idle looper.
		CarScreens.saveStatus(new CarScreens.StatusEdit() {
			@Override
			public void apply(VehicleStatusInfo s) {
				s.isOnline = 2;
			}
		});
		screen.sendBroadcast(new Intent("syn_broad_aciton"));
		CarScreens.idle();
		// Each of these rows shows the same offline text instead of its own value.
		for (TextView row : new TextView[] {screen.engineStatus, screen.doorLockStatus, screen.windowStatus, screen.gpsStatus}) {
			assertEquals("离线", text(row));
		}
	}

	@Test
	public void oneKeyDiagnosisShowsTheFaultsOrNothing() {
		MainActivity main = CarScreens.home();
		// Set before the screen opens so that its first diagnosis request already sees this fault.
		faults(fault(420, "发动机", "催化器效率低"));
		final OneKeyScansActivity screen = CarScreens.clickAndOpen(main, CarScreens.homeTab(main).autoDetection,
				OneKeyScansActivity.class);
		assertEquals("2654KM", text(screen.mileageTxt));
		// The answer arrives asynchronously. The private resultString is still null until it has
		// been handled, so the wait ends once it is set.
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CarScreens.field(screen, "resultString") != null;
			}
		});
		screen.progressBtn.performClick();
		// 4400 ms moves the looper clock past the scan animation, after which the failure area
		// replaces it.
		CarScreens.advance(4400);
		assertEquals(View.VISIBLE, screen.failureArea.getVisibility());
		assertEquals(View.GONE, screen.animArea.getVisibility());
		assertEquals("420 发动机 催化器效率低\r\n", text(screen.failureTxt));

		// An empty list for the second screen. A clean result has no fault text to wait for, so
		// readiness is taken from progressBtn.getResultGood().
		faults();
		final OneKeyScansActivity fine = CarScreens.clickAndOpen(main, CarScreens.homeTab(main).autoDetection,
				OneKeyScansActivity.class);
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fine.progressBtn.getResultGood();
			}
		});
		fine.progressBtn.performClick();
		CarScreens.advance(4400);
		// With no faults, both the failure area and the animation area end up hidden.
		assertEquals(View.GONE, fine.failureArea.getVisibility());
		assertEquals(View.GONE, fine.animArea.getVisibility());
	}

	@Test
	public void carCheckEndsNormalOrAbnormalWithTheFaults() {
		CarScreens.home();
		faults();
		CarCheckActivity fine = CarScreens.open(CarCheckActivity.class);
		assertEquals("2654", text(fine.mileageTxt));
		// The reflected isCheckFine is used as a Boolean, and the wait ends once it reads true.
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CarScreens.<Boolean>field(fine, "isCheckFine");
			}
		});
		fine.txtCheckResult.performClick();
		// 10100 ms covers the check's timed sequence before the result text is set.
		CarScreens.advance(10100);
		assertEquals(CarScreens.string(R.string.check_car_normal), text(fine.txtCheckResult));
		// only the loading dialog was shown, and it is gone
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Two faults. The dialog prints them in list order, one CRLF-terminated line each.
		faults(fault(301, "发动机", "气缸失火"), fault(171, "燃油", "混合气过稀"));
		final CarCheckActivity sick = CarScreens.open(CarCheckActivity.class);
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CarScreens.field(sick, "checkError") != null;
			}
		});
		sick.txtCheckResult.performClick();
		CarScreens.advance(10100);
		assertEquals(CarScreens.string(R.string.check_car_abnormal), text(sick.txtCheckResult));
		// The latest dialog is now the one opened for the abnormal result, listing the faults.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		assertEquals("301 发动机 气缸失火\r\n171 燃油 混合气过稀\r\n", text(message));
	}

	@Test
	public void alertCategoriesShowUnreadCountsAndOpenTheirList() {
		// a customer of their own, so the counts are only the messages added here
		CarScreens.pointAtStandIns();
		// customer() returns null for an unknown phone. The account is therefore added once and
		// reused if this platform instance already has it.
		String phone = "13900000077";
		PlatformServer.Customer customer = StandIns.platform().customer(phone);
		if (customer == null) {
			customer = StandIns.platform().addCustomer(phone, "777777");
		}
		CarScreens.home(phone, "777777");
		MessageEndpoints messages = null;
		for (Service s : StandIns.platform().extensions) {
			if (s instanceof MessageEndpoints) {
				messages = (MessageEndpoints) s;
			}
		}
		// Two messages of type 30 and one of type 4, so the door category should count 2 and the
		// trouble category 1.
		synchronized (messages) {
			messages.add(customer, 30, 0, "车门未关", new Date());
			messages.add(customer, 30, 0, "车门未关", new Date());
			messages.add(customer, 4, 0, "故障", new Date());
		}
		final CarAlertHintActivity screen = CarScreens.open(CarAlertHintActivity.class);
		// The counts load asynchronously. The door count becoming visible marks the end of the
		// load.
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.txtDoor.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2", text(screen.txtDoor));
		assertEquals("1", text(screen.txtTrouble));
		// Categories without messages are hidden rather than showing 0.
		assertEquals(View.GONE, screen.txtEngine.getVisibility());
		assertEquals(View.GONE, screen.txtTirePressure.getVisibility());

		screen.rlDoor.performClick();
		// The click only records the intent. The list screen is then built by hand from that same
		// intent.
		Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(30, next.getIntExtra("msgType", 0));
		final AlertMsgDetailActivity list = Robolectric.buildActivity(AlertMsgDetailActivity.class, next).setup().get();
		CarScreens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The list view wraps its adapter for header or footer views, so the message count
				// comes from the wrapped adapter. 2 is the two door messages added above.
				return ((HeaderViewListAdapter) list.mListview.getAdapter()).getWrappedAdapter().getCount() == 2;
			}
		});
	}
}
