/*
 * Serializable record of one rental vehicle offer, with brand, series, company, area, publisher
 * and images, and with rent and deposit kept as doubles; as a PageResult it can also carry a page
 * of such records in entityList.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class CarRentalModelInfo extends PageResult implements Serializable {

	public int zucheid;
	public String vmName;

	/** 品牌 */
	public String brandName;

	public String memo;
	public String seriesName;

	/** 租金 */
	public double rent;
	public int userid;

	/** 押金 */
	public double pledge;

	/** 租车公司 */
	public String zcgs;

	/** 发表时间 */
	public String publishDate;

	/** 区域 */
	public String depname;

	/** 联系人 */
	public String publisher;

	/** 图片 */
	public String imageURL;

	public String urlList;
	public int vmid;
	public String adddate;

	public int zcyyid;

	public List<CarRentalModelInfo> entityList;
}
