/*
 * Serializable pair of a city code and a city name, both strings that stay null until set; nothing
 * here ties the code to the name.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * 城市，ProvinceSeries.cities 的元素。
 */
public class ProvinceCity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 城市代码
	 */
	private String cityCode;

	/**
	 * 城市名称
	 */
	private String cityName;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
