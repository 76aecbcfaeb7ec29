/*
 * Serializable bean for one province: its code, its name and the list of ProvinceCity entries
 * under it. The getters return the stored fields directly, so the city list is shared with the
 * caller and may be null.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其城市，"/wzcx/getCityList" 回复的 entity 数组元素。
 */
public class ProvinceSeries implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 省份代码
	 */
	private String provinceCode;

	/**
	 * 省份名称
	 */
	private String provinceName;

	/**
	 * 城市列表
	 */
	private List<ProvinceCity> cities;

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public List<ProvinceCity> getCities() {
		return cities;
	}

	public void setCities(List<ProvinceCity> cities) {
		this.cities = cities;
	}
}
