package com.eldatro.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss" in UTC; the screens show local time.
 */
public class DateUtil {
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Milliseconds of a local "yyyy-MM-dd HH:mm:ss" time; the current time when it does not parse.
	 */
	public static long getTimeMillis(String time) {
		try {
			return new SimpleDateFormat(PATTERN).parse(time).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	/**
	 * UTC "yyyy-MM-dd HH:mm:ss" → local "yyyy-MM-dd HH:mm:ss"; text that does not parse is
	 * returned as it is.
	 */
	public static String utc2Local(String utcTime) {
		SimpleDateFormat utcFormat = new SimpleDateFormat(PATTERN);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date date = utcFormat.parse(utcTime);
			return new SimpleDateFormat(PATTERN).format(date);
		} catch (ParseException e) {
			return utcTime;
		}
	}

	/**
	 * Local "yyyy-MM-dd HH:mm:ss" → UTC "yyyy-MM-dd HH:mm:ss".
	 */
	public static String local2Utc(String localTime) {
		return local2Utc(localTime, PATTERN, PATTERN);
	}

	/**
	 * Local time in inPattern → UTC time in outPattern; text that does not parse is returned as it
	 * is.
	 */
	public static String local2Utc(String localTime, String inPattern, String outPattern) {
		try {
			Date date = new SimpleDateFormat(inPattern).parse(localTime);
			SimpleDateFormat utcFormat = new SimpleDateFormat(outPattern);
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			return utcFormat.format(date);
		} catch (ParseException e) {
			return localTime;
		}
	}
}
