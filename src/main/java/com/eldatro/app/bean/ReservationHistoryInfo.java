/*
 * Serializable bean for one service reservation, also used as a page of reservations through
 * entityList. Its fields hold the expected date, the maintenance type text, the 4S store name and
 * a numeric status, all behind plain getters and setters with no checks.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 预约历史，"/workorder/reservation/query" 回复的 pageResult；entityList 为本页记录。
 */
public class ReservationHistoryInfo extends PageResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 预约时间
	 */
	private String expectMaintenDate;

	/**
	 * 保养类型
	 */
	private String maintenTypeStr;

	/**
	 * 4S店名称
	 */
	private String depName;

	/**
	 * 状态 1..6
	 */
	private int status;

	/**
	 * 本页记录
	 */
	private List<ReservationHistoryInfo> entityList;

	public String getExpectMaintenDate() {
		return expectMaintenDate;
	}

	public void setExpectMaintenDate(String expectMaintenDate) {
		this.expectMaintenDate = expectMaintenDate;
	}

	public String getMaintenTypeStr() {
		return maintenTypeStr;
	}

	public void setMaintenTypeStr(String maintenTypeStr) {
		this.maintenTypeStr = maintenTypeStr;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	/**
	 * The status is stored unchecked, so a value outside 1 to 6 is kept as given, and an unset
	 * status reads 0.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<ReservationHistoryInfo> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<ReservationHistoryInfo> entityList) {
		this.entityList = entityList;
	}
}
