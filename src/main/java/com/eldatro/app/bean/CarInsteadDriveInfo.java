/*
 * Serializable listing record with contact, address, area, coordinates held as strings, and image;
 * as a PageResult it can also carry a page of such records in entityList.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class CarInsteadDriveInfo extends PageResult implements Serializable {
	/** 代驾id */
	public int daijiaid;

	/** 标题 */
	public String name;

	/** 发表时间 */
	public String publishDate;

	/** 联系人 */
	public String publisher;

	/** 电话 */
	public String phone;

	/** 地址 */
	public String address;

	/** 所在区域 */
	public String depname;

	/** 经度 */
	public String lng;

	/** 纬度 */
	public String lat;

	/** 图片 */
	public String imageURL;
	
	public List<CarInsteadDriveInfo> entityList;
}
