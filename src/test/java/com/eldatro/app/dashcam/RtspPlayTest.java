package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.CloudAlbumVideoActivity;
import com.eldatro.app.activity.RtspPlayActivity;
import com.eldatro.app.activity.SetMainActivity;
import com.eldatro.app.application.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamServer;

/** The live view: recording with its running time, photos, sound, live resolution, the way to files and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class RtspPlayTest {

	/** Opens the live view; it turns recording on when the dashcam is not recording. */
	private static ActivityController<RtspPlayActivity> open(final DashcamServer cam) {
		ActivityController<RtspPlayActivity> controller = Robolectric.buildActivity(RtspPlayActivity.class).setup();
		final View record = controller.get().findViewById(R.id.rtsp_play_record_bt);
		// Both sides are checked so a test never starts while the button and the camera disagree.
		Dashcam.waitFor(() -> cam.isRecording() && record.isSelected());
		return controller;
	}

	@Test
	public void recordsWithItsTimeAndTakesPhotos() {
		final DashcamServer cam = Dashcam.fresh();
		ActivityController<RtspPlayActivity> controller = open(cam);
		RtspPlayActivity live = controller.get();
		// The camera reports 125 seconds of recording, which is 2 minutes 5 seconds, so the header
		// is expected to read 02:05 or a little later; hence the check on the 02:0 prefix.
		cam.setRecording(true, 125);
		final TextView time = (TextView) live.findViewById(R.id.rtsp_play_recording_header_time);
		Dashcam.waitFor(() -> time.getText().toString().startsWith("02:0"));

		live.findViewById(R.id.rtsp_play_photo_bt).performClick();
		// While recording, a photo click shows a note dialog and takes no picture; cancelling
		// leaves the card at its 5 files.
		assertNotNull("no photo while recording", Dashcam.dialog().getWindow().findViewById(R.id.note_cancel));
		Dashcam.clickInDialog(R.id.note_cancel);
		assertEquals(5, cam.files().size());

		final View record = live.findViewById(R.id.rtsp_play_record_bt);
		// Toasts are reset before each step so waitForToast only sees the toast of that step.
		ShadowToast.reset();
		record.performClick();
		Dashcam.waitFor(() -> !record.isSelected());
		assertFalse(cam.isRecording());
		Dashcam.waitForToast("操作成功");

		ShadowToast.reset();
		live.findViewById(R.id.rtsp_play_photo_bt).performClick();
		// With recording off, the photo adds a sixth file, at index 5, whose name ends in .JPG.
		Dashcam.waitFor(() -> cam.files().size() == 6);
		assertTrue(cam.files().get(5).name.endsWith(".JPG"));
		Dashcam.waitForToast("操作成功");
		assertEquals("back in movie mode", 1, cam.mode());
		controller.pause().stop().destroy();
	}

	@Test
	public void anEmptyFreeSpaceAnswerFailsThePhoto() {
		// Command 1003 is answered with an empty value; the photo must then show the failure
		// toast, close its dialog and leave the card at 5 files.
		final DashcamServer cam = Dashcam.answering("1003", "");
		ActivityController<RtspPlayActivity> controller = open(cam);
		RtspPlayActivity live = controller.get();
		final View record = live.findViewById(R.id.rtsp_play_record_bt);
		record.performClick();
		Dashcam.waitFor(() -> !record.isSelected());

		live.findViewById(R.id.rtsp_play_photo_bt).performClick();
		Dashcam.waitForToast("操作失败");
		assertFalse(Dashcam.dialog().isShowing());
		assertEquals(5, cam.files().size());
		controller.pause().stop().destroy();
	}

	@Test
	public void soundResolutionFilesSettingsAndLeaving() {
		final DashcamServer cam = Dashcam.fresh();
		ActivityController<RtspPlayActivity> controller = open(cam);
		RtspPlayActivity live = controller.get();
		// A battery broadcast of level 45 on a scale of 100 is expected to read as 45 percent;
		// idle delivers it before the check.
		live.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
		Dashcam.idle();
		assertEquals("电量：45%", ((TextView) live.findViewById(R.id.rtsp_play_recording_system_battery)).getText().toString());

		final View sound = live.findViewById(R.id.rtsp_play_sound_icon);
		assertTrue("record audio is on", sound.isSelected());
		live.findViewById(R.id.rtsp_play_sound_layout).performClick();
		Dashcam.waitFor(() -> !sound.isSelected());
		assertEquals(Integer.valueOf(0), cam.setting(2007));

		live.findViewById(R.id.rtsp_play_resolution_layout).performClick();
		// The resolution panel stays hidden while recording, so recording is stopped before the
		// second click opens it.
		assertEquals("no change while recording", View.GONE, live.findViewById(R.id.rtsp_play_resolution).getVisibility());
		final View record = live.findViewById(R.id.rtsp_play_record_bt);
		record.performClick();
		Dashcam.waitFor(() -> !record.isSelected());
		live.findViewById(R.id.rtsp_play_resolution_layout).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.rtsp_play_resolution).getVisibility());
		live.findViewById(R.id.rtsp_play_resolution_720p).performClick();
		// Choosing the 720p entry is expected to store 1 under setting 2010.
		Dashcam.waitFor(() -> Integer.valueOf(1).equals(cam.setting(2010)));

		live.findViewById(R.id.rtsp_play_file_layout).performClick();
		Intent files = Shadows.shadowOf(live).getNextStartedActivity();
		assertEquals(CloudAlbumVideoActivity.class.getName(), files.getComponent().getClassName());
		assertTrue(files.getBooleanExtra("cloud_video_album", false));
		// Pause and resume act as the return from the opened screen; the live view must turn
		// recording back on, so it is stopped again before the settings item is clicked.
		controller.pause().resume();
		Dashcam.waitFor(() -> record.isSelected() && cam.isRecording());
		record.performClick();
		Dashcam.waitFor(() -> !record.isSelected());
		live.findViewById(R.id.rtsp_play_setting_layout).performClick();
		assertEquals(SetMainActivity.class.getName(), Shadows.shadowOf(live).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		Dashcam.waitFor(() -> record.isSelected() && cam.isRecording());

		// leaving with the stream on keeps its last frame for the home screen; recording goes on
		AppApplication.isRecordChanged = false;
		live.findViewById(R.id.rtsp_play_pre).performClick();
		Dashcam.waitFinished(live);
		assertTrue(AppApplication.isRecordChanged);
		assertTrue(cam.isRecording());
		controller.pause().stop().destroy();
	}
}
