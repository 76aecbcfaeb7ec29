/*
 * A serializable holder for one car series. The setter stores the model list by reference with no
 * copy and no null check, so a list that was never set reads back as null.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 车系及其车型，车系车型树回复的 entity 数组元素。
 */
public class CarSeries implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 车系名称
	 */
	private String seriesName;

	/**
	 * 车型列表
	 */
	private List<CarModel> vehicleModelVOs;

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public List<CarModel> getVehicleModelVOs() {
		return vehicleModelVOs;
	}

	public void setVehicleModelVOs(List<CarModel> vehicleModelVOs) {
		this.vehicleModelVOs = vehicleModelVOs;
	}
}
