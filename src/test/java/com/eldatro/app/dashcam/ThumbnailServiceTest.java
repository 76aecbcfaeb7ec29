package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.service.ThumbnailService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.DashcamServer;

/** Thumbnails of downloads that have none yet, made when the service starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailServiceTest {

	@Test
	public void downloadsWithoutThumbnailGetOne() throws Exception {
		DashcamServer cam = Dashcam.fresh();
		// File 3 on the fresh card is the JPEG whose content bytes are written as the download.
		DashcamServer.CardFile jpeg = cam.files().get(3);
		FileOutputStream out = new FileOutputStream(new File(AppApplication.photoFileFolder, jpeg.name));
		out.write(jpeg.content);
		out.close();
		String video = AppApplication.videoFileFolder + "/" + cam.files().get(0).name;
		new File(video).createNewFile();
		// The video file is empty; the shadow retriever supplies a 320 by 240 frame and a 65000 ms
		// duration for its path.
		ShadowMediaMetadataRetriever.addFrame(video, 1, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");

		// create alone starts the service; the thumbnails are made after it returns, hence the
		// wait.
		Robolectric.buildService(ThumbnailService.class).create();
		final File photoThumbnail = new File(AppApplication.photoThumbnailFileFolder, jpeg.name);
		final File videoThumbnail = new File(AppApplication.videoThumbnailFileFolder, cam.files().get(0).name);
		Dashcam.waitFor(() -> photoThumbnail.length() > 0 && videoThumbnail.length() > 0);
		float density = AppApplication.getInstance().getResources().getDisplayMetrics().density;
		Bitmap made = BitmapFactory.decodeFile(videoThumbnail.getPath());
		// The thumbnail is expected at 80 by 100 density-independent pixels, truncated to whole
		// pixels after scaling by the density.
		assertEquals((int) (80 * density), made.getWidth());
		assertEquals((int) (100 * density), made.getHeight());
	}
}
