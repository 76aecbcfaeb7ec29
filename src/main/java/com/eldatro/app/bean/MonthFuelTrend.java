/*
 * Serializable pair of a month text and its fuel value; value reads 0.0 and month stays null when
 * unset.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * 月油耗趋势，FuelStatistics.monthFuelTrendData 的元素。
 */
public class MonthFuelTrend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 月份 yyyy-MM
	 */
	private String month;

	/**
	 * 油耗
	 */
	private double value;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
