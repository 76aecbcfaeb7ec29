/*
 * Holds a set of string and boolean values, each under a fixed key constant, in the app's default
 * SharedPreferences. PreferenceUtil uses the same file, so keys here must not clash with its keys.
 * getInstance must be called first: it opens the shared settings once, and every getter and setter
 * reads that static field. Each setter commits its single key right away, and getters fall back to
 * an empty string or false.
 */
package com.eldatro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SiginPreferenceUtil {
	/**
	 * These key strings are what is stored on disk, so renaming one makes earlier saved values
	 * unreachable.
	 */
	public static final String SIGIN_STATUS = "SiginStatus";
	public static final String CUSTOMER_INFO = "CustomerInfo";
	public static final String CUSTOMER_CAR_INFO = "CustomerCarInfo";
	public static final String CAR_BASIC_INFO = "CarVehicleBasicInfo";
	public static final String CAR_STATUS_INFO = "CarVehicleStatusInfo";
	public static final String CONTROL_CAR_STATUS = "ControlCarStatus";
	public static final String CAR_CONTROL_SMS_CODE = "CarControlSMSCode";
	public static final String DEVICE_NUM = "DeviceNumber";
	private static volatile SiginPreferenceUtil utils = null;
	private static Context context;	
	private static SharedPreferences settings = null;
	/**
	 * Double-checked locking on the volatile field creates a single instance. The context passed
	 * on the first call opens the preferences, and contexts passed later are ignored.
	 */
	public static SiginPreferenceUtil getInstance(Context context_) {
		if (null == utils) {
		  context = context_;
		  synchronized (SiginPreferenceUtil.class){
		    if (null == utils) {
		      if (null == settings) {
		        settings = PreferenceManager.getDefaultSharedPreferences(context);
		      }
		      utils = new SiginPreferenceUtil();
		    }
		  }
		}
		return utils;
	}
	
	// 获取签到状态
	public boolean getSiginStatus() {
		// Returns false both when the value was never set and when it was set to false.
		return settings.getBoolean(SiginPreferenceUtil.SIGIN_STATUS, false);
	}

	// 设置签到状态
	public void setSiginStatus(boolean status) {		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SiginPreferenceUtil.SIGIN_STATUS, status);
		editor.commit();
	}

	// 获取用户信息
	public String getCustomerInfo() {
		// An empty result means the value was either never saved or saved as empty. Passing null
		// to the setter removes the key, so this then returns the empty default.
		return settings.getString(SiginPreferenceUtil.CUSTOMER_INFO, "");
	}

	// 设置用户信息
	public void setCustomerInfo(String info) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SiginPreferenceUtil.CUSTOMER_INFO, info);
		editor.commit();
	}
	
	
	// 获取用户车辆信息
	public String getCustomerCarInfo() {
		return settings.getString(SiginPreferenceUtil.CUSTOMER_CAR_INFO, "");
	}

	// 设置用户车辆信息
	public void setCustomerCarInfo(String info) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SiginPreferenceUtil.CUSTOMER_CAR_INFO, info);
		editor.commit();
	}
	
	// 获取车辆基本信息
	public String getVehicleBasicInfo() {
		return settings.getString(SiginPreferenceUtil.CAR_BASIC_INFO, "");
	}

	// 设置车辆基本信息
	public void setVehicleBasicInfo(String info) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SiginPreferenceUtil.CAR_BASIC_INFO, info);
		editor.commit();
	}
	

	
	// 获取车辆状态信息
	public String getVehicleStatusInfo() {
		return settings.getString(SiginPreferenceUtil.CAR_STATUS_INFO, "");
	}

	// 设置车辆状态信息
	public void setVehicleStatusInfo(String info) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SiginPreferenceUtil.CAR_STATUS_INFO, info);
		editor.commit();
	}
	
	// 获取车辆短信指令码
	public String getCarControlSmsCode() {
		return settings.getString(SiginPreferenceUtil.CAR_CONTROL_SMS_CODE, "");
	}

	// 设置车辆短信指令码
	public void setCarControlSmsCode(String info) {
		// commit writes to disk before returning, and its boolean result is discarded.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SiginPreferenceUtil.CAR_CONTROL_SMS_CODE, info);
		editor.commit();
	}
	
	// 获取远程控制状态
	public boolean getControlCarStatus() {
		return settings.getBoolean(SiginPreferenceUtil.CONTROL_CAR_STATUS, false);
	}

	// 设置远程控制状态
	public void setControlCarStatus(boolean status) {		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SiginPreferenceUtil.CONTROL_CAR_STATUS, status);
		editor.commit();
	}
	
	// 获取设备号
	public String getDeviceNum() {
		return settings.getString(SiginPreferenceUtil.DEVICE_NUM, "");
	}

	// 设置设备号
	public void setDeviceNum(String devicenum) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SiginPreferenceUtil.DEVICE_NUM, devicenum);
		editor.commit();
	}
}
