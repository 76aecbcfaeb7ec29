/*
 * A plain serializable holder for one car brand: three string fields with setters that do no
 * checks, so any of them may be null. The fixed serialVersionUID keeps serialized copies readable
 * after compatible changes.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * 汽车品牌，Entity.brands 的元素。
 */
public class CarBrand implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 品牌id
	 */
	private String entityID;

	/**
	 * 品牌名称
	 */
	private String name;

	/**
	 * 品牌logo相对地址
	 */
	private String logoUrl;

	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
