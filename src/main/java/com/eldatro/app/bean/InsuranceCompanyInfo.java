/*
 * Carries one insurance company's data as a numeric ID, a name and a service phone number, each
 * read and written through a plain getter and setter with no checks. Because it is Serializable,
 * an instance can be passed whole, for example as an Android Intent extra.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/***
 * 保险公司信息
 *
 */
public class InsuranceCompanyInfo implements Serializable {

    /**
     * 保险公司编号
     */
    private int insuranceCompanyID;

    /**
     * 保险公司名称
     */
    private String name;

    /**
     * 服务电话
     */
    private String customerServicePhone;

    public int getInsuranceCompanyID() {
        return insuranceCompanyID;
    }

    public void setInsuranceCompanyID(int insuranceCompanyID) {
        this.insuranceCompanyID = insuranceCompanyID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }
}
