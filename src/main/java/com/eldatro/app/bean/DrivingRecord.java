/*
 * One class serves as both the page and its entries. The page object carries PageResult's paging
 * fields plus entityList. Each element of entityList is itself a DrivingRecord carrying one trip's
 * fields. Times arrive as UTC strings beside client-filled local copies, and nothing in the class
 * keeps the two in step.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 行程记录，"/gateway/trip/query" 回复的 pageResult；entityList 为本页记录。
 * localStartTime、localEndTime、durationMin、startAddress、endAddress 由客户端填写。
 */
public class DrivingRecord extends PageResult implements Serializable {
	/**
	 * If PageResult is not Serializable, its paging fields are not written during serialization,
	 * and restoring the object needs PageResult to have an accessible no-arg constructor.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 行程id
	 */
	private String tripID;

	/**
	 * 开始时间（UTC）
	 */
	private String startTime;

	/**
	 * 结束时间（UTC）
	 */
	private String endTime;

	/**
	 * 起点纬度
	 */
	private double startLat;

	/**
	 * 起点经度
	 */
	private double startLng;

	/**
	 * 终点纬度
	 */
	private double endLat;

	/**
	 * 终点经度
	 */
	private double endLng;

	/**
	 * 里程
	 */
	private double mileage;

	/**
	 * 油耗
	 */
	private double fuelCons;

	/**
	 * 平均油耗
	 */
	private double avgFuelCons;

	/**
	 * 本地开始时间
	 */
	private String localStartTime;

	/**
	 * 本地结束时间
	 */
	private String localEndTime;

	/**
	 * 时长（分钟）
	 */
	private int durationMin;

	/**
	 * 起点地址
	 */
	private String startAddress;

	/**
	 * 终点地址
	 */
	private String endAddress;

	/**
	 * 本页记录
	 */
	private List<DrivingRecord> entityList;

	public String getTripID() {
		return tripID;
	}

	public void setTripID(String tripID) {
		this.tripID = tripID;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Coordinates are plain doubles with no range check. An unset one reads as 0.0, which is a
	 * real position rather than a missing value.
	 */
	public double getStartLat() {
		return startLat;
	}

	public void setStartLat(double startLat) {
		this.startLat = startLat;
	}

	public double getStartLng() {
		return startLng;
	}

	public void setStartLng(double startLng) {
		this.startLng = startLng;
	}

	public double getEndLat() {
		return endLat;
	}

	public void setEndLat(double endLat) {
		this.endLat = endLat;
	}

	public double getEndLng() {
		return endLng;
	}

	public void setEndLng(double endLng) {
		this.endLng = endLng;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public double getFuelCons() {
		return fuelCons;
	}

	public void setFuelCons(double fuelCons) {
		this.fuelCons = fuelCons;
	}

	/**
	 * Stored as received rather than computed, so it can differ from fuelCons divided by mileage.
	 */
	public double getAvgFuelCons() {
		return avgFuelCons;
	}

	public void setAvgFuelCons(double avgFuelCons) {
		this.avgFuelCons = avgFuelCons;
	}

	public String getLocalStartTime() {
		return localStartTime;
	}

	/**
	 * Setting startTime leaves localStartTime unchanged, and the same holds for the end times. The
	 * client has to fill the local copies itself.
	 */
	public void setLocalStartTime(String localStartTime) {
		this.localStartTime = localStartTime;
	}

	public String getLocalEndTime() {
		return localEndTime;
	}

	public void setLocalEndTime(String localEndTime) {
		this.localEndTime = localEndTime;
	}

	public int getDurationMin() {
		return durationMin;
	}

	/**
	 * Whole minutes only, so a caller setting it from a time difference chooses the rounding. For
	 * example, a 90-second trip becomes 1 or 2 depending on that choice.
	 */
	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller's changes show up in this record. The
	 * result is null until a list is set.
	 */
	public List<DrivingRecord> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<DrivingRecord> entityList) {
		this.entityList = entityList;
	}
}
