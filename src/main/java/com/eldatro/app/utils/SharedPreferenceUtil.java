/*
 * Offers static save and read helpers over one named preferences file, separate from the default
 * preferences that the other utilities use. Each call opens the file through the given context, so
 * no instance or setup step is needed. Writes go through commit, so they are finished when the
 * method returns.
 */
package com.eldatro.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private final static String PREFERENCE_FILE_NAME = "obdcar_preferences";

    /**
     * Removes every key in this named file only; values in the default preferences stay.
     */
    public static void clearLocalValues(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        preference.edit();
        SharedPreferences.Editor editor = preference.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        preference.edit();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        preference.edit();
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, value);
        editor.commit();
    }


    /**
     * A null value throws NullPointerException when it is unboxed for putBoolean.
     */
    public static void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        preference.edit();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * Returns null when the key is missing.
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        String value = null;
        return value = preference.getString(key, null);
    }

    /**
     * Returns false when the key is missing.
     */
    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        return preference.getBoolean(key, false);
    }

    /**
     * Returns -1 for a missing key, so a stored -1 cannot be told apart from no value.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(PREFERENCE_FILE_NAME, context.MODE_PRIVATE);
        return preference.getInt(key, -1);
    }
}
