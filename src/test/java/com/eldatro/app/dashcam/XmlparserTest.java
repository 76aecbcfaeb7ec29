/*
 * Feeds hand-built XML replies to Xmlparser and checks what it returns: a command and status, a
 * value, the map of settings, and album file lists. xml puts an XML declaration in front of a
 * body. file wraps one File entry with a fixed size of 1024 and the given name, path and time. The
 * tests cover both well-formed replies and the cases that give null or throw
 * NumberFormatException.
 */
package com.eldatro.app.dashcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.CloudVideoAlbumBean;
import com.eldatro.app.bean.WifiRespCmdAndStatus;
import com.eldatro.app.network.Xmlparser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How the dashcam's replies are read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneWithStorage.class)
public class XmlparserTest {

	private static InputStream xml(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static String file(String name, String fpath, String time) {
		return "<ALLFile><File><NAME>" + name + "</NAME><FPATH>" + fpath + "</FPATH><SIZE>1024</SIZE><TIMECODE>7</TIMECODE>"
				+ "<TIME>" + time + "</TIME><ATTR>32</ATTR></File></ALLFile>";
	}

	@Test
	public void statusAndValueReplies() throws Exception {
		WifiRespCmdAndStatus noStatus = Xmlparser.parserCmdAndStatus(xml("<Function><Cmd>3016</Cmd></Function>"));
		assertEquals(3016, noStatus.getCmd());
		assertEquals("a reply without a status counts as done", 0, noStatus.getStatus());
		// The newlines around the value are dropped, so it reads 12.
		assertEquals("12", Xmlparser.parserCmdStatusAndValue(xml("<Function><Cmd>2016</Cmd><Status>0</Status><Value>\n12\n</Value></Function>")).getValue());
		try {
			// The status is parsed as a number without trimming, so spaces around 0 throw
			// NumberFormatException.
			Xmlparser.parserCmdAndStatus(xml("<Function><Cmd>2001</Cmd><Status> 0 </Status></Function>"));
			fail("a status with spaces is no number");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void settingsListPairsEachStatusWithTheCmdBeforeIt() throws Exception {
		// Each Status goes to the latest Cmd before it: the Status before any Cmd lands under 0,
		// 2016 has no Status and is absent, and 1002 appears twice and keeps its last status, 5.
		Map<Integer, Integer> map = Xmlparser.parserCmdAndStatuslist(xml("<Function><Status>9</Status><Cmd>1002</Cmd><Status>3</Status>"
				+ "<Cmd>2016</Cmd><Cmd>2007</Cmd><Status>1</Status><Cmd>1002</Cmd><Status>5</Status></Function>"));
		// TreeMap sorts the keys so the expected string does not depend on the map's order.
		assertEquals("{0=9, 1002=5, 2007=1}", new java.util.TreeMap<Integer, Integer>(map).toString());
	}

	@Test
	public void fileListKeepsTheAlbumsFilesAndTheirUrls() throws Exception {
		// B.MOV and P.JPG exist in the local folders, so both must come back as downloaded.
		new File(AppApplication.videoFileFolder, "B.MOV").createNewFile();
		new File(AppApplication.photoFileFolder, "P.JPG").createNewFile();
		String list = "<LIST>" + file("A.MOV", "A:\\CARDV\\MOVIE\\A.MOV", "2026/03/01 08:00:00")
				+ file("B.MOV", "A:/CARDV/MOVIE/B.MOV", "2026/03/02 08:00:00")
				+ file("AV.MOV", "A:\\CARDV\\MOVIE\\AV.MOV", "2026/03/03 08:00:00")
				+ file("P.JPG", "A:\\CARDV\\PHOTO\\P.JPG", "2026/03/04 08:00:00")
				+ file("q.jpg", "A:\\CARDV\\PHOTO\\q.jpg", "2026/03/05 08:00:00") + "</LIST>";

		// With true, only A.MOV and B.MOV are kept; AV.MOV and the photos are left out.
		ArrayList<CloudVideoAlbumBean> videos = Xmlparser.parserFilelist(xml(list), true);
		assertEquals(2, videos.size());
		// Backslash and slash paths both become the same URL form, while getOriginalPath keeps the
		// path as sent.
		assertEquals("http://192.168.1.254/CARDV/MOVIE/A.MOV", videos.get(0).getFpath());
		assertEquals("A:\\CARDV\\MOVIE\\A.MOV", videos.get(0).getOriginalPath());
		assertEquals(1024, videos.get(0).getSzie());
		assertEquals(CloudVideoAlbumBean.DownLoadStatus.UNDOWNLOAD.ordinal(), videos.get(0).getDownloadStatus());
		assertEquals("http://192.168.1.254/CARDV/MOVIE/B.MOV", videos.get(1).getFpath());
		assertEquals(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal(), videos.get(1).getDownloadStatus());
		assertEquals(AppApplication.videoFileFolder + "/B.MOV", videos.get(1).getLocalPath());

		// With false, only P.JPG is kept; the lower-case q.jpg is dropped.
		ArrayList<CloudVideoAlbumBean> photos = Xmlparser.parserFilelist(xml(list), false);
		assertEquals(1, photos.size());
		assertEquals("P.JPG", photos.get(0).getName());
		assertEquals(CloudVideoAlbumBean.DownLoadStatus.DOWNLOADED.ordinal(), photos.get(0).getDownloadStatus());
		assertNull("photos get no local path", photos.get(0).getLocalPath());
	}

	@Test
	public void aFileListWithoutListOrWithABadSizeIsNoList() throws Exception {
		// A reply without LIST gives null, not an empty list.
		assertNull(Xmlparser.parserFilelist(xml("<Function><Cmd>3015</Cmd><Status>0</Status></Function>"), true));
		try {
			// Putting 1 KB in place of 1024 in the size makes the whole parse throw
			// NumberFormatException.
			Xmlparser.parserFilelist(xml("<LIST>" + file("A.MOV", "A:\\A.MOV", "t").replace("1024", "1 KB") + "</LIST>"), true);
			fail("a size that is no number spoils the list");
		} catch (NumberFormatException expected) {
		}
	}
}
