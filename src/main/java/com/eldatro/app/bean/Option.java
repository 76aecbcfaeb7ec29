package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The "option" object of the login reply: customer, bound vehicles, 4S point, control series and
 * update notice. Read with fastjson (setters named like the JSON keys) and kept by
 * SerializableFileUtil in the private file "option".
 */
public class Option implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 用户信息
	 */
	private Customer customer;

	/**
	 * 车辆基本信息和状态信息
	 */
	private List<TotalInfo> totalInfos;

	/**
	 * 所属4S店
	 */
	private Department department;

	/**
	 * 控制车系
	 */
	private int controlSeries;

	/**
	 * 验证码
	 */
	private String authCode;

	/**
	 * 是否需要更新
	 */
	private boolean needUpdate;

	/**
	 * 新版本号
	 */
	private String updateVersion;

	/**
	 * 新版本下载地址
	 */
	private String updateURL;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public List<TotalInfo> getTotalInfos() {
		return totalInfos;
	}

	public void setTotalInfos(List<TotalInfo> totalInfos) {
		this.totalInfos = totalInfos;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public int getControlSeries() {
		return controlSeries;
	}

	public void setControlSeries(int controlSeries) {
		this.controlSeries = controlSeries;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUpdateURL() {
		return updateURL;
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}
}
