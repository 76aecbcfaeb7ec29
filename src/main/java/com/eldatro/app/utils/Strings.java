/*
 * Converts a signed millisecond duration into clock text, dropping any fractional second.
 */
package com.eldatro.app.utils;

import java.util.Locale;

public class Strings {

	/**
	 * Milliseconds as play time: "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		// Truncates to whole seconds: 3725999 ms gives 3725 s, so sec 5, min 2, hours 1, printed
		// "1:02:05".
		millis = Math.abs(millis) / 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		String text;
		if (hours > 0) {
			text = String.format(Locale.US, "%d:%02d:%02d", hours, min, sec);
		} else {
			text = String.format(Locale.US, "%02d:%02d", min, sec);
		}
		return negative ? "-" + text : text;
	}
}
