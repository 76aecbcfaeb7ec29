package com.eldatro.app.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of the phone's external storage and their display text.
 */
public class StoreSize {

	/**
	 * Bytes as "B", "KB", "MB" or "GB" text: whole numbers when isInteger, else one decimal
	 * (e.g. 1536 → "1.5KB").
	 */
	public static String formatFileSize(long size, boolean isInteger) {
		DecimalFormat df = isInteger ? new DecimalFormat("#0") : new DecimalFormat("#0.#");
		if (size < 1024) {
			return df.format(size) + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		} else {
			return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
		}
	}

	/**
	 * 外部存储总空间（字节），未挂载时为0
	 */
	public static long getTotalSDCardSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * 外部存储可用空间（字节），未挂载时为0
	 */
	public static long getAvailableSDCardSize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
