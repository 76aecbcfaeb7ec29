package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.MoreSetDetailActivity;
import com.eldatro.app.activity.MoreSetMainActivity;
import com.eldatro.app.utils.ParsStatusShowText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.DashcamServer;

/** More settings: what the camera reports, the HDR switch, and a setting chosen in its list. */
@RunWith(RobolectricTestRunner.class)
public class MoreSetTest {

	@Test
	public void showsSwitchesAndChoosesInTheList() throws Exception {
		DashcamServer cam = Dashcam.fresh();
		// Setting 2011 is set to 3 before the screen opens, so the gsensor text asserted below
		// shows this value rather than the fresh camera's.
		cam.setSetting(2011, 3);
		ActivityController<MoreSetMainActivity> controller = Robolectric.buildActivity(MoreSetMainActivity.class).setup();
		MoreSetMainActivity screen = controller.get();
		TextView ev = (TextView) screen.findViewById(R.id.more_set_main_baoguang_txt);
		// The texts arrive after the screen is set up, so the test waits for them; 6 is the fresh
		// camera's value for this item, which the detail intent's selectedId echoes below.
		Dashcam.waitForText(ev, ParsStatusShowText.getBaoguangParsStatusShowText(6));
		assertEquals(ParsStatusShowText.getGsensorParsStatusShowText(3),
				((TextView) screen.findViewById(R.id.more_set_main_gsensor_txt)).getText().toString());

		screen.findViewById(R.id.more_set_main_hdr_sb).performClick();
		Dashcam.waitForToast("设置成功");
		// The click is expected to store 1 under setting 2004 once the success toast shows.
		assertEquals(Integer.valueOf(1), cam.setting(2004));

		screen.findViewById(R.id.more_set_main_baoguang_item).performClick();
		Intent detail = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(MoreSetDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("selectedId", -1));
		MoreSetDetailActivity list = (MoreSetDetailActivity) Dashcam.follow(detail);
		Dashcam.tap((ListView) list.findViewById(R.id.resolution_ratio_listview), 0);
		Dashcam.waitForToast("操作成功");
		assertEquals(Integer.valueOf(0), cam.setting(2005));
		// No reopening happens here: the pause and resume alone must turn the text from value 6
		// into value 0, the value now stored under setting 2005.
		controller.pause().resume();
		assertEquals(ParsStatusShowText.getBaoguangParsStatusShowText(0), ev.getText().toString());
	}
}
