/*
 * Serializable bean for one used-car listing, also used as a page of listings through entityList.
 * Price, market price, date and mileage are all kept as strings exactly as received, so no number
 * parsing or unit conversion happens here. Image keys arrive either singly in imageURL or joined
 * with ';' in urlList.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 二手车，"/mishu/secondHandcar/query" 回复的 pageResult；entityList 为本页记录。
 */
public class SecondHandCar extends PageResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 车型名称
	 */
	private String vehiclemodelname;

	/**
	 * 售价（万）
	 */
	private String price;

	/**
	 * 市场价（万）
	 */
	private String marketprice;

	/**
	 * 上牌时间
	 */
	private String manufactureDate;

	/**
	 * 行驶里程（公里）
	 */
	private String mileage;

	/**
	 * 发布人
	 */
	private String publisher;

	/**
	 * 发布时间
	 */
	private String publishDate;

	/**
	 * 状态：1未售，2已售
	 */
	private int status;

	/**
	 * 图片key
	 */
	private String imageURL;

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
	private List<SecondHandCar> entityList;

	public String getVehiclemodelname() {
		return vehiclemodelname;
	}

	public void setVehiclemodelname(String vehiclemodelname) {
		this.vehiclemodelname = vehiclemodelname;
	}

	/**
	 * Stored as text, not a number: a caller comparing prices must parse it, and "12.5" and
	 * "12.50" remain different strings.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}

	public String getManufactureDate() {
		return manufactureDate;
	}

	public void setManufactureDate(String manufactureDate) {
		this.manufactureDate = manufactureDate;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * Any int other than the two listed codes is stored unchanged, and an unset status reads 0.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getUrlList() {
		return urlList;
	}

	public void setUrlList(String urlList) {
		this.urlList = urlList;
	}

	/**
	 * Returns the stored list itself, which stays null until setEntityList runs.
	 */
	public List<SecondHandCar> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<SecondHandCar> entityList) {
		this.entityList = entityList;
	}
}
