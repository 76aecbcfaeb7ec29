/*
 * Defines int command codes, one public static final constant per command, in numbered blocks:
 * 1001 to 1003 for capture, 2001 to 2018 for movie and recording, 3001 to 3033 for mode, system
 * and connection commands, and 4001 to 4005 for thumbnail, screen, delete and file-info commands.
 * Each block is contiguous and no value repeats, so a code identifies exactly one constant.
 */
package com.eldatro.app.bean;

/**
 * Has no instance fields or methods; as compile-time constants, the values are inlined into code
 * that uses them, so changing one requires recompiling its callers.
 */
public class CommandCode {
	public static final int WIFIAPP_CMD_RECORD = 2001;
	public static final int WIFIAPP_CMD_MOVIE_REC_SIZE = 2002;
	public static final int WIFIAPP_CMD_CYCLIC_REC = 2003;
	public static final int WIFIAPP_CMD_MOVIE_HDR = 2004;
	public static final int WIFIAPP_CMD_MOVIE_EV =2005;
	public static final int WIFIAPP_CMD_MOTION_DET = 2006;
	public static final int WIFIAPP_CMD_MOVIE_AUDIO = 2007;
	
	public static final int WIFIAPP_CMD_DATEIMPRINT = 2008;
	public static final int WIFIAPP_CMD_MAX_RECORD_TIME = 2009;
	public static final int WIFIAPP_CMD_MOVIE_LIVEVIEW_SIZE = 2010;
	public static final int WIFIAPP_CMD_MOVIE_GSENSOR_SENS = 2011;
	public static final int WIFIAPP_CMD_SET_AUTO_RECORDING = 2012;
	public static final int WIFIAPP_CMD_MOVIE_REC_BITRATE = 2013;
	public static final int WIFIAPP_CMD_MOVIE_LIVEVIEW_BITRATE = 2014;
	public static final int WIFIAPP_CMD_MOVIE_LIVEVIEW_START = 2015;
	
	/**
	 * Listed out of numeric order: 2016 comes after 2017 and 2018, so the block still runs 2001 to
	 * 2018 with no gap.
	 */
	public static final int WIFIAPP_CMD_MOVIE_REC_TRIGGER_RAWENC = 2017;
	public static final int WIFIAPP_CMD_MOVIE_GET_RAWENC_JPG = 2018;
	public static final int WIFIAPP_CMD_MOVIE_RECORDING_TIME = 2016;
	
	
	/**
	 * The capture block starts at 1001, below the movie block declared above it; declaration order
	 * does not follow value.
	 */
	public static final int WIFIAPP_CMD_CAPTURE   =  1001;
	public static final int WIFIAPP_CMD_CAPTURESIZE = 1002;
	public static final int WIFIAPP_CMD_FREE_PIC_NUM = 1003;
	
	
	/**
	 * The 4xxx codes run 4001 to 4005 without gaps.
	 */
	public static final int WIFIAPP_CMD_THUMB = 4001;
	public static final int WIFIAPP_CMD_SCREEN = 4002;
	
	public static final int WIFIAPP_CMD_DELETE_ONE = 4003;
	public static final int WIFIAPP_CMD_DELETE_ALL = 4004;
	
	public static final int WIFIAPP_CMD_MOVIE_FILE_INFO = 4005;
	
	
	/**
	 * 3001 to 3033 run without gaps, so the next free value after this block is 3034.
	 */
	public static final int WIFIAPP_CMD_MODECHANGE = 3001;
	public static final int WIFIAPP_CMD_QUERY = 3002;
	
	public static final int WIFIAPP_CMD_SET_SSID = 3003;
	public static final int WIFIAPP_CMD_SET_PASSPHRASE = 3004;
	public static final int WIFIAPP_CMD_SET_DATE = 3005;
	public static final int WIFIAPP_CMD_SET_TIME = 3006;
	public static final int WIFIAPP_CMD_POWEROFF = 3007;
	
	public static final int WIFIAPP_CMD_LANGUAGE = 3008;
	
	public static final int WIFIAPP_CMD_TVFORMAT = 3009;
	
	public static final int WIFIAPP_CMD_FORMAT = 3010;
	
	public static final int WIFIAPP_CMD_SYSRESET = 3011;
	
	public static final int WIFIAPP_CMD_VERSION = 3012;
	
	public static final int WIFIAPP_CMD_FWUPDATE = 3013;
	
	public static final int WIFIAPP_CMD_QUERY_CUR_STATUS = 3014;
	
	public static final int WIFIAPP_CMD_FILELIST = 3015;
	
	public static final int WIFIAPP_CMD_HEARTBEAT = 3016;
	public static final int WIFIAPP_CMD_DISK_FREE_SPACE = 3017;
	
	public static final int WIFIAPP_CMD_RECONNECT_WIFI = 3018;
	
	public static final int WIFIAPP_CMD_GET_BATTERY = 3019;
	
	public static final int WIFIAPP_CMD_NOTIFY_STATUS = 3020;
	
	public static final int WIFIAPP_CMD_SAVE_MENUINFO = 3021;
	
	
	public static final int WIFIAPP_CMD_GET_HW_CAP = 3022;
	public static final int WIFIAPP_CMD_REMOVE_USER = 3023;
	
	public static final int WIFIAPP_CMD_GET_CARD_STATUS = 3024;
	public static final int WIFIAPP_CMD_GET_DOWNLOAD_URL = 3025;
	public static final int WIFIAPP_CMD_GET_UPDATEFW_PATH = 3026;
	public static final int WIFIAPP_CMD_UPLOAD_FILE = 3027;
	public static final int WIFIAPP_CMD_SET_PIP_STYLE = 3028;
	public static final int WIFIAPP_CMD_GET_SSID_PASSPHRASE = 3029;
	
	public static final int WIFIAPP_CMD_QUERY_MOVIE_SIZE =3030;
	public static final int WIFIAPP_CMD_QUERY_MENUITEM = 3031;
	public static final int WIFIAPP_CMD_SEND_SSID_PASSPHRASE =3032;
	/**
	 * Highest value in the 3xxx block.
	 */
	public static final int WIFIAPP_CMD_SET_WIFI_CONNECT_MODE =3033;

	
}
