/*
 * Keeps a few device settings in the app's default SharedPreferences behind a lazily created
 * singleton. getInstance must run first, because every getter and setter reads the static settings
 * field it sets up. Single values are stored directly, while the command-to-status map is written
 * as a Gson JSON string and parsed back on read.
 */
package com.eldatro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class PreferenceUtil {
	public static final String RESERVED_SPACE = "ReservedSpace";
	public static final String PHONE_SIZE = "PhoneSize";
	// The command map has always been saved under "VideoSize", so the video size has its own key.
	public static final String VIDEO_SIZE = "VideoSizeValue";
	public static final String CMD_STATUS = "VideoSize";
	private static volatile PreferenceUtil utils = null;
	private static Context context;	
	private static SharedPreferences settings = null;
	/**
	 * Only the first call's context is used to open the preferences; later calls return the same
	 * instance and ignore their argument.
	 */
	public static PreferenceUtil getInstance(Context context_) {
		if (null == utils) {
		  context = context_;
		  synchronized (PreferenceUtil.class){
		    if (null == utils) {
		      if (null == settings) {
		        settings = PreferenceManager.getDefaultSharedPreferences(context);
		      }
		      utils = new PreferenceUtil();
		    }
		  }
		}
		return utils;
	}
	
	// 获取预留空间
	public Float getReservedSpace() {
		// Returns 300 until a value has been saved.
		return settings.getFloat(PreferenceUtil.RESERVED_SPACE, 300);
	}

	// 设置预留空间
	public void setReservedSpace(float reservedSpace) {		
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(PreferenceUtil.RESERVED_SPACE, reservedSpace);

		editor.commit();
	}

	// 获取拍照信息
	public int getPhoneSize() {
		// Both this and getVideoSize fall back to 5 when no value is stored.
		return settings.getInt(PreferenceUtil.PHONE_SIZE, 5);
	}

	// 设置拍照信息
	public void setPhoneSize(int phoneSize) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PreferenceUtil.PHONE_SIZE, phoneSize);
		editor.commit();
	}

	// 获取录像信息
	public int getVideoSize() {
		return settings.getInt(PreferenceUtil.VIDEO_SIZE, 5);
	}

	
	///get cmds and status
	public Map<Integer,Integer> getCmdsAndStatus(){
		Gson gson=new GsonBuilder().enableComplexMapKeySerialization().create();
		// Returns null rather than an empty map when no JSON has been saved, so callers must check
		// for null before using the result.
		String json = settings.getString(PreferenceUtil.CMD_STATUS, "");
		
		if(json!=null && !json.equals("")){
			return gson.fromJson(json, new TypeToken<Map<Integer, Integer>>() {}.getType());
		}
		return null;		
	}
	
	public void setCmdsAndStatus(Map<Integer,Integer> map){
		Gson gson=new GsonBuilder().enableComplexMapKeySerialization().create();
		// The JSON string replaces any earlier map as a whole, so entries missing from the new map
		// are dropped.
		String json = gson.toJson(map);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PreferenceUtil.CMD_STATUS, json);
		editor.commit();
	}
	
	// 设置录像信息
	public void setVideoSize(int videoSize) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PreferenceUtil.VIDEO_SIZE, videoSize);
		editor.commit();
	}
}
