/*
 * Holds fuel figures for a period: mileage, fuel used, cost, their averages, a day count and
 * per-day and per-month trend arrays. The accessors only read or write fields; no average is
 * computed here, so avgFuel, avgFee and avgMileageFee keep whatever was set even when mileage,
 * fuel or fee change. Unlike the neighbouring beans, it is not Serializable.
 */
package com.eldatro.app.bean;

public class FuelStatistics {
	/**
	 * 行驶里程
	 */
	private double mileage;

	/**
	 * 平均里程
	 */
	private double avgMileage;

	/**
	 * 平均百公里油耗
	 */
	private double avgFuel;

	/**
	 * 燃油消耗
	 */
	private double fuel;

	/**
	 * 燃油费用
	 */
	private double fee;

	/**
	 * 燃油均价
	 */
	private double avgFee;

	/**
	 * 每公里燃油费用
	 */
	private double avgMileageFee;

	/**
	 * 日趋势
	 */
	private DayFuelTrend[] dayFuelTrendData;

	/**
	 * The monthly counterpart of dayFuelTrendData, null until set.
	 */
	private MonthFuelTrend[] monthFuelTrendData;

	/**
	 *总天数
	 */
	private int countDays;
	
	

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public double getAvgMileage() {
		return avgMileage;
	}

	public void setAvgMileage(double avgMileage) {
		this.avgMileage = avgMileage;
	}

	public double getFuel() {
		return fuel;
	}

	public void setFuel(double fuel) {
		this.fuel = fuel;
	}

	public double getAvgFuel() {
		return avgFuel;
	}

	public void setAvgFuel(double avgFuel) {
		this.avgFuel = avgFuel;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public double getAvgFee() {
		return avgFee;
	}

	public void setAvgFee(double avgFee) {
		this.avgFee = avgFee;
	}

	public double getAvgMileageFee() {
		return avgMileageFee;
	}

	public void setAvgMileageFee(double avgMileageFee) {
		this.avgMileageFee = avgMileageFee;
	}

	public DayFuelTrend[] getDayFuelTrendData() {
		return dayFuelTrendData;
	}

	/**
	 * Stores and returns the caller's array reference, so writes into that array show here; its
	 * length is not tied to countDays.
	 */
	public void setDayFuelTrendData(DayFuelTrend[] dayFuelTrendData) {
		this.dayFuelTrendData = dayFuelTrendData;
	}

	public MonthFuelTrend[] getMonthFuelTrendData() {
		return monthFuelTrendData;
	}

	public void setMonthFuelTrendData(MonthFuelTrend[] monthFuelTrendData) {
		this.monthFuelTrendData = monthFuelTrendData;
	}

	public int getCountDays() {
		return countDays;
	}

	public void setCountDays(int countDays) {
		this.countDays = countDays;
	}

}
