/*
 * Tests the dashcam file screen, which the cloud_video_album extra switches between videos (true)
 * and photos (false). It runs against a fresh DashcamServer whose card holds 3 videos and 2
 * photos. Helpers open the screen and wait for the row count, lay out a row to reach its download
 * icon, and tap a row and take the intent it starts. The tests cover recording stopping and
 * resuming around the screen, a byte-for-byte video download, local playback versus streaming,
 * photo thumbnails, multi-delete and the reserved-space check.
 */
package com.eldatro.app.dashcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.CloudAlbumVideoActivity;
import com.eldatro.app.activity.CloudAlbumViewPagerActivity;
import com.eldatro.app.activity.CloudVideoPlayActivity;
import com.eldatro.app.activity.LocalVideoPlayActivity;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CloudVideoAlbumBean;
import com.eldatro.app.service.ThumbnailService;
import com.eldatro.app.utils.PreferenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamServer;

/** The dashcam's files: list, download, delete, open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class CloudAlbumVideoTest {

	private static CloudAlbumVideoActivity open(boolean videos, final int rows) {
		final CloudAlbumVideoActivity screen = Dashcam.start(CloudAlbumVideoActivity.class,
				new Intent().putExtra("cloud_video_album", videos));
		// The list loads asynchronously, so the screen is returned only once the adapter holds the
		// expected number of rows.
		Dashcam.waitFor(() -> list(screen).getAdapter().getCount() == rows);
		return screen;
	}

	static ListView list(CloudAlbumVideoActivity screen) {
		return (ListView) screen.findViewById(R.id.cloud_album_video_listview);
	}

	static CloudVideoAlbumBean row(CloudAlbumVideoActivity screen, int position) {
		return (CloudVideoAlbumBean) list(screen).getAdapter().getItem(position);
	}

	private static View rowView(CloudAlbumVideoActivity screen, int position) {
		return Dashcam.row(list(screen), position);
	}

	private static Intent tap(CloudAlbumVideoActivity screen, int position) {
		Dashcam.tap(list(screen), position);
		return Shadows.shadowOf(screen).getNextStartedActivity();
	}

	private static void download(final CloudAlbumVideoActivity screen, final int position) {
		rowView(screen, position).findViewById(R.id.cloud_album_video_item_download_icon).performClick();
		// Waits on the bean's status, compared by ordinal because the bean keeps it as an int.
		Dashcam.waitFor(() -> row(screen, position).getDownloadStatus() == CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal());
	}

	@Test
	public void videosDownloadAndOpen() throws Exception {
		DashcamServer cam = Dashcam.fresh();
		// Recording is turned on before the screen opens, so the test can see the screen stop it.
		cam.setRecording(true, 20);
		CloudAlbumVideoActivity screen = open(true, 3);
		assertFalse("recording stops while the files are shown", cam.isRecording());
		assertEquals("newest first", "2026_0302_174000_003.MOV", row(screen, 0).getName());

		download(screen, 1);
		String name = row(screen, 1).getName();
		// The download lands in the app's video folder under the dashcam's file name.
		File saved = new File(AppApplication.videoFileFolder, name);
		assertArrayEquals(cam.file(name).content, Files.readAllBytes(saved.toPath()));
		assertEquals(screen.getString(R.string.downloaded),
				((TextView) rowView(screen, 1).findViewById(R.id.cloud_album_video_item_status)).getText().toString());

		// Row 1 was downloaded, so it opens the local player on the saved path. Row 0 was not, so
		// it is streamed from the dashcam's URL.
		Intent local = tap(screen, 1);
		assertEquals(LocalVideoPlayActivity.class.getName(), local.getComponent().getClassName());
		assertEquals(saved.getPath(), local.getStringExtra("path"));
		Intent stream = tap(screen, 0);
		assertEquals(CloudVideoPlayActivity.class.getName(), stream.getComponent().getClassName());
		assertEquals("http://192.168.1.254/CARDV/MOVIE/2026_0302_174000_003.MOV", stream.getStringExtra("path"));

		// The back view finishes the screen, and leaving it turns recording back on.
		screen.findViewById(R.id.cloud_album_video_pre).performClick();
		Dashcam.waitFinished(screen);
		assertTrue("recording resumes on leaving", cam.isRecording());
	}

	@Test
	public void photosDownloadWithThumbnailAndOpenInThePager() throws Exception {
		Dashcam.fresh();
		// Creates the thumbnail service so that a downloaded photo gets its thumbnail file
		// written.
		Robolectric.buildService(ThumbnailService.class).create();
		final CloudAlbumVideoActivity screen = open(false, 2);
		download(screen, 0);
		final File thumbnail = new File(AppApplication.photoThumbnailFileFolder, row(screen, 0).getName());
		// Waits for a non-empty thumbnail, because it is written after the download completes.
		Dashcam.waitFor(() -> thumbnail.length() > 0);

		// Tapping photo 1 opens the pager over both photos, positioned at index 1.
		Intent pager = tap(screen, 1);
		assertEquals(CloudAlbumViewPagerActivity.class.getName(), pager.getComponent().getClassName());
		CloudAlbumViewPagerActivity photos = (CloudAlbumViewPagerActivity) Dashcam.follow(pager);
		ViewPager viewPager = (ViewPager) photos.findViewById(R.id.view_pager);
		assertEquals(2, viewPager.getAdapter().getCount());
		assertEquals(1, viewPager.getCurrentItem());
	}

	@Test
	public void selectedFilesAreDeletedOnTheDashcam() {
		DashcamServer cam = Dashcam.fresh();
		CloudAlbumVideoActivity screen = open(true, 3);
		// The choice view enters selection mode; delete with nothing selected only shows a toast.
		screen.findViewById(R.id.cloud_album_video_choice).performClick();
		screen.findViewById(R.id.cloud_album_video_delete).performClick();
		assertEquals(screen.getString(R.string.select_item_delete), ShadowToast.getTextOfLatestToast());

		String name = row(screen, 0).getName();
		// In selection mode a tap selects row 0 instead of opening it.
		Dashcam.tap(list(screen), 0);
		screen.findViewById(R.id.cloud_album_video_delete).performClick();
		Dashcam.clickInDialog(R.id.note_confirm);
		Dashcam.waitFor(() -> list(screen).getAdapter().getCount() == 2);
		assertNull(cam.file(name));
		// Five files on the card minus the one deleted leaves 4.
		assertEquals(4, cam.files().size());
	}

	@Test
	public void noDownloadIntoThePhonesReservedSpace() {
		Dashcam.fresh();
		PreferenceUtil prefs = PreferenceUtil.getInstance(AppApplication.getInstance());
		// The old reserve is restored in finally, so later tests see it even if an assertion
		// fails.
		float reserved = prefs.getReservedSpace();
		// A reserve large enough that the free-space check fails, so the download must be refused
		// with a toast.
		prefs.setReservedSpace(9 * 1024f);
		try {
			CloudAlbumVideoActivity screen = open(true, 3);
			rowView(screen, 0).findViewById(R.id.cloud_album_video_item_download_icon).performClick();
			assertEquals("空间不足，无法下载", ShadowToast.getTextOfLatestToast());
			// A refused download leaves the row's status at not downloaded.
			assertEquals(CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal(), row(screen, 0).getDownloadStatus());
		} finally {
			prefs.setReservedSpace(reserved);
		}
	}
}
