package com.eldatro.app.utils;

import java.text.DecimalFormat;

public class AMapUtil {

	/**
	 * Route length as text: metres below 1 km ("850米"), else kilometres with one decimal
	 * ("12.3公里"), whole kilometres from 10 km on ("25公里").
	 */
	public static String getFriendlyLength(int lenMeter) {
		if (lenMeter >= 10000) {
			return (lenMeter / 1000) + "公里";
		}
		if (lenMeter >= 1000) {
			DecimalFormat df = new DecimalFormat("0.0");
			return df.format(lenMeter / 1000.0) + "公里";
		}
		return lenMeter + "米";
	}
}
