package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.ChangeWifiNameActivity;
import com.eldatro.app.activity.ChangeWifiPwdActivity;
import com.eldatro.app.activity.MoreSetMainActivity;
import com.eldatro.app.activity.ResolutionRatioActivity;
import com.eldatro.app.activity.SetMainActivity;
import com.eldatro.app.utils.ParsStatusShowText;
import com.eldatro.app.utils.StoreSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

/** The dashcam settings: what the camera reports, switches, format, reset, and the screens behind the items. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class SetMainTest {

	private static String text(SetMainActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ActivityController<SetMainActivity> open() {
		ActivityController<SetMainActivity> controller = Robolectric.buildActivity(SetMainActivity.class).setup();
		// Value 3 is the fresh camera's photo size, which the photo item's intent also carries as
		// selectedId.
		Dashcam.waitForText((TextView) controller.get().findViewById(R.id.set_main_photo_size_txt),
				ParsStatusShowText.getPhotoParsStatusShowText(3));
		return controller;
	}

	private static Intent open(SetMainActivity screen, int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// the screen its own click started.
		return Shadows.shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void opensWithTheCamerasSettingsAndOpensItsItems() {
		DashcamServer cam = Dashcam.fresh();
		// The camera records before the screen opens; the screen must stop recording while open
		// and start it again when left by the back item.
		cam.setRecording(true, 30);
		SetMainActivity screen = open().get();
		assertFalse("recording stops in the settings", cam.isRecording());
		assertEquals(ParsStatusShowText.getVideoParsStatusShowText(0), text(screen, R.id.set_main_record_size_txt));
		assertEquals(ParsStatusShowText.getRecordLengthParsStatusShowText(1), text(screen, R.id.set_main_length_size_txt));
		assertFalse(((CompoundButton) screen.findViewById(R.id.record_move_detection_sb)).isChecked());
		assertTrue(((CompoundButton) screen.findViewById(R.id.record_audio_sb)).isChecked());
		assertTrue(((CompoundButton) screen.findViewById(R.id.record_watermark_sb)).isChecked());
		// Total size is the camera's CARD_SIZE and free space its freeBytes, both formatted with
		// the same StoreSize call the assertion uses.
		assertEquals(StoreSize.formatFileSize(DashcamServer.CARD_SIZE, false), text(screen, R.id.set_main_tfcard_total_size_txt));
		assertEquals(StoreSize.formatFileSize(cam.freeBytes(), false), text(screen, R.id.set_main_available_capacity_txt));

		Intent photo = open(screen, R.id.set_main_photo_size_item);
		assertEquals(ResolutionRatioActivity.class.getName(), photo.getComponent().getClassName());
		// The which extra picks the list: 1 for photo size, 2 for video size, 3 for loop length,
		// with selectedId the current value of each.
		assertEquals(1, photo.getIntExtra("which", 0));
		assertEquals(3, photo.getIntExtra("selectedId", -1));
		Intent video = open(screen, R.id.set_main_record_size_item);
		assertEquals(2, video.getIntExtra("which", 0));
		assertEquals(0, video.getIntExtra("selectedId", -1));
		Intent length = open(screen, R.id.set_main_record_length_item);
		assertEquals(3, length.getIntExtra("which", 0));
		assertEquals(1, length.getIntExtra("selectedId", -1));
		assertEquals(ChangeWifiNameActivity.class.getName(), open(screen, R.id.set_main_wifi_name_item).getComponent().getClassName());
		assertEquals(ChangeWifiPwdActivity.class.getName(), open(screen, R.id.set_main_wifi_pwd_item).getComponent().getClassName());
		assertEquals(MoreSetMainActivity.class.getName(), open(screen, R.id.set_main_more_set_item).getComponent().getClassName());

		screen.findViewById(R.id.set_main_pre).performClick();
		Dashcam.waitFinished(screen);
		assertTrue("recording goes on when leaving", cam.isRecording());
	}

	@Test
	public void switchesFormatAndReset() {
		DashcamServer cam = Dashcam.fresh();
		SetMainActivity screen = open().get();
		CompoundButton motion = (CompoundButton) screen.findViewById(R.id.record_move_detection_sb);
		motion.performClick();
		Dashcam.waitForToast("设置成功");
		// Motion detection starts unchecked, so one click is expected to store 1 under setting
		// 2006.
		assertEquals(Integer.valueOf(1), cam.setting(2006));

		ShadowToast.reset();
		screen.findViewById(R.id.set_main_format_bt).performClick();
		// Format asks in a note dialog; confirming must empty the card and show the whole
		// CARD_SIZE as available.
		Dashcam.clickInDialog(R.id.note_confirm);
		Dashcam.waitForToast("设置成功");
		assertTrue(cam.files().isEmpty());
		assertEquals(StoreSize.formatFileSize(DashcamServer.CARD_SIZE, false), text(screen, R.id.set_main_available_capacity_txt));

		ShadowToast.reset();
		screen.findViewById(R.id.set_main_restore_default_bt).performClick();
		Dashcam.clickInDialog(R.id.note_confirm);
		Dashcam.waitForToast("设置成功");
		// Reset must put setting 2006 back to 0, and the switch on screen follows it.
		assertEquals(Integer.valueOf(0), cam.setting(2006));
		assertFalse(motion.isChecked());
	}

	@Test
	public void aSwitchTheCameraDidNotTakeFlipsBack() {
		Dashcam.fresh();
		SetMainActivity screen = open().get();
		// Registered after the screen has loaded, this service returns no reply to any request, so
		// only the watermark change goes unanswered.
		StandIns.register(DashcamServer.HOST, new Service() {
			@Override
			public Reply handle(Request request) {
				return null;
			}
		});
		CompoundButton watermark = (CompoundButton) screen.findViewById(R.id.record_watermark_sb);
		watermark.performClick();
		Dashcam.waitForToast("设置失败");
		// After the failure toast the switch is expected back in its checked state.
		assertTrue(watermark.isChecked());
	}

	@Test
	public void photoSizeChosenInTheListShowsOnReturn() throws Exception {
		DashcamServer cam = Dashcam.fresh();
		ActivityController<SetMainActivity> controller = open();
		SetMainActivity screen = controller.get();
		ResolutionRatioActivity sizes = (ResolutionRatioActivity) Dashcam.follow(open(screen, R.id.set_main_photo_size_item));
		ListView list = (ListView) sizes.findViewById(R.id.resolution_ratio_listview);
		Dashcam.tap(list, 0);
		Dashcam.waitForToast("操作成功");
		assertEquals(Integer.valueOf(0), cam.setting(1002));
		sizes.findViewById(R.id.resolution_ratio_pre).performClick();
		// The pause and resume act as the return; the text must then show value 0, the value now
		// stored under setting 1002.
		controller.pause().resume();
		assertEquals(ParsStatusShowText.getPhotoParsStatusShowText(0), text(screen, R.id.set_main_photo_size_txt));
	}
}
