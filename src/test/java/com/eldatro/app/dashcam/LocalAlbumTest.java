/*
 * Tests the phone-side albums of downloaded photos and videos by writing small files and their
 * thumbnails into the app's folders before a screen opens. Grouping by day follows each
 * thumbnail's modification time, which downloaded sets to noon of a given date in a fixed zone.
 * The grid's adapter mixes header positions with item positions, and items collects the positions
 * whose item is not null, so taps use real grid positions. The tests cover date headers newest
 * first, opening the photo pager and the players, and deleting a selection along with its
 * thumbnails.
 */
package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eldatro.app.R;
import com.eldatro.app.activity.LocalAlbumActivity;
import com.eldatro.app.activity.LocalAlbumViewPagerActivity;
import com.eldatro.app.activity.LocalVideoActivity;
import com.eldatro.app.activity.LocalVideoPlayActivity;
import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.GridItem;
import com.eldatro.app.stickyheadergridview.StickyGridHeadersGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The phone's albums of downloaded photos and videos: date headers, open, select and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class LocalAlbumTest {

	/** A downloaded file and its thumbnail, the thumbnail dated at the given day. */
	static File downloaded(String folder, String thumbnails, String name, String day) throws Exception {
		File media = new File(folder, name);
		write(media);
		File thumbnail = new File(thumbnails, name);
		write(thumbnail);
		// Parsed in a fixed zone, so the stored time does not depend on the JVM's default zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		// Only the thumbnail is dated; the media file keeps the time it was written.
		thumbnail.setLastModified(format.parse(day + " 12:00").getTime());
		return media;
	}

	private static void write(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes are enough, because only the files' presence and paths are checked.
		out.write(new byte[] {1, 2, 3});
		out.close();
	}

	private static StickyGridHeadersGridView grid(LocalAlbumActivity screen) {
		return (StickyGridHeadersGridView) screen.findViewById(R.id.local_album_video_gridview);
	}

	/** Grid positions of the items, in data order. */
	private static List<Integer> items(LocalAlbumActivity screen) {
		return items(grid(screen));
	}

	private static List<Integer> items(StickyGridHeadersGridView grid) {
		ListAdapter adapter = grid.getAdapter();
		List<Integer> items = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Positions whose item is null are left out, so 3 photos on 2 days give 3 entries
			// however many header cells the grid adds.
			if (adapter.getItem(i) != null) {
				items.add(i);
			}
		}
		return items;
	}

	private static LocalAlbumActivity open(int titleId, final int count) {
		Intent intent = new Intent().putExtra("titleText", AppApplication.getInstance().getString(titleId));
		final LocalAlbumActivity screen = Dashcam.start(LocalAlbumActivity.class, intent);
		// Files are scanned asynchronously, so the wait is for the expected item count.
		Dashcam.waitFor(() -> items(screen).size() == count);
		return screen;
	}

	@Test
	public void photosUnderTheirDatesOpenAndAreDeleted() throws Exception {
		String photos = AppApplication.photoFileFolder;
		String thumbs = AppApplication.photoThumbnailFileFolder;
		downloaded(photos, thumbs, "A.JPG", "2026-03-01");
		downloaded(photos, thumbs, "B.JPG", "2026-03-01");
		File newest = downloaded(photos, thumbs, "C.JPG", "2026-03-05");
		LocalAlbumActivity screen = open(R.string.local_album, 3);

		StickyGridHeadersGridView grid = grid(screen);
		List<String> headers = new ArrayList<String>();
		// Lays out each position and keeps the header text only where it is shown, giving the
		// headers in display order, newest day first.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView header = (TextView) Dashcam.row(grid, i).findViewById(R.id.local_grid_header_time);
			if (header != null && header.isShown()) {
				headers.add(header.getText().toString());
			}
		}
		assertEquals("[2026年03月05日, 2026年03月01日]", headers.toString());

		// The first item is C, the newest photo, because its day heads the grid.
		int first = items(screen).get(0);
		Dashcam.tap(grid, first);
		Intent pager = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(LocalAlbumViewPagerActivity.class.getName(), pager.getComponent().getClassName());
		// The pager receives the whole list as the data extra, with the tapped photo first.
		assertEquals(newest.getPath(), ((GridItem) ((ArrayList<?>) pager.getSerializableExtra("data")).get(0)).getPath());
		LocalAlbumViewPagerActivity viewer = (LocalAlbumViewPagerActivity) Dashcam.follow(pager);
		assertEquals(3, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());

		// A long click through the grid's listener enters selection mode with that item checked;
		// delete and confirm then remove it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, Dashcam.row(grid, first), first, 0);
		screen.findViewById(R.id.local_album_video_delete).performClick();
		Dashcam.clickInDialog(R.id.note_confirm);
		Dashcam.waitFor(() -> items(screen).size() == 2);
		assertFalse(newest.exists());
		// The thumbnail goes with the photo, while the other photos stay.
		assertFalse(new File(thumbs, "C.JPG").exists());
		assertTrue(new File(photos, "A.JPG").exists());
	}

	@Test
	public void aVideoOpensInThePlayer() throws Exception {
		File video = downloaded(AppApplication.videoFileFolder, AppApplication.videoThumbnailFileFolder,
				"2026_0301_081500_001.MOV", "2026-03-01");
		// The local_video title makes the album read the video folders.
		LocalAlbumActivity screen = open(R.string.local_video, 1);
		Dashcam.tap(grid(screen), items(screen).get(0));
		Intent player = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(LocalVideoPlayActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video.getPath(), player.getStringExtra("path"));
	}

	@Test
	public void theVideoGridOpensVideosOutsideAndDeletesThem() throws Exception {
		File video = downloaded(AppApplication.videoFileFolder, AppApplication.videoThumbnailFileFolder,
				"2026_0301_081500_001.MOV", "2026-03-01");
		downloaded(AppApplication.videoFileFolder, AppApplication.videoThumbnailFileFolder, "2026_0301_091500_002.MOV",
				"2026-03-01");
		final LocalVideoActivity screen = Dashcam.start(LocalVideoActivity.class, new Intent());
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) screen.findViewById(R.id.local_album_video_gridview);
		Dashcam.waitFor(() -> items(grid).size() == 2);
		int at = items(grid).get(0);
		int other = items(grid).get(1);
		// The two videos share a day, so at and other are swapped if needed to make at the
		// position of the first video.
		if (!video.getPath().equals(((GridItem) grid.getAdapter().getItem(at)).getPath())) {
			at = other;
			other = items(grid).get(0);
		}
		Dashcam.tap(grid, at);
		Intent viewer = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("video/*", viewer.getType());
		assertEquals(video.getPath(), viewer.getData().getPath());

		screen.findViewById(R.id.local_album_video_choice).performClick();
		// Select-all checks both videos and tapping other unchecks it, so only the first video is
		// deleted.
		screen.findViewById(R.id.local_album_video_all_choice).performClick();
		Dashcam.tap(grid, other);
		screen.findViewById(R.id.local_album_video_delete).performClick();
		Dashcam.clickInDialog(R.id.note_confirm);
		Dashcam.waitFor(() -> !video.exists() && items(grid).size() == 1);
		// the other video can be picked next
		int left = items(grid).get(0);
		Dashcam.tap(grid, left);
		assertTrue(((GridItem) grid.getAdapter().getItem(left)).isCheck());
	}
}
