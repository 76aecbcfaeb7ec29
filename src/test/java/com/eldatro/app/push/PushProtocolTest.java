/*
 * Checks the push client's wire handling on the connection PushRunner opens in setUp and closes in
 * tearDown. Pushes are built with PushServer.frame and message and written as raw bytes, so a test
 * can split, join or repeat them; the app's replies are read back through Connection.received by
 * function number. acks keeps the function 6 messages with direction 6 to list acknowledged
 * serials, status reads the saved Option, and tcpAnswers reads the recorded control-answer
 * broadcasts. Each wait goes through PushRunner.waitFor so the service's intents keep being
 * delivered while it polls.
 */
package com.eldatro.app.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eldatro.app.TestApp;
import com.eldatro.app.bean.Option;
import com.eldatro.app.bean.VehicleStatusInfo;
import com.eldatro.app.tcp.comm.PushUtil;
import com.eldatro.app.utils.SerializableFileUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PushServer;

/** The framing and the branches the push client rests on, on the connection the app made after login. */
@RunWith(RobolectricTestRunner.class)
public class PushProtocolTest {

	/**
	 * JUnit builds a new instance for each test, so each test signs in and connects afresh.
	 */
	private final PushRunner app = new PushRunner();
	private PushServer.Connection c;

	@Before
	public void setUp() {
		app.signInAndConnect();
		c = app.connection;
	}

	@After
	public void tearDown() {
		app.close();
	}

	@Test
	public void keepAliveAlarmSendsOneZeroByte() throws Exception {
		// The recorded keep-alive alarm is fired as the system would fire it when due.
		app.fireAlarm(PushRunner.ACTION_KEEPALIVE);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.heartbeats() == 1;
			}
		});
		// the connection goes on: a push after the heartbeat is still taken
		c.write(statusPush(904, "12310", "5"));
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return acks().contains(904);
			}
		});
	}

	@Test
	public void pushSplitAcrossReadsAndAfterAHeartbeatIsTakenOnceComplete() throws Exception {
		byte[] push = statusPush(901, "12291", "20");
		// For a 40-byte push, half is 20: the first write carries the heartbeat byte plus bytes 0
		// to 19, the second bytes 20 to 39.
		int half = push.length / 2;
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		first.write(0); // heartbeat
		first.write(push, 0, half);
		c.write(first.toByteArray());
		// The fixed sleep gives the client time to read the partial frame; no acknowledgement may
		// come before the frame is complete.
		Thread.sleep(300);
		assertEquals(0, acks().size());
		c.write(Arrays.copyOfRange(push, half, push.length));
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				VehicleStatusInfo status = status();
				// The saved status and the acknowledgement are awaited together because each
				// appears separately.
				return status != null && status.startNumber == 20 && !acks().isEmpty();
			}
		});
		assertEquals(Arrays.asList(901), acks());
	}

	@Test
	public void repeatedPushSerialIsAcknowledgedButNotAppliedTwice() throws Exception {
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.write(statusPush(902, "12291", "30"));
		// Both pushes use serial 902 with values 30 and 31; the second must be acknowledged but
		// not applied.
		both.write(statusPush(902, "12291", "31"));
		c.write(both.toByteArray());
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return acks().size() == 2;
			}
		});
		// the screens take the first push's broadcast, and the home tab writes the saved status back, before the next
		// push is saved: the app does not order those two writes
		shadowOf(Looper.getMainLooper()).idle();
		// Serial 903 sets another tag, so once its value 7 is saved the client has handled both
		// 902 pushes, and a startNumber still at 30 shows that 31 was skipped.
		c.write(statusPush(903, "12310", "7"));
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				VehicleStatusInfo status = status();
				return status != null && status.signalStrength == 7 && acks().size() == 3;
			}
		});
		assertEquals(30, status().startNumber);
		assertEquals(Arrays.asList(902, 902, 903), acks());
	}

	@Test
	public void controlAnswerIsMatchedToTheCommandBySerial() throws Exception {
		// The second argument is the command's serial, as the serialNumber check below confirms.
		PushUtil.sendControlCommand(0x050A, 700, 1001);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first broadcast comes from sending the command; its command extra is
				// asserted true below.
				return tcpAnswers().size() == 1;
			}
		});
		assertEquals(700, c.received(7).get(0).getJSONObject("head").getIntValue("serialNumber"));
		JSONObject failed = new JSONObject();
		failed.put("resultCode", 1);
		failed.put("errorMessage", "终端无响应");
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		answers.write(PushServer.frame(2, 7, PushServer.message(2, 7, 699, failed, null)));
		// The answer with serial 699 matches no sent command, while the one with 700 matches; the
		// broadcasts checked below all carry 700.
		answers.write(PushServer.frame(2, 7, PushServer.message(2, 7, 700, failed, null)));
		c.write(answers.toByteArray());
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tcpAnswers().size() == 2;
			}
		});
		List<Intent> answered = tcpAnswers();
		assertArrayEquals(new short[] {700, 700}, new short[] {answered.get(0).getShortExtra("CommandSerialID", (short) 0),
				answered.get(1).getShortExtra("CommandSerialID", (short) 0)});
		assertEquals(true, answered.get(0).getBooleanExtra("command", false));
		// The second broadcast is the failed answer, so its command extra is false and it keeps
		// the command's instruction.
		assertEquals(false, answered.get(1).getBooleanExtra("command", true));
		assertEquals(0x050A, answered.get(1).getIntExtra("InstructionID", 0));
	}

	/** A status push (broadcast, function 6) of car 1001 with one parameter. */
	private static byte[] statusPush(int serial, String tag, String value) {
		JSONObject tlv = new JSONObject();
		tlv.put("tag", Integer.parseInt(tag));
		tlv.put("value", value);
		JSONArray parameters = new JSONArray();
		parameters.add(tlv);
		JSONObject body = new JSONObject();
		body.put("entityID", 1001);
		body.put("clientType", 5);
		body.put("parameters", parameters);
		// Function 6 is used both for the frame and for the message head.
		return PushServer.frame(5, 6, PushServer.message(5, 6, serial, null, body));
	}

	/** Serials of the pushes the app acknowledged. */
	private List<Integer> acks() {
		List<Integer> serials = new ArrayList<Integer>();
		for (JSONObject m : c.received(6)) {
			// Direction 6 singles out the app's acknowledgements among the messages received with
			// function 6.
			if (m.getJSONObject("head").getIntValue("direction") == 6) {
				serials.add(m.getJSONObject("head").getIntValue("serialNumber"));
			}
		}
		return serials;
	}

	/** The saved status of the car, or null while the app is writing it. */
	private static VehicleStatusInfo status() {
		Option option = SerializableFileUtil.readerObject();
		// Only the first of the saved infos is read, as every push built here is for car 1001.
		return option == null ? null : option.getTotalInfos().get(0).vehicleStatusInfo;
	}

	private static List<Intent> tcpAnswers() {
		return TestApp.broadcasts("tcp_broad_aciton");
	}
}
