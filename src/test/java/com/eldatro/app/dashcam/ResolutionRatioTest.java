package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.eldatro.app.R;
import com.eldatro.app.activity.ResolutionRatioActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamServer;
import standin.Reply;
import standin.Request;
import standin.Service;
import standin.StandIns;

/** The video size and loop length lists, and a change the camera has no room for. */
@RunWith(RobolectricTestRunner.class)
public class ResolutionRatioTest {

	private static ListView choose(int which, int selected, int row) {
		ResolutionRatioActivity screen = Dashcam.start(ResolutionRatioActivity.class,
				new Intent().putExtra("which", which).putExtra("selectedId", selected));
		ListView list = (ListView) screen.findViewById(R.id.resolution_ratio_listview);
		Dashcam.tap(list, row);
		return list;
	}

	private static int tick(ListView list, int row) {
		return Dashcam.row(list, row).findViewById(R.id.resolution_ration_selected_icon).getVisibility();
	}

	@Test
	public void videoSizeAndLoopLength() {
		final DashcamServer cam = Dashcam.fresh();
		ListView list = choose(2, 0, 1);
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
		final DashcamServer cam = Dashcam.fresh();
		StandIns.register(DashcamServer.HOST, new Service() {
			@Override
			public Reply handle(Request request) throws Exception {
				if ("2009".equals(request.param("cmd"))) {
					return Reply.bytes("text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
							+ "<Function><Cmd>2009</Cmd><Status>0</Status><Value>0</Value></Function>").getBytes(StandardCharsets.UTF_8));
				}
				return cam.handle(request);
			}
		});
		ListView list = choose(2, 0, 2);
		Dashcam.waitForToast("操作失败");
		assertEquals(Integer.valueOf(0), cam.setting(2002));
		assertEquals(View.VISIBLE, tick(list, 0));
		assertEquals(View.GONE, tick(list, 2));
	}
}
