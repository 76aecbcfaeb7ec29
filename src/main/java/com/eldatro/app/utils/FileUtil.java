/*
 * Copies files, formats a file's modification time and builds media folders on external storage.
 * Each String overload wraps its path in a File and calls the File version. Each create...Folder
 * method asks getSDCardPath for the storage root and returns an empty string when there is none.
 * Otherwise it makes root/package name/folder name if absent and returns that path. The class
 * keeps no state.
 */
package com.eldatro.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class FileUtil {

	private static final String PHOTO_THUMBNAIL_FOLDER_NAME = "PhotoThumbnail";
	private static final String VIDEO_THUMBNAIL_FOLDER_NAME = "VideoThumbnail";
	private static final String VIDEO_FOLDER_NAME = "Video";
	private static final String PHOTO_FOLDER_NAME = "Photo";
	private static final String SCREEN_NAIL = "ScreenNail";
	public static final String SCREEN_NAIL_PIC_NAME = "ScreenNail.jpg";

	public static boolean copyFile(String srcFileName, String destFileName,
			boolean overlay) {
		File srcFile = new File(srcFileName);
		File destFile = new File(destFileName);
		return copyFile(srcFile, destFile, overlay);
	}

	/**
	 * Returns false without touching anything when the source is missing or is a directory, or
	 * when the target exists and overlay is false. A missing parent directory of the target is
	 * created first, and failing to create it also returns false.
	 */
	public static boolean copyFile(File srcFile, File destFile, boolean overlay) {
		if (!srcFile.exists() || !srcFile.isFile()) {
			return false;
		}
		if (destFile.exists()) {
			if (overlay) {
				// With overlay the existing target is removed first; FileOutputStream below would
				// also truncate any file left in place.
				destFile.delete();
			} else {
				return false;
			}
		} else {
			if (!destFile.getParentFile().exists()) {
				if (!destFile.getParentFile().mkdirs()) {
					return false;
				}
			}
		}
		int byteread = 0; // 读取的字节数
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			// read returns the number of bytes it actually filled, and only that many are written.
			// A 2500-byte file takes reads of 1024, 1024 and 452, then -1 ends the loop.
			while ((byteread = in.read(buffer)) != -1) {
				out.write(buffer, 0, byteread);
			}
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// This runs on every return path; an exception while closing is only printed and
			// leaves the returned value unchanged.
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getFileModifyTime(String path) {
		File file = new File(path);
		return getFileModifyTime(file);
	}

	public static String getFileModifyTime(File file) {
		Calendar cal = Calendar.getInstance();
		long time = file.lastModified();
		cal.setTimeInMillis(time);
		// The output follows the default locale and time zone. A missing file reports lastModified
		// 0, so the epoch is formatted instead of an error being raised.
		return cal.getTime().toLocaleString();
	}

	/**
	 * Returns the external storage root only when it is mounted and writable, and otherwise an
	 * empty string, which every create...Folder caller checks for before building a path.
	 */
	private static String getSDCardPath() {
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File sdDir = null;
		String stornPath = null;

		if (exist) {
			boolean bWritable = Environment.getExternalStorageDirectory()
					.canWrite();
			if (bWritable) {
				sdDir = Environment.getExternalStorageDirectory();
				stornPath = sdDir.getPath();
			}
		}
		if (stornPath == null) {
			stornPath = "";
		}
		return stornPath;

	}

	/**
	 * 
	 * @Title: createVideoFileFolder
	 * @Description: creat the file folder used to store video
	 * @param context
	 * @return get the file folder path
	 */
	public static String createVideoFileFolder(Context context) {
		String sdCardPath = getSDCardPath();
		if (sdCardPath.equals("")) {
			return "";
		} else {
			File fileFolder = new File(sdCardPath + "/"
					+ context.getPackageName() + "/" + VIDEO_FOLDER_NAME);
			if (!fileFolder.exists()) {
				// mkdirs also creates missing parents; its result is not used, so the path is
				// returned whether or not creation succeeded.
				fileFolder.mkdirs();
			}
			return fileFolder.getPath();
		}
	}

	/**
	 * 
	 * @Title: createPhotoFileFolder
	 * @Description: creat the file folder used to store photo
	 * @param context
	 * @return get the file folder path
	 */
	public static String createPhotoFileFolder(Context context) {
		// Same steps as the video folder, using the Photo folder name.
		String sdCardPath = getSDCardPath();
		if (sdCardPath.equals("")) {
			return "";
		} else {
			File fileFolder = new File(sdCardPath + "/"
					+ context.getPackageName() + "/" + PHOTO_FOLDER_NAME);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			return fileFolder.getPath();
		}
	}

	/**
	 * 
	 * @Title: createVideoThumbnailFileFolder
	 * @Description: creat the file folder used to store video thumbnail
	 * @param context
	 * @return video thumbnail file path
	 */
	public static String createVideoThumbnailFileFolder(Context context) {
		String sdCardPath = getSDCardPath();
		if (sdCardPath.equals("")) {
			return "";
		} else {
			File fileFolder = new File(sdCardPath + "/"
					+ context.getPackageName() + "/"
					+ VIDEO_THUMBNAIL_FOLDER_NAME);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			return fileFolder.getPath();
		}
	}

	/**
	 * 
	 * @Title: createPhotoThumbnailFileFolder
	 * @Description: creat the file folder used to store photo thumbnail
	 * @param context
	 * @return photo thumbnail file path
	 */
	public static String createPhotoThumbnailFileFolder(Context context) {
		String sdCardPath = getSDCardPath();
		if (sdCardPath.equals("")) {
			return "";
		} else {
			File fileFolder = new File(sdCardPath + "/"
					+ context.getPackageName() + "/"
					+ PHOTO_THUMBNAIL_FOLDER_NAME);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			return fileFolder.getPath();
		}
	}

	/**
	 * 
	 * @Title: createScreennailFileFolder
	 * @Description: Create the file folder used to store ScreenNail picture
	 * @param context
	 * @return ScreenNail file path
	 */
	public static String createScreennailFileFolder(Context context) {
		String sdCardPath = getSDCardPath();
		if (sdCardPath.equals("")) {
			return "";
		} else {
			File fileFolder = new File(sdCardPath + "/"
					+ context.getPackageName() + "/" + SCREEN_NAIL);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			return fileFolder.getPath();
		}
	}
}
