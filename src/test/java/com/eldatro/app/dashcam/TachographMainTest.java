package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.CloudAlbumVideoActivity;
import com.eldatro.app.activity.LocalAlbumActivity;
import com.eldatro.app.activity.RtspPlayActivity;
import com.eldatro.app.activity.SetMainActivity;
import com.eldatro.app.activity.StoreManagementActivity;
import com.eldatro.app.activity.TachographMainActivity;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import standin.DashcamServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

/** The dashcam home: the link probe, the menu, and the WiFi note without a link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class TachographMainTest {

	/**
	 * Clicks an item and returns the intent it started, taking it off the shadow's queue so the
	 * next call sees only its own.
	 */
	private static Intent open(TachographMainActivity home, int id) {
		home.findViewById(id).performClick();
		return Shadows.shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void connectsAndOpensEachScreen() {
		DashcamServer cam = Dashcam.fresh();
		TachographMainActivity home = Dashcam.start(TachographMainActivity.class, null);
		Dashcam.waitForText((TextView) home.findViewById(R.id.tachograh_main_click_connect), home.getString(R.string.connected));
		// The camera's date must equal today's date in yyyy-MM-dd form; the time is only checked
		// to be set.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), cam.date());
		assertTrue(cam.time() != null);

		assertEquals(RtspPlayActivity.class.getName(), open(home, R.id.tachograh_main_disconnect_icon).getComponent().getClassName());
		Intent videos = open(home, R.id.tachograh_main_cloud_video);
		assertEquals(CloudAlbumVideoActivity.class.getName(), videos.getComponent().getClassName());
		assertTrue(videos.getBooleanExtra("cloud_video_album", false));
		// The cloud_video_album extra separates the two cloud items: true for videos, and the
		// album item must carry false, since a missing extra would give the default true and fail.
		assertFalse(open(home, R.id.tachograh_main_cloud_album).getBooleanExtra("cloud_video_album", true));
		assertEquals(SetMainActivity.class.getName(), open(home, R.id.tachograh_main_setting).getComponent().getClassName());
		Intent local = open(home, R.id.tachograh_main_local_video);
		assertEquals(LocalAlbumActivity.class.getName(), local.getComponent().getClassName());
		// The two local items are told apart by their titleText extra.
		assertEquals(home.getString(R.string.local_video), local.getStringExtra("titleText"));
		assertEquals(home.getString(R.string.local_album), open(home, R.id.tachograh_main_local_album).getStringExtra("titleText"));
		assertEquals(StoreManagementActivity.class.getName(), open(home, R.id.tachograh_main_storemanagement).getComponent().getClassName());

		// leaving a connected dashcam turns the phone's WiFi off
		WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// WiFi is switched on first so that back visibly turns it off.
		wifi.setWifiEnabled(true);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(wifi.isWifiEnabled());
		assertTrue(home.isFinishing());
	}

	@Test
	public void withoutTheDashcamItsScreensShowTheWifiNote() {
		Dashcam.fresh();
		// Every request gets no reply, so the probe finds no camera.
		StandIns.register(DashcamServer.HOST, new Service() {
			@Override
			public Reply handle(Request request) {
				return null;
			}
		});
		TachographMainActivity home = Dashcam.start(TachographMainActivity.class, null);
		// The probe's dialog may or may not be up at this point, so the test waits for it to be
		// absent or hidden before the refresh.
		Dashcam.waitFor(() -> Dashcam.dialog() == null || !Dashcam.dialog().isShowing());
		home.findViewById(R.id.tachograh_main_refresh).performClick();
		Dashcam.waitFor(() -> !Dashcam.dialog().isShowing());
		TextView state = (TextView) home.findViewById(R.id.tachograh_main_click_connect);
		assertEquals(home.getString(R.string.click_connect), state.getText().toString());

		ShadowActivity shadow = Shadows.shadowOf(home);
		for (int id : new int[] {R.id.tachograh_main_disconnect_icon, R.id.tachograh_main_cloud_video,
				R.id.tachograh_main_cloud_album, R.id.tachograh_main_setting}) {
			// Each link item must start nothing and show the note; confirming is expected to start
			// the WiFi settings action.
			home.findViewById(id).performClick();
			assertNull(shadow.getNextStartedActivity());
			assertTrue(Dashcam.dialog().isShowing());
			Dashcam.clickInDialog(R.id.note_confirm);
			assertEquals("android.settings.WIFI_SETTINGS", shadow.getNextStartedActivity().getAction());
		}
		// the phone's own albums need no link
		assertEquals(LocalAlbumActivity.class.getName(), open(home, R.id.tachograh_main_local_album).getComponent().getClassName());
	}

	@Test
	public void showsTheLastFrameOfTheLiveViewOnReturn() throws Exception {
		Dashcam.fresh();
		ActivityController<TachographMainActivity> controller = Robolectric.buildActivity(TachographMainActivity.class).setup();
		TachographMainActivity home = controller.get();
		ImageView preview = (ImageView) home.findViewById(R.id.tachograh_main_video_preview_pic);

		// what the live view leaves behind
		FileOutputStream out = new FileOutputStream(new File(FileUtil.createScreennailFileFolder(home), "ScreenNail.jpg"));
		// A 64 by 48 bitmap is saved as JPEG at quality 50 under ScreenNail.jpg; a preview 64 wide
		// proves this file was loaded.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, out);
		out.close();
		// With isRecordChanged set, the resume must load the frame and clear the flag.
		AppApplication.isRecordChanged = true;
		controller.pause().resume();
		assertEquals(64, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		assertFalse(AppApplication.isRecordChanged);
	}
}
