/*
 * Static helpers that read the running app's version code and name through PackageManager, and the
 * device's hardware name and SDK level from Build; nothing is cached, so each call queries again.
 */
package com.eldatro.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class APKUtil {

	/**
	 * 当前应用的版本号，取不到时为0
	 */
	public static int getAppVersionCode(Context context) {
		try {
			// Flags 0 asks for only the basic package info, which already carries the version
			// fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 当前应用的版本名称，取不到时为""
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 硬件版本（Build.HARDWARE）
	 */
	public static String getHardWareVersion() {
		return Build.HARDWARE;
	}

	/**
	 * 系统版本（SDK_INT）
	 */
	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}
}
