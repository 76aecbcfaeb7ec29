/*
 * Turns setting indices into the label shown for each option: each method maps a small int through
 * a switch to a fixed string and returns an empty string for any index it does not list, negatives
 * included. The methods share no state, so they can be called in any order.
 */
package com.eldatro.app.utils;

public class ParsStatusShowText {
	/**
	 * Indices 0 to 6 run from 12M down to VGA, but index 7 maps to 1M, so the list is not ordered
	 * by size past index 6. Index 8 and above give an empty string.
	 */
	public static String getPhotoParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "12M";
			break;
		case 1:
			statusShowStr = "10M";
			break;
		case 2:
			statusShowStr = "8M";
			break;
		case 3:
			statusShowStr = "5M";
			break;
		case 4:
			statusShowStr = "3M";
			break;
		case 5:
			statusShowStr = "2MHD";
			break;
		case 6:
			statusShowStr = "VGA";
			break;
		case 7:
			statusShowStr = "1M";
			break;
		}
		return statusShowStr;
	}
	public static String getVideoParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "1080P";
			break;
		case 1:
			statusShowStr = "720P";
			break;
		case 2:
			statusShowStr = "WVGA";
			break;
		case 3:
			statusShowStr = "VGA";
			break;
		}
		return statusShowStr;
	}
	/**
	 * Index 0 shows the Chinese word for off, and indices 1, 2 and 3 show 1, 3 and 5 minutes.
	 */
	public static String getRecordLengthParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "关闭";
			break;
		case 1:
			statusShowStr = "1分钟";
			break;
		case 2:
			statusShowStr = "3分钟";
			break;
		case 3:
			statusShowStr = "5分钟";
			break;
		}
		return statusShowStr;
	}
	/**
	 * The 13 labels step down by one third, from +2.0 at index 0 to -2.0 at index 12, so index i
	 * stands for (6 - i)/3; for example, index 4 gives +2/3 and index 6 gives +0.0.
	 */
	public static String getBaoguangParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "+2.0";
			break;
		case 1:
			statusShowStr = "+5/3";
			break;
		case 2:
			statusShowStr = "+4/3";
			break;
		case 3:
			statusShowStr = "+1.0";
			break;
		case 4:
			statusShowStr = "+2/3";
			break;
		case 5:
			statusShowStr = "+1/3";
			break;
		case 6:
			statusShowStr = "+0.0";
			break;
		case 7:
			statusShowStr = "-1/3";
			break;
		case 8:
			statusShowStr = "-2/3";
			break;
		case 9:
			statusShowStr = "-1.0";
			break;
		case 10:
			statusShowStr = "-4/3";
			break;
		case 11:
			statusShowStr = "-5/3";
			break;
		case 12:
			statusShowStr = "-2.0";
			break;
		}
		return statusShowStr;
	}
	public static String getTVzhishiParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "NTSC";
			break;
		case 1:
			statusShowStr = "PAL";
			break;
		}
		return statusShowStr;
	}
	public static String getGuangyuanFrequencyParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "50Hz";
			break;
		case 1:
			statusShowStr = "60Hz";
			break;
		}
		return statusShowStr;
	}
	/**
	 * Uses the same four labels as getGsensorParsStatusShowText: off for 0, then low, medium and
	 * high for 1 to 3.
	 */
	public static String getTinceParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "关闭";
			break;
		case 1:
			statusShowStr = "低";
			break;
		case 2:
			statusShowStr = "中";
			break;
		case 3:
			statusShowStr = "高";
			break;
		}
		return statusShowStr;
	}
	public static String getGsensorParsStatusShowText(int intValue) {
		String statusShowStr = "";
		switch(intValue){
		case 0:
			statusShowStr = "关闭";
			break;
		case 1:
			statusShowStr = "低";
			break;
		case 2:
			statusShowStr = "中";
			break;
		case 3:
			statusShowStr = "高";
			break;
		}
		return statusShowStr;
	}
}
