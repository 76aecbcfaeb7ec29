package com.eldatro.app.bean;

import java.io.Serializable;

public class VehicleStatusInfo implements Serializable {
	/**
	 * A float keeps about seven significant digits. For 116.40739, the digits past the fifth
	 * decimal are lost.
	 */
	public float lng;							// 经度(百度)
	public float lat;							// 纬度(百度)
	public float speed;							// 速度
	public float mileAge;						// 总里程
	public String gpsTime;  					// GPS时间
	public int direction;						// 方向
	public int signalStrength;					// 信号强度(1~5)
	public int defence;   						// 防盗布防
	public int ACC;  						    // 点火，引擎启动
	public int busyStatus;  					// 忙闲状态
	public int isOnline;    					// 是否在线
	public int hasNotConfirmAlarm;       		// 是否有未处理的报警
	public String latestMessageTime; 			// 上次报文时间

	public int door;							// 车门开闭(0：后车门打开,1：前车门打开,2：全部关闭)
	public int windowLF;						// 左前窗(0未开启/1开启)
	public int windowRF;						// 右前窗(0未开启/1开启)
	public int windowLB;						// 左后窗(0未开启/1开启)
	public int windowRB;						// 右后窗(0未开启/1开启)
	public int windowSky;						// 天窗(0未开启/1开启)
	public int lightBig;						// 前大灯(0未开启/1开启)
	public int lightSmall;						// 前小灯(0未开启/1开启)

	public float temp;							// 环境温度(摄氏度)

	public int gpsStatus; 						// GPS信号状态(1：GPS有效定位, 0：无效定位)
	
	public int electricityStatus;	// 电量状态(1：电量充足，0：电量以耗尽)
	public float oilLeft;	//    剩余油量(1~10)
	public int oilStatus;	// 油量状态(1：正常，0：亏油)
	public int tempStatus;	// 油温状态(1：正常，0：过热)
	public float electricity;	//   剩余电量(V)
	public int sleepStatus;	// 休眠状态(1：开启，0：休眠)
	public int engineStatus; // 引擎状态(1: 开启，0：关闭)
	public int startNumber;  // 熄火次数	
	public float oil;
	
	public float oilSize;
	
	/**
	 * Here 1 means unlocked and 0 locked. Do not read it like the window and light flags, where 1
	 * means open.
	 */
	public int doorLock;	// 车门锁(1：解锁，0：锁死)	
	
	/**
	 * These fields carry no encoding comment. As primitive ints they read 0 when absent.
	 */
	public int tirePressure;
	public int trunkDoorLock;
	public int trunkDoor;
	public int doorLF;
	public int doorRF;
	public int doorLB;
	public int doorRB;
	public String deviceStatusRefreshTime;
	

}
