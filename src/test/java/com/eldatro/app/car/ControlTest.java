package com.eldatro.app.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.ControlCarActivity;
import com.eldatro.app.activity.RemoteControlActivity;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.utils.SiginPreferenceUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

/**
 * Remote control (ControlCarActivity, RemoteControlActivity; nothing in the app starts them yet): each command goes to
 * /phone/control on port 2302 and to the push service; the first answer of the two gives the toast. The push
 * service's answer is the "tcp_broad_aciton" broadcast it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/**
	 * The address key under which StandIns routes control requests. The same key is used to swap
	 * in the failing service and to restore the platform.
	 */
	private static final String CONTROL_PORT = PlatformServer.HOST + ":2302";

	/** The phone plays the lock and find-car sounds (one second each). */
	@Before
	public void sounds() {
		// Every data source reports a 1000 ms duration with no preparation delay, so the shadow
		// players have media info for whatever source the screens set.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	@After
	public void platformBack() {
		// Skipped when there is no platform. Otherwise re-registering it undoes controlPortDown
		// for the next test.
		if (StandIns.platform() != null) {
			StandIns.register(CONTROL_PORT, StandIns.platform());
		}
	}

	/** Port 2302 down: every request there gets 503. */
	private static void controlPortDown() {
		StandIns.register(CONTROL_PORT, new Service() {
			@Override
			public Reply handle(Request request) {
				return new Reply(503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	/** The control intent the push service got last, if any. */
	private static Intent pushControl() {
		Intent found = null;
		Intent next;
		// Drains Robolectric's whole started-service queue and keeps the last CONTROL intent.
		// Other intents are dropped, and null is returned when none was queued. Calling it before
		// a click therefore clears intents left from sign-in.
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if ("pushService.CONTROL".equals(next.getAction())) {
				found = next;
			}
		}
		return found;
	}

	/** What the push service broadcasts when the terminal answers an instruction. */
	private static void pushAnswer(int instruction, boolean done) {
		// Carries the result flag, the demo car's id, and the instruction number this answer is
		// for.
		Intent answer = new Intent("tcp_broad_aciton");
		answer.putExtra("command", done);
		answer.putExtra("vehicleId", CarScreens.DEMO_CAR);
		answer.putExtra("InstructionID", instruction);
		RuntimeEnvironment.getApplication().sendBroadcast(answer);
		// Idling lets the receivers run before the caller checks the toast.
		CarScreens.idle();
	}

	private static String success() {
		// Both texts come from the app's resources, so the assertions track whatever strings the
		// app shows.
		return CarScreens.string(R.string.remote_control_successful);
	}

	private static String failure() {
		return CarScreens.string(R.string.remote_control_faile);
	}

	@Test
	public void lockGoesToThePlatformAndThePushServiceAndToastsTheResult() {
		CarScreens.home();
		// Taken before the screen opens; the new request lands at this index.
		int before = CarScreens.cars().controlRequests.size();
		pushControl();
		ControlCarActivity screen = CarScreens.open(ControlCarActivity.class);
		screen.imgControlLock.performClick();
		CarScreens.waitForToast(success());

		Map<String, String> sent = CarScreens.cars().controlRequests.get(before);
		// The three inputs are only checked to be non-empty, not for their content.
		assertTrue(sent.get("input1").length() > 0 && sent.get("input2").length() > 0 && sent.get("input3").length() > 0);
		Intent push = pushControl();
		// The command type the lock button hands to the push service.
		assertEquals(0x0501, push.getIntExtra("commandType", 0));
		assertEquals(CarScreens.DEMO_CAR, push.getIntExtra("vehicleId", 0));
		// Passes both when the loading dialog was never created and when it has been dismissed.
		assertFalse(screen.loadDialog != null && screen.loadDialog.isShowing());
	}

	@Test
	public void withThePlatformDownThePushAnswerDecides() {
		CarScreens.home();
		ControlCarActivity screen = CarScreens.open(ControlCarActivity.class);
		// Swapped in after the screen is open, so only the commands below meet the failing port.
		controlPortDown();

		// engine on: HTTP fails, the terminal's answer comes back done
		screen.txtEngineStart.performClick();
		// After 2000 ms the HTTP call has failed, yet no toast has appeared, because the push
		// answer is still awaited.
		CarScreens.advance(2000);
		assertEquals(0, ShadowToast.shownToastCount());
		// A done answer for the engine-on instruction is enough for the success toast.
		pushAnswer(0x0505, true);
		assertEquals(success(), ShadowToast.getTextOfLatestToast());

		// engine off: HTTP fails and the terminal does not answer in 30 s
		ShadowToast.reset();
		screen.txtEngineStop.performClick();
		CarScreens.advance(2000);
		assertEquals(0, ShadowToast.shownToastCount());
		// Another 30000 ms passes the answer time limit. Only then does the failure toast appear,
		// and exactly once.
		CarScreens.advance(30000);
		CarScreens.waitForToast(failure());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutABoundCarItAsksToBindFirst() {
		// Done first so that StandIns.platform() can be used to add the customer before signing
		// in.
		CarScreens.pointAtStandIns();
		String phone = "13900000066";
		if (StandIns.platform().customer(phone) == null) {
			StandIns.platform().addCustomer(phone, "666666");
		}
		CarScreens.home(phone, "666666");
		int before = CarScreens.cars().controlRequests.size();
		ControlCarActivity screen = CarScreens.open(ControlCarActivity.class);
		// A customer with no bound terminal gets a dialog instead of a request.
		screen.imgControlCall.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("请先绑定终端", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Idling first makes sure that no request was still queued to go out.
		CarScreens.idle();
		assertEquals(before, CarScreens.cars().controlRequests.size());
	}

	@Test
	public void thePasswordPromptWhenVerifyIsOn() {
		CarScreens.home();
		// Turns on the password check for control commands. It is switched off again at the end of
		// this test.
		SiginPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setControlCarStatus(true);
		int before = CarScreens.cars().controlRequests.size();
		ControlCarActivity screen = CarScreens.open(ControlCarActivity.class);

		screen.imgControlUnlock.performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// A wrong password gives a toast and sends nothing, so the request count stays at before.
		findEditText(prompt).setText("000000");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CarScreens.idle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		CarScreens.idle();
		assertEquals(before, CarScreens.cars().controlRequests.size());

		screen.imgControlUnlock.performClick();
		prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		// The demo password lets the command through: one request and the success toast.
		findEditText(prompt).setText(PlatformServer.DEMO_PASSWORD);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		CarScreens.idle();
		CarScreens.waitForToast(success());
		assertEquals(before + 1, CarScreens.cars().controlRequests.size());
		SiginPreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).setControlCarStatus(false);
	}

	/**
	 * The prompt's field is found by walking the dialog window's view tree from the decor view.
	 */
	private static EditText findEditText(Dialog dialog) {
		return findEditText(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first EditText in child order, or null when the tree
	 * holds none.
	 */
	private static EditText findEditText(android.view.View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEditText(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void remoteControlOpensTheWindowsAndRefusesOffline() {
		CarScreens.home();
		int before = CarScreens.cars().controlRequests.size();
		pushControl();
		RemoteControlActivity screen = CarScreens.open(RemoteControlActivity.class);
		screen.windowOpen.performClick();
		CarScreens.waitForToast(success());
		// A successful window-open selects that button and leaves window-close unselected.
		assertTrue(screen.windowOpen.isSelected());
		assertFalse(screen.windowClose.isSelected());
		assertEquals(before + 1, CarScreens.cars().controlRequests.size());
		// The command type the window-open button hands to the push service.
		assertEquals(1304, pushControl().getIntExtra("commandType", 0));

		// Changed without the sync broadcast, yet the click below is still refused, so this screen
		// checks the saved status at click time.
		CarScreens.saveStatus(new CarScreens.StatusEdit() {
			@Override
			public void apply(VehicleStatusInfo s) {
				s.isOnline = 2;
			}
		});
		screen.sunroofOpen.performClick();
		assertEquals("当前无网络或设备离线", ShadowToast.getTextOfLatestToast());
		CarScreens.idle();
		// The offline refusal happens on the phone; no request reaches the platform.
		assertEquals(before + 1, CarScreens.cars().controlRequests.size());
	}
}
