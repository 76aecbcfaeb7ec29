/*
 * Holds the data for one list row: a title, whether to show a switch, an open state, a message
 * count and a type code. The type code is meant to be compared against the constants below.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class SystemListItem implements Serializable{
	/**
	 * The codes are sparse and not grouped by value, so they cannot be walked as a contiguous
	 * range.
	 */
	public static final int GUZHANG 		= 4;	// 故障信息
	public static final int LAUNCH 			= 3;	// 检测服务
	public static final int MYINFO 			= 12;	// 我的信息
	
	public static final int DIDIANYA 		= 6;	// 低电压提醒
	public static final int DUANDIAN 		= 7;	// 油电断电提醒
	public static final int BAOYAN 			= 8;	// 保养提醒
	public static final int NIANSHENGDAOQI 	= 9;	// 年审到期提醒
	public static final int BAOXIANGDAOQI 	= 10;	// 保险年审
	
	public static final int ABOUT 			= 23;	// 关于APP
	public static final int LOGOUT 			= 25;
	
	public static final int DOOR			= 30;
	public static final int TIREPRESSURE    = 31;
	
	public String msgTitle;
	
	public boolean isShowSwitch;
	
	public int isOpend;
	
	public int msgCount;
		
	public int msgType;
	
}
