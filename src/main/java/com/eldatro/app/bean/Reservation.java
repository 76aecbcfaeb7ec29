/*
 * Serializable bean for one listed item with title, subtitle, image, activity start and end dates,
 * department details, several contact phone numbers and content, all kept as strings. Unlike the
 * public-field beans beside it, every field is private and reached only through a plain getter and
 * setter pair. As a PageResult it can also hold a page of its own kind in entityList.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class Reservation extends PageResult implements Serializable {
	/**
	 * Even numeric-looking values such as the row number and id are strings, so callers must parse
	 * them themselves.
	 */
	private String rownumber;
	private String id;
	private String title;
	private String subtitle;
	private String imageurl;
	private String activitystartdate;
	private String activityenddate;
	private String depid;
	private String depname;
	private String depphone;
	private String content;
	/**
	 * Stored as a string rather than a boolean, and the accessors do no conversion.
	 */
	private String istop;
	private String carsellphone;
	private String carrentphone;
	private String secondhandphone;
	private String mallphone;
	private String infoid;

	/**
	 * Each element is a full Reservation, so a page nests items of the same type; it stays null
	 * until set.
	 */
	private List<Reservation> entityList;

	public String getRownumber() {
		return rownumber;
	}

	public void setRownumber(String rownumber) {
		this.rownumber = rownumber;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getDepid() {
		return depid;
	}

	public void setDepid(String depid) {
		this.depid = depid;
	}

	public String getDepname() {
		return depname;
	}

	public void setDepname(String depname) {
		this.depname = depname;
	}

	public String getDepphone() {
		return depphone;
	}

	public void setDepphone(String depphone) {
		this.depphone = depphone;
	}

	public String getActivitystartdate() {
		return activitystartdate;
	}

	public void setActivitystartdate(String activitystartdate) {
		this.activitystartdate = activitystartdate;
	}

	public String getActivityenddate() {
		return activityenddate;
	}

	public void setActivityenddate(String activityenddate) {
		this.activityenddate = activityenddate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getCarsellphone() {
		return carsellphone;
	}

	public void setCarsellphone(String carsellphone) {
		this.carsellphone = carsellphone;
	}

	public String getCarrentphone() {
		return carrentphone;
	}

	public void setCarrentphone(String carrentphone) {
		this.carrentphone = carrentphone;
	}

	public String getSecondhandphone() {
		return secondhandphone;
	}

	public void setSecondhandphone(String secondhandphone) {
		this.secondhandphone = secondhandphone;
	}

	public String getMallphone() {
		return mallphone;
	}

	public void setMallphone(String mallphone) {
		this.mallphone = mallphone;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it also change this
	 * object.
	 */
	public List<Reservation> getEntityList() {
		return entityList;
	}

	/**
	 * Stores the given reference without copying it; null is accepted and later returned as is.
	 */
	public void setEntityList(List<Reservation> entityList) {
		this.entityList = entityList;
	}

}
