package com.eldatro.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.GridItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * <p>
 * 功能：扫描本地视频&图像
 */

public class LocalVideoAndPhotoScanner {

	private ScanCompleteCallBack callBack;
	private Context mContext;

	private ArrayList<GridItem> listData;
	/**
	 * Static, so section numbers keep growing across instances and scans in one process and are
	 * never reset.
	 */
	private static int section = 1;
	private Map<String, Integer> sectionMap;

	private int scannerType;
	public static final int VIDEO_SCANNER = 0;
	public static final int PHOTO_SCANNER = 1;

	/**
	 * Bound to the thread that builds the scanner, so scanComplete runs there rather than on the
	 * scan thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// setCallBack must be called before the scan finishes.
			callBack.scanComplete((ArrayList<GridItem>) msg.obj);
		}
	};

	public LocalVideoAndPhotoScanner(Context context, int scannerType) {
		this.mContext = context;
		listData = new ArrayList<GridItem>();
		sectionMap = new HashMap<String, Integer>();
		this.scannerType = scannerType;
	}

	public void setCallBack(ScanCompleteCallBack callback) {
		this.callBack = callback;
	}

	/**
	 * 
	 * Visits the thumbnail folder and generates a grid item for each video
	 * or photo, grouped into sections by date.
	 */
	public void scanImages() {
		// Scanning runs off the calling thread; the result comes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each scan builds its own list, so a list already handed out is never changed.
				ArrayList<GridItem> listData = new ArrayList<GridItem>();
				String path;
				String thumbnailPath;
				// Change the file location according to different file type
				if (scannerType == VIDEO_SCANNER) {
					path = AppApplication.videoFileFolder;
					thumbnailPath = AppApplication.videoThumbnailFileFolder;
				} else {
					path = AppApplication.photoFileFolder;
					thumbnailPath = AppApplication.photoThumbnailFileFolder;
				}
				// thumbnail folder
				File file = new File(thumbnailPath);
				// get all the files in the thumbnail folder
				File[] thumnailSubFile = file.listFiles();
				if (thumnailSubFile != null && thumnailSubFile.length >= 0) {
					for (File f : thumnailSubFile) {
						GridItem mGridItem = new GridItem();
						// use the thumbnail name as the video&photo name
						mGridItem.setPath(path + "/" + f.getName());
						// use the last modified time as the creation time
						mGridItem.setTime(paserTimeToYM(f.lastModified()));
						// save the absolute path of the thumbnail
						mGridItem.setLocalThumbnailPath(f.getAbsolutePath());
						listData.add(mGridItem);
					}
				}
				//Sort video and photo by time
				Collections.sort(listData);

				// generate the note of video and photo
				ListIterator<GridItem> it = listData.listIterator();
				while (it.hasNext()) {
					GridItem mGridItem = it.next();
					// get the sub file's date
					String ym = mGridItem.getTime();
					// confirm whether there is same date in sectionMap
					if (!sectionMap.containsKey(ym)) {
						mGridItem.setSection(section);
						sectionMap.put(ym, section);
						section++;
					} else {
						mGridItem.setSection(sectionMap.get(ym));
					}
				}
				Message msg = mHandler.obtainMessage();
				// The callback gets the list built by this scan.
				msg.obj = listData;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	public static String paserTimeToYM(long time) {
		// Replaces the JVM-wide default time zone on every call, which affects all later date
		// formatting in the process.
		System.setProperty("user.timezone", "Asia/Shanghai");
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		TimeZone.setDefault(tz);
		// Day precision despite the method name: year, month and day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date(time));
	}

	/**
	 * 
	 * <p>
	 * 功能：扫描完成回调
	 */
	public interface ScanCompleteCallBack {
		public void scanComplete(ArrayList<GridItem> listData);
	}
}
