package com.eldatro.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

public class PhoneUtil {

	/**
	 * 获取手机IMEI。Without READ_PHONE_STATE (or on systems that no longer give it out)
	 * getDeviceId throws SecurityException or returns null; ANDROID_ID is used instead.
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * 判断是否安装了指定包名的应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packageInfos) {
			if (info.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
