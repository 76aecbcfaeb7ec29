/*
 * Carries one customer record: the assigned advisor, login and contact fields, display strings,
 * device fields, search and tree-position flags, audit fields and a list of associated cars. The
 * private fields are the only state. Each getter returns its field and each setter overwrites it,
 * with no checks, copies, defaults or derived values, so the calls can come in any order. Until
 * set, primitive fields read 0 or false and object fields read null. The class is Serializable
 * with no declared serialVersionUID, so the JVM derives one from the class shape, and adding,
 * removing or retyping a field makes earlier serialized forms unreadable.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class Customer implements Serializable {

	/**
	 * 实体类ID
	 */
	private int customerID;

	/**
	 * 用关联的销售顾问id
	 */
	private int customerManagerID;

	/**
	 * 关联的销售顾问名称
	 */
	private String customerManagerName;

	/**
	 * 关联的销售顾问电话
	 */
	private String customerManagerPhone;

	/**
	 * 身份证号码
	 */
	private String customerIDNumber;

	/**
	 * 用户名称
	 */
	private String customerUserName;

	/**
	 * 用户密码
	 */
	private String customerPassword;

	/**
	 * 确认密码
	 */
	private String customerConfirmPassword;

	/**
	 * 性别（1男性，2女性）
	 */
	private int customerSex;

	/**
	 * 性别，界面展示
	 */
	private String customerSexStr;

	/**
	 * 生日
	 */
	private String customerBirthday;
	
	/**
	 * 客户联系电话
	 */
	private String customerPhone;

	/**
	 * 验证码
	 */
	private String captcha;
	/**
	 * 上次年检时间(界面展示)
	 */
	private String annualVerificateTimeStr;

	/**
	 * 下次年检时间（界面展示）
	 */
	private String annualVerificateEndTimeStr;

	/**
	 * 1 客户
	 */
	private int customerType;

	/**
	 * 推送token
	 */
	private String customerToken;

	/**
	 * 紧急联系人电话
	 */
	private String customerUrgentPhone;

	/**
	 * 客户邮箱
	 */
	private String customerEmail;

	/**
	 * 客户联系地址
	 */
	private String customerAddress;
	
	/**
	 * 返回选中车型年份范围的最小值,年
	 */
	private String ageMin;
	
	/**
	 * 返回选中车型年份范围的最大值,年
	 */
	private String ageMax;

	
	/**
	 * 4S点名称
	 */
	private String depName;
	
	/**
	 * 关联汽车的激活时间
	 */
	private String activeDate;
	/**
	 * Set on its own: nothing in the class derives it from activeDate or the reverse, so the two
	 * can disagree when only one is written.
	 */
	private String activeDateStr;
	/**
	 * 车主生日
	 */
	private String customerBirthdayStr;
	
	/**
	 * 品牌ID
	 */
	private int brandID;
	
	/**
	 * 车型ID
	 */
	private int vehicleModelID;
	
	/**
	 * phoneID, phoneToken, phoneType and version are free strings with no format or length check,
	 * and they stay null until set.
	 */
	private String phoneID;
	
	private String phoneToken;
	
	private String phoneType;
	
	private String version;
	 
	/**
	 * 前缀
	 */
	private String conditionCode;
	
	/**
	 * This boolean is read through getCustomerBinded; JavaBeans introspection accepts a get prefix
	 * for booleans and names this property customerBinded, the same as the field.
	 */
	private boolean customerBinded;
	 /**
	  * 上一次搜索的前缀信息
	  */
	private String searchParam;
	
	/**
	 * 上一次搜索的前缀信息
	 */
	private String searchLevelCode;
	
	/**
	 * An int, not a boolean, so any value is stored unchanged; the class gives no meaning to
	 * particular values, and an unset instance holds 0.
	 */
	private int isContainsChild;
	
	private String headIcon;
	
	/**
	 * Stored apart from ageMin and ageMax; setting either bound leaves this flag as it was.
	 */
	private boolean ageFlag;
	
	private String levelCode;
	
	private boolean querySub;
	
	/**
	 * The flags from isTop to isChild use getIsTop-style getters, so bean introspection reports
	 * properties named isTop, isSecond and so on; changing a getter to isTop() would turn that
	 * property name into top for any name-based binding.
	 */
	private boolean isTop;
	
	private boolean isSecond;
	
	private boolean isTopSystem;
	
	private boolean isSelf;
	
	private boolean isChild;
	
	/**
	 * An int department id with no link to depName; changing one leaves the other untouched.
	 */
	private int depID;
	
	
	
	/**
	 * Serializing a Customer also serializes this list and its elements, which throws
	 * NotSerializableException unless the list implementation and each Car are Serializable; a
	 * null list serializes as null.
	 */
	private List<Car> cars;
	
	/**
	 * 修改用户员工ID
	 */
	private int updateUserID;

	/**
	 * 实体类ID
	 */
	private int entityID;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 备注说明
	 */
	private String memo;

	/**
	 * 创建用户员工ID
	 */
	private int createUserID;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 修改时间
	 */
	private String updateTime;

	public int getCustomerID() {
		return customerID;
	}

	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}

	public int getCustomerManagerID() {
		return customerManagerID;
	}

	public void setCustomerManagerID(int customerManagerID) {
		this.customerManagerID = customerManagerID;
	}

	public String getCustomerManagerName() {
		return customerManagerName;
	}

	public void setCustomerManagerName(String customerManagerName) {
		this.customerManagerName = customerManagerName;
	}

	public String getCustomerManagerPhone() {
		return customerManagerPhone;
	}

	public void setCustomerManagerPhone(String customerManagerPhone) {
		this.customerManagerPhone = customerManagerPhone;
	}

	public String getCustomerIDNumber() {
		return customerIDNumber;
	}

	public void setCustomerIDNumber(String customerIDNumber) {
		this.customerIDNumber = customerIDNumber;
	}

	public String getCustomerUserName() {
		return customerUserName;
	}

	public void setCustomerUserName(String customerUserName) {
		this.customerUserName = customerUserName;
	}

	public String getCustomerPassword() {
		return customerPassword;
	}

	/**
	 * Stored as given; the class never compares it with customerConfirmPassword.
	 */
	public void setCustomerPassword(String customerPassword) {
		this.customerPassword = customerPassword;
	}

	public String getCustomerConfirmPassword() {
		return customerConfirmPassword;
	}

	public void setCustomerConfirmPassword(String customerConfirmPassword) {
		this.customerConfirmPassword = customerConfirmPassword;
	}

	public int getCustomerSex() {
		return customerSex;
	}

	/**
	 * Accepts any int. The field comment lists 1 and 2, and an instance that was never set holds
	 * 0, which is neither. customerSexStr is not updated to match.
	 */
	public void setCustomerSex(int customerSex) {
		this.customerSex = customerSex;
	}

	public String getCustomerSexStr() {
		return customerSexStr;
	}

	public void setCustomerSexStr(String customerSexStr) {
		this.customerSexStr = customerSexStr;
	}

	public String getCustomerBirthday() {
		return customerBirthday;
	}

	/**
	 * Kept as a raw string with no date parsing or format check; customerBirthdayStr is a separate
	 * field and is not refreshed from this one.
	 */
	public void setCustomerBirthday(String customerBirthday) {
		this.customerBirthday = customerBirthday;
	}


	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getAnnualVerificateTimeStr() {
		return annualVerificateTimeStr;
	}

	public void setAnnualVerificateTimeStr(String annualVerificateTimeStr) {
		this.annualVerificateTimeStr = annualVerificateTimeStr;
	}

	public String getAnnualVerificateEndTimeStr() {
		return annualVerificateEndTimeStr;
	}

	public void setAnnualVerificateEndTimeStr(String annualVerificateEndTimeStr) {
		this.annualVerificateEndTimeStr = annualVerificateEndTimeStr;
	}

	/**
	 * The field comment names only the value 1; any int is stored, and an unset instance holds 0.
	 */
	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public String getCustomerToken() {
		return customerToken;
	}

	public void setCustomerToken(String customerToken) {
		this.customerToken = customerToken;
	}

	public String getCustomerUrgentPhone() {
		return customerUrgentPhone;
	}

	public void setCustomerUrgentPhone(String customerUrgentPhone) {
		this.customerUrgentPhone = customerUrgentPhone;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	
	public String getAgeMin() {
		return ageMin;
	}

	/**
	 * ageMin and ageMax are separate strings, so nothing keeps the minimum at or below the maximum
	 * or checks that either one is a number.
	 */
	public void setAgeMin(String ageMin) {
		this.ageMin = ageMin;
	}

	public String getAgeMax() {
		return ageMax;
	}

	public void setAgeMax(String ageMax) {
		this.ageMax = ageMax;
	}

	public String getDepName() {
		return depName;
	}

	public void setDepName(String depName) {
		this.depName = depName;
	}

	public String getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(String activeDate) {
		this.activeDate = activeDate;
	}

	public String getActiveDateStr() {
		return activeDateStr;
	}

	public void setActiveDateStr(String activeDateStr) {
		this.activeDateStr = activeDateStr;
	}

	public String getCustomerBirthdayStr() {
		return customerBirthdayStr;
	}

	public void setCustomerBirthdayStr(String customerBirthdayStr) {
		this.customerBirthdayStr = customerBirthdayStr;
	}

	public int getBrandID() {
		return brandID;
	}

	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}

	public int getVehicleModelID() {
		return vehicleModelID;
	}

	public void setVehicleModelID(int vehicleModelID) {
		this.vehicleModelID = vehicleModelID;
	}

	public String getPhoneID() {
		return phoneID;
	}

	public void setPhoneID(String phoneID) {
		this.phoneID = phoneID;
	}

	public String getPhoneToken() {
		return phoneToken;
	}

	public void setPhoneToken(String phoneToken) {
		this.phoneToken = phoneToken;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getConditionCode() {
		return conditionCode;
	}

	public void setConditionCode(String conditionCode) {
		this.conditionCode = conditionCode;
	}

	public boolean getCustomerBinded() {
		return customerBinded;
	}

	public void setCustomerBinded(boolean customerBinded) {
		this.customerBinded = customerBinded;
	}
	
	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getSearchParam() {
		return searchParam;
	}

	public void setSearchParam(String searchParam) {
		this.searchParam = searchParam;
	}
	public String getSearchLevelCode() {
		return searchLevelCode;
	}

	public void setSearchLevelCode(String searchLevelCode) {
		this.searchLevelCode = searchLevelCode;
	}
	public int getIsContainsChild() {
		return isContainsChild;
	}

	public void setIsContainsChild(int isContainsChild) {
		this.isContainsChild = isContainsChild;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public boolean getAgeFlag() {
		return ageFlag;
	}

	public void setAgeFlag(boolean ageFlag) {
		this.ageFlag = ageFlag;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public void setLevelCode(String levelCode) {
		this.levelCode = levelCode;
	}

	public boolean getQuerySub() {
		return querySub;
	}

	public void setQuerySub(boolean querySub) {
		this.querySub = querySub;
	}

	public boolean getIsTop() {
		return isTop;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}

	public boolean getIsSecond() {
		return isSecond;
	}

	public void setIsSecond(boolean isSecond) {
		this.isSecond = isSecond;
	}

	public boolean getIsTopSystem() {
		return isTopSystem;
	}

	public void setIsTopSystem(boolean isTopSystem) {
		this.isTopSystem = isTopSystem;
	}

	public boolean getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public boolean getIsChild() {
		return isChild;
	}

	public void setIsChild(boolean isChild) {
		this.isChild = isChild;
	}

	public int getDepID() {
		return depID;
	}

	public void setDepID(int depID) {
		this.depID = depID;
	}

	public int getUpdateUserID() {
		return updateUserID;
	}

	public void setUpdateUserID(int updateUserID) {
		this.updateUserID = updateUserID;
	}

	/**
	 * entityID is distinct from customerID; neither setter copies its value to the other, so code
	 * reading one cannot assume the other is set.
	 */
	public int getEntityID() {
		return entityID;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(int createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * createTime and updateTime are plain strings; nothing here fills in a timestamp on creation
	 * or on set.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<Car> getCars() {
		return cars;
	}

	/**
	 * Stores the caller's list reference without copying, and getCars returns that same reference,
	 * so later edits to the list on either side show through this object.
	 */
	public void setCars(List<Car> cars) {
		this.cars = cars;
	}

}
