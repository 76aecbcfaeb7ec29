package com.eldatro.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtils {

	/**
	 * Decodes folder/fileName; null when the file does not exist or is not an image.
	 */
	public static Bitmap getBitmap(String folder, String fileName) throws IOException {
		File file = new File(folder, fileName);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
