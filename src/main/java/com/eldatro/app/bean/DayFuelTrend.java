/*
 * A serializable point in a daily fuel series. The day string is never parsed here, so its format
 * depends entirely on whoever sets it.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * 日油耗趋势，FuelStatistics.dayFuelTrendData 的元素。
 */
public class DayFuelTrend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 日期 yyyy-MM-dd
	 */
	private String day;

	/**
	 * 油耗
	 */
	private double value;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
