/*
 * Holds one timed position, with the time as a long and float coordinates in public fields, plus a
 * private list of same-type points with accessors.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class DrivingRecordPoint extends PageResult implements Serializable{
	
	public long uTCTime;
	
	public float lat;
	
	public float lng;
	
	private List<DrivingRecordPoint> entityList;

	public List<DrivingRecordPoint> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<DrivingRecordPoint> entityList) {
		this.entityList = entityList;
	}
	
}
