package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eldatro.app.R;
import com.eldatro.app.activity.ResolutionRatioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamServer;

/** The video size and loop length lists, and a change the camera has no room for. */
@RunWith(RobolectricTestRunner.class)
public class ResolutionRatioTest {

	/**
	 * Returns the list so callers can read the row ticks after the tap.
	 */
	private static ListView choose(int which, int selected, int row) {
		ResolutionRatioActivity screen = Dashcam.start(ResolutionRatioActivity.class,
				new Intent().putExtra("which", which).putExtra("selectedId", selected));
		ListView list = (ListView) screen.findViewById(R.id.resolution_ratio_listview);
		Dashcam.tap(list, row);
		return list;
	}

	/**
	 * Gives the visibility of the selected icon in one row: VISIBLE for the ticked row, GONE for
	 * the others.
	 */
	private static int tick(ListView list, int row) {
		return Dashcam.row(list, row).findViewById(R.id.resolution_ration_selected_icon).getVisibility();
	}

	@Test
	public void videoSizeAndLoopLength() {
		final DashcamServer cam = Dashcam.fresh();
		ListView list = choose(2, 0, 1);
		// With which 2 the tapped row 1 is expected under setting 2002; with which 3 below, row 3
		// under setting 2003.
		Dashcam.waitFor(() -> Integer.valueOf(1).equals(cam.setting(2002)));
		assertEquals(View.VISIBLE, tick(list, 1));
		assertEquals(View.GONE, tick(list, 0));
		choose(3, 1, 3);
		Dashcam.waitFor(() -> Integer.valueOf(3).equals(cam.setting(2003)));
		// each screen's task ends with its toast, after it saves the camera's settings that the next test reads
		Dashcam.waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void aFullCardKeepsTheVideoSize() {
		// Only command 2009 is answered with 0; the tap on row 2 must then fail and keep setting
		// 2002 at 0.
		final DashcamServer cam = Dashcam.answering("2009", "0");
		ListView list = choose(2, 0, 2);
		Dashcam.waitForToast("操作失败");
		assertEquals(Integer.valueOf(0), cam.setting(2002));
		assertEquals(View.VISIBLE, tick(list, 0));
		assertEquals(View.GONE, tick(list, 2));
	}
}
