/*
 * Plain serializable holder for a list of CarBrand entries, read through one getter and replaced
 * whole through its setter.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * "/basic/car/toAdd" 回复的 entity：品牌列表。
 */
public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 品牌列表
	 */
	private List<CarBrand> brands;

	public List<CarBrand> getBrands() {
		return brands;
	}

	public void setBrands(List<CarBrand> brands) {
		this.brands = brands;
	}
}
