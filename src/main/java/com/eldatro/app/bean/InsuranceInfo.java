/*
 * Plain serializable bean for one vehicle's insurance details: company id and name, service phone,
 * policy number, and start and end dates. Each of the six fields has one getter and one setter and
 * no logic, so values pass through exactly as set. The two dates stay as text and are never parsed
 * here.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * 车辆保险信息，"/basic/vehicleInsurance/detail" 回复的 entity。
 */
public class InsuranceInfo implements Serializable {
	/**
	 * Java serialization checks this id when reading an object back, so a mismatch makes
	 * previously saved copies fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 保险公司id
	 */
	private int insuranceCompanyID;

	/**
	 * 保险公司名称
	 */
	private String insuranceCompanyName;

	/**
	 * 客服电话
	 */
	private String customerServicePhone;

	/**
	 * 保单号
	 */
	private String insuranceNo;

	/**
	 * 生效日期
	 */
	private String effectTimeStr;

	/**
	 * 到期日期
	 */
	private String endTimeStr;

	/**
	 * Reads 0 when the id was never set, since the field is a primitive int.
	 */
	public int getInsuranceCompanyID() {
		return insuranceCompanyID;
	}

	public void setInsuranceCompanyID(int insuranceCompanyID) {
		this.insuranceCompanyID = insuranceCompanyID;
	}

	public String getInsuranceCompanyName() {
		return insuranceCompanyName;
	}

	public void setInsuranceCompanyName(String insuranceCompanyName) {
		this.insuranceCompanyName = insuranceCompanyName;
	}

	public String getCustomerServicePhone() {
		return customerServicePhone;
	}

	public void setCustomerServicePhone(String customerServicePhone) {
		this.customerServicePhone = customerServicePhone;
	}

	public String getInsuranceNo() {
		return insuranceNo;
	}

	public void setInsuranceNo(String insuranceNo) {
		this.insuranceNo = insuranceNo;
	}

	public String getEffectTimeStr() {
		return effectTimeStr;
	}

	public void setEffectTimeStr(String effectTimeStr) {
		this.effectTimeStr = effectTimeStr;
	}

	public String getEndTimeStr() {
		return endTimeStr;
	}

	public void setEndTimeStr(String endTimeStr) {
		this.endTimeStr = endTimeStr;
	}
}
