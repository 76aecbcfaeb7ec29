/*
 * Runs each video player activity through the same scenario: open with a path extra, check the
 * loading view is gone, and toggle pause twice. It then fires the end-reached event through the
 * shared EventHandler instance and expects the screen to finish. After the activity is destroyed,
 * the same event is fired again, and the main looper must stay idle.
 */
package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.eldatro.app.R;
import com.eldatro.app.activity.CloudVideoPlayActivity;
import com.eldatro.app.activity.LocalVideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.EventHandler;

/** The two video players: play, pause, end; once closed they no longer take the player's events. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	private static void playPauseEndClose(Class<? extends Activity> player, String path) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(player, new Intent().putExtra("path", path)).setup();
		Activity screen = controller.get();
		assertEquals("playing", View.GONE, screen.findViewById(R.id.local_load_waiting).getVisibility());
		View pause = screen.findViewById(R.id.pause_start_bt);
		pause.performClick();
		assertTrue(pause.isSelected());
		pause.performClick();
		assertFalse(pause.isSelected());

		// EventHandler is a single shared instance, so the event reaches whichever player has
		// registered; idle runs the posted work before isFinishing is checked.
		EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, new Bundle());
		Dashcam.idle();
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		Dashcam.idle();
		EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, new Bundle());
		// A destroyed player that still took the event would queue work on the main looper, and
		// isIdle would then be false.
		assertTrue(player.getSimpleName() + " still listens", Shadows.shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void cloudAndLocalPlayers() {
		playPauseEndClose(CloudVideoPlayActivity.class, "http://192.168.1.254/CARDV/MOVIE/2026_0302_174000_003.MOV");
		playPauseEndClose(LocalVideoPlayActivity.class, "/sdcard/Video/2026_0302_174000_003.MOV");
	}
}
