/*
 * Serializable bundle of one vehicle's basic info and status info.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class TotalInfo implements Serializable {

	public VehicleBasicInfo vehicleBasicInfo;
	public VehicleStatusInfo vehicleStatusInfo;
}
