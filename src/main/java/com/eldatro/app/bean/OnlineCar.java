/*
 * Serializable bean for one car series in the online showroom, also used as the page that holds
 * such series in entityList. Its fields cover brand, series, image key, price range, transmission,
 * grade, drive mode, description and a list of image keys. Every member is a plain getter or
 * setter, so no value is checked or converted here.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 在线展厅车型，"/basic/vehicleseries/queryShow" 回复的 pageResult；entityList 为本页记录。
 */
public class OnlineCar extends PageResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 品牌
	 */
	private String brandName;

	/**
	 * 车系
	 */
	private String seriesName;

	/**
	 * 图片key
	 */
	private String imageURL;

	/**
	 * 最低价（万）
	 */
	private double minPrice;

	/**
	 * 最高价（万）
	 */
	private double maxPrice;

	/**
	 * 变速箱
	 */
	private String transmission;

	/**
	 * 级别
	 */
	private String grade;

	/**
	 * 驱动方式
	 */
	private String driveMode;

	/**
	 * 描述
	 */
	private String memo;

	/**
	 * 图片key列表，以;分隔
	 */
	private String urlList;

	/**
	 * 本页记录
	 */
	private List<OnlineCar> entityList;

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * Both price bounds are plain doubles; nothing here keeps minPrice at or below maxPrice, and
	 * an unset bound reads 0.0.
	 */
	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(double maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getTransmission() {
		return transmission;
	}

	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getDriveMode() {
		return driveMode;
	}

	public void setDriveMode(String driveMode) {
		this.driveMode = driveMode;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Kept as one raw, unsplit string; for example "a;b" holds two keys in a single value.
	 */
	public String getUrlList() {
		return urlList;
	}

	public void setUrlList(String urlList) {
		this.urlList = urlList;
	}

	/**
	 * Null until set; the getter returns the same list object that was passed to the setter.
	 */
	public List<OnlineCar> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<OnlineCar> entityList) {
		this.entityList = entityList;
	}
}
