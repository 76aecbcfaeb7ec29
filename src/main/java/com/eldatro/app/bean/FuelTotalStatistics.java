/*
 * Holds overall fuel totals, the per-100-km average, a rank, an oil type and a per-litre price.
 * The accessors only read and write fields. averFuelCons is stored rather than computed from
 * totalFuel and totalMileage, and totalFee is not derived from totalFuel times price.
 */
package com.eldatro.app.bean;

public class FuelTotalStatistics {

	/**
	 * 总行程里程
	 */
	private double totalMileage;

	/**
	 * 总燃油消耗
	 */
	private double totalFuel;

	/**
	 * 总油费
	 */
	private double totalFee;

	/**
	 * 平均百公里油耗
	 */
	private double averFuelCons;

	/**
	 * 节油排名
	 */
	private int rank;
	
	/**
	 * 油类型
	 */
	private int oilType;
	
	/**
	 * 价格(每升)
	 */
	private double price;
	
	
	public double getTotalMileage() {
		return totalMileage;
	}

	public void setTotalMileage(double totalMileage) {
		this.totalMileage = totalMileage;
	}

	public double getTotalFuel() {
		return totalFuel;
	}

	public void setTotalFuel(double totalFuel) {
		this.totalFuel = totalFuel;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}

	public double getAverFuelCons() {
		return averFuelCons;
	}

	public void setAverFuelCons(double averFuelCons) {
		this.averFuelCons = averFuelCons;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getOilType() {
		return oilType;
	}

	/**
	 * Accepts any int; an unset instance reads 0.
	 */
	public void setOilType(int oilType) {
		this.oilType = oilType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
	
	
	
}
