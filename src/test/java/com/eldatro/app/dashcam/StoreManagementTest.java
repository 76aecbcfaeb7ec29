/*
 * Checks the phone storage screen using the mounted storage from PhoneWithStorage. Settings and a
 * reserved space are put in the preferences, and two photos and one video are placed as downloads.
 * The screen's totals, and its counts of how many more photos and clips fit, are compared with
 * values worked out from the same numbers. The test then raises the reserved space through the
 * text field and deletes all photos, checking the files, the thumbnails and the counts.
 */
package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.StoreManagementActivity;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.utils.PreferenceUtil;
import com.eldatro.app.utils.StoreSize;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Phone storage for the dashcam files: sizes, reserved space, what still fits, deleting all photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class StoreManagementTest {

	private static String text(StoreManagementActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void storageReservedSpaceAndDeletingAllPhotos() throws Exception {
		Dashcam.fresh();
		Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
		settings.put(1002, 3);   // 5 MB photos
		settings.put(2002, 1);   // 800 KB/s
		settings.put(2003, 2);   // 3 min clips
		PreferenceUtil.getInstance(AppApplication.getInstance()).setCmdsAndStatus(settings);
		PreferenceUtil.getInstance(AppApplication.getInstance()).setReservedSpace(300);
		File photo = LocalAlbumTest.downloaded(AppApplication.photoFileFolder, AppApplication.photoThumbnailFileFolder, "A.JPG", "2026-03-01");
		LocalAlbumTest.downloaded(AppApplication.photoFileFolder, AppApplication.photoThumbnailFileFolder, "B.JPG", "2026-03-01");
		LocalAlbumTest.downloaded(AppApplication.videoFileFolder, AppApplication.videoThumbnailFileFolder, "C.MOV", "2026-03-01");

		StoreManagementActivity screen = Dashcam.start(StoreManagementActivity.class, null);
		// Free bytes are the free block count times 4096: 2097152 blocks give 8 GiB.
		long free = (long) PhoneWithStorage.FREE_BLOCKS * 4096;
		assertEquals(StoreSize.formatFileSize((long) PhoneWithStorage.BLOCKS * 4096, false), text(screen, R.id.store_management_total_size));
		assertEquals(String.format(screen.getString(R.string.rest_space_size), StoreSize.formatFileSize(free, false)),
				text(screen, R.id.store_management_rest_space));
		// Room is the free space less the 300 MB reserve: 8192 MB minus 300 MB leaves 7892 MB,
		// which fits 1578 photos of 5 MB.
		float room = free - 300f * 1024 * 1024;
		assertEquals(String.format(screen.getString(R.string.pic_count_and_total), 2, (int) (room / (5 * 1024 * 1024))),
				text(screen, R.id.store_management_pic_count));
		// A clip takes 800 KB for each of 180 seconds, 144000 KB; 7892 MB holds 56 of them.
		assertEquals(String.format(screen.getString(R.string.video_count_and_total), 1, (int) (room / (1024 * 800 * 180))),
				text(screen, R.id.store_management_video_count));

		((EditText) screen.findViewById(R.id.reserved_Space)).setText("1024");
		// Setting the text alone must store 1024 in the preferences, with no separate save step.
		assertEquals(1024f, PreferenceUtil.getInstance(AppApplication.getInstance()).getReservedSpace(), 0f);
		// With 1024 MB reserved, 7168 MB remain, room for 1433 photos of 5 MB.
		room = free - 1024f * 1024 * 1024;
		assertEquals(String.format(screen.getString(R.string.pic_count_and_total), 2, (int) (room / (5 * 1024 * 1024))),
				text(screen, R.id.store_management_pic_count));

		screen.findViewById(R.id.store_management_pic_delete_bt).performClick();
		Dashcam.clickInDialog(R.id.note_confirm);
		Dashcam.waitFor(() -> !photo.exists());
		// The count must reach 0 photos, while the number that still fits stays at 1433.
		Dashcam.waitFor(() -> text(screen, R.id.store_management_pic_count)
				.equals(String.format(screen.getString(R.string.pic_count_and_total), 0, (int) ((free - 1024f * 1024 * 1024) / (5 * 1024 * 1024)))));
		assertFalse(new File(AppApplication.photoThumbnailFileFolder, "A.JPG").exists());
		assertTrue("videos stay", new File(AppApplication.videoFileFolder, "C.MOV").exists());
		// Puts the reserve back to the 300 set at the start.
		PreferenceUtil.getInstance(AppApplication.getInstance()).setReservedSpace(300);
	}
}
