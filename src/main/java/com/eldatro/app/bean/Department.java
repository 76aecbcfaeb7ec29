/*
 * Holds one department record: contact phones, address and coordinates, brand and logo settings,
 * an administrator login, order and online-service settings with matching parent values,
 * tree-position flags and audit fields. The getters and setters only read or overwrite their own
 * field, with no validation or derived values. Fields can therefore be set in any order, and unset
 * ones read as 0, false or null. It implements Serializable with no serialVersionUID and no
 * @SuppressWarnings("serial"), so the compiler can warn about it, and the JVM derives the id from
 * the class shape, which changes whenever fields change.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class Department implements Serializable {

	/**
	 * 电话
	 */
	private String phone;

	/**
	 * 备用电话
	 */
	private String assistPhone;

	/**
	 * 紧急联系电话
	 */
	private String notifyDangerPhone;

	/**
	 * 联系人
	 */
	private String contractPerson;

	/**
	 * 服务热线
	 */
	private String serverPhone;

	/**
	 * 4S点地址
	 */
	private String address;

	/**
	 * 纬度
	 */
	private float lat;

	/**
	 * 经度
	 */
	private float lng;

	/**
	 * 实体类ID
	 */
	private int depID;

	/**
	 * 4S点ID
	 */
	private int entityID;

	/**
	 * 4S点名称
	 */
	private String name;

	/**
	 * 备注说明
	 */
	private String memo;

	/**
	 * An int with no documented values here; any value is stored as given, and an unset instance
	 * reads 0.
	 */
	private int depType;

	/**
	 * 所属品牌Id
	 */
	private int brandID;

	/**
	 * 所属品牌名称
	 */
	private String brandName;

	/**
	 * 登录图标Url
	 */
	private String logoLogin;

	/**
	 * 导航图标Url
	 */
	private String logoTop;

	/**
	 * 备注
	 */
	private String memoStr;

	/**
	 * 在线图标名称 （登录背景使用,导航背景,主视图/三级)
	 */
	private String siruiOnlineName;

	/**
	 * 在线图标地址 （登录背景使用,导航背景,主视图/三级)
	 */
	private String siruiOnlineImg;

	/**
	 * 图标显示比例
	 */
	private float imgMathParam;

	/**
	 * 扩展Level值
	 */
	private String extendLevelCode;

	/**
	 * 是否开通在线服务
	 */
	private boolean has4sOnline;

	/**
	 * 主管理员用户ID
	 */
	private int userID;

	/**
	 * 用户名称
	 */
	private String userName;

	/**
	 * 密码
	 */
	private String userPassword;

	/**
	 * 确认密码
	 */
	private String userPasswordAgain;

	/**
	 * 是否显示工单
	 */
	private int view4SOnline;

	/**
	 * 父类 是否开通在线服务
	 */
	private boolean fHas4sOnline;

	/**
	 * 父类扩展Level值
	 */
	private String fExtendLevelCode;

	/**
	 * 父类编码
	 */
	private String fLevelcode;

	/**
	 * 父类是否 开通工单显示
	 */
	private boolean fHasOrderOpen;

	/**
	 * 用户权限
	 */
	private String permissions;

	/**
	 * 用户权限中文展示
	 */
	private String permissionsChZn;

	/**
	 * 是否显示工单（1是,2否）
	 */
	private int viewOrder;

	/**
	 * 是否允许显示工单（让运营设置4S店支持工单)
	 */
	private boolean hasOrderOpen;

	/**
	 * 扩充工单功能模块（界面展示）  工单可多选  （maintain客户关怀,打开的flag默认为false) 
	 */
	private String extendOrderOpen;

	/**
	 * 其他审核规则 "extendOrderOpen":"fault/unitTest/maintain", "extendOrderRule":"审核规则"
	 * "description":"审核规则" maintain为false
	 */
	private String extendOrderRule;

	/**
	 * 扩充工单功能模块（是否开启扩充工单) 保养 extendOrderFlag:0
	 */
	private int extendOrderFlag;

	/**
	 * 父类扩充工单功能模块（界面展示） 扩充工单可多选  （maintain客户关怀）
	 */
	private String fExtendOrderOpen;

	/**
	 * 父类其他审核规则 "extendOrderOpen":"fault/unitTest/maintain", "extendOrderRule":"审核规则"
	 * "description":"审核规则"
	 */
	private String fExtendOrderRule;

	/* 
	 * 前缀编码
	 */
	private String levelCode;

	/**
	 * 是否查询子级
	 */
	private boolean querySub;

	/**
	 * 判断是否顶级菜单
	 */
	private boolean isTop;

	/**
	 * 判断是否只有二级菜单
	 */
	private boolean isSecond;

	/**
	 * 判断是否是系统管理员的顶级菜单
	 */
	private boolean isTopSystem;

	/**
	 * 判断是否允许编辑toplevel
	 */
	private boolean isSelf;

	/**
	 * 判断是否是服务商的顶级菜单
	 */
	private boolean isChild;


	/**
	 * 修改用户员工ID
	 */
	private int updateUserID;

	/**
	 * 创建用户员工ID
	 */
	private String createUserID;

	/**
	 * 创建时间
	 */
	private String createTime;

	/**
	 * 修改时间
	 */
	private String updateTime;
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAssistPhone() {
		return assistPhone;
	}

	public void setAssistPhone(String assistPhone) {
		this.assistPhone = assistPhone;
	}

	public String getNotifyDangerPhone() {
		return notifyDangerPhone;
	}

	public void setNotifyDangerPhone(String notifyDangerPhone) {
		this.notifyDangerPhone = notifyDangerPhone;
	}

	public String getContractPerson() {
		return contractPerson;
	}

	public void setContractPerson(String contractPerson) {
		this.contractPerson = contractPerson;
	}

	public String getServerPhone() {
		return serverPhone;
	}

	public void setServerPhone(String serverPhone) {
		this.serverPhone = serverPhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public float getLat() {
		return lat;
	}

	/**
	 * A float keeps about 7 significant digits. A latitude near 40 is held in steps of about
	 * 0.0000038 degrees (2 to the -18), and a longitude near 116 in steps of about 0.0000076 (2 to
	 * the -17), so finer digits are rounded when set.
	 */
	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public int getDepType() {
		return depType;
	}

	public void setDepType(int depType) {
		this.depType = depType;
	}

	public int getBrandID() {
		return brandID;
	}

	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getLogoLogin() {
		return logoLogin;
	}

	public void setLogoLogin(String logoLogin) {
		this.logoLogin = logoLogin;
	}

	public String getLogoTop() {
		return logoTop;
	}

	public void setLogoTop(String logoTop) {
		this.logoTop = logoTop;
	}

	public String getMemoStr() {
		return memoStr;
	}

	public void setMemoStr(String memoStr) {
		this.memoStr = memoStr;
	}

	public String getSiruiOnlineName() {
		return siruiOnlineName;
	}

	public void setSiruiOnlineName(String siruiOnlineName) {
		this.siruiOnlineName = siruiOnlineName;
	}

	public String getSiruiOnlineImg() {
		return siruiOnlineImg;
	}

	public void setSiruiOnlineImg(String siruiOnlineImg) {
		this.siruiOnlineImg = siruiOnlineImg;
	}

	public float getImgMathParam() {
		return imgMathParam;
	}

	public void setImgMathParam(float imgMathParam) {
		this.imgMathParam = imgMathParam;
	}

	public String getExtendLevelCode() {
		return extendLevelCode;
	}

	public void setExtendLevelCode(String extendLevelCode) {
		this.extendLevelCode = extendLevelCode;
	}

	public boolean getHas4sOnline() {
		return has4sOnline;
	}

	/**
	 * Independent of fHas4sOnline and view4SOnline; setting one does not change the others.
	 */
	public void setHas4sOnline(boolean has4sOnline) {
		this.has4sOnline = has4sOnline;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	/**
	 * Stored as given; the class does not compare it with userPasswordAgain.
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserPasswordAgain() {
		return userPasswordAgain;
	}

	public void setUserPasswordAgain(String userPasswordAgain) {
		this.userPasswordAgain = userPasswordAgain;
	}

	public int getView4SOnline() {
		return view4SOnline;
	}

	/**
	 * An int flag with no range check; an unset instance reads 0.
	 */
	public void setView4SOnline(int view4sOnline) {
		this.view4SOnline = view4sOnline;
	}

	/**
	 * The lower-case f after get makes java.beans.Introspector derive the property name
	 * fHas4sOnline, matching the field. A getter named getFHas4sOnline would yield FHas4sOnline
	 * instead, because the Introspector leaves a name unchanged when its first two letters are
	 * capitals. The same holds for the other getf and setf accessors.
	 */
	public boolean getfHas4sOnline() {
		return fHas4sOnline;
	}

	public void setfHas4sOnline(boolean fHas4sOnline) {
		this.fHas4sOnline = fHas4sOnline;
	}

	public String getfExtendLevelCode() {
		return fExtendLevelCode;
	}

	public void setfExtendLevelCode(String fExtendLevelCode) {
		this.fExtendLevelCode = fExtendLevelCode;
	}

	public String getfLevelcode() {
		return fLevelcode;
	}

	public void setfLevelcode(String fLevelcode) {
		this.fLevelcode = fLevelcode;
	}

	/**
	 * The f-prefixed parent values sit next to this department's own values, and nothing here
	 * merges them, so reading hasOrderOpen gives only the department's own flag.
	 */
	public boolean getfHasOrderOpen() {
		return fHasOrderOpen;
	}

	public void setfHasOrderOpen(boolean fHasOrderOpen) {
		this.fHasOrderOpen = fHasOrderOpen;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getPermissionsChZn() {
		return permissionsChZn;
	}

	public void setPermissionsChZn(String permissionsChZn) {
		this.permissionsChZn = permissionsChZn;
	}

	/**
	 * The field comment gives 1 and 2. An unset instance reads 0, which is neither, and nothing
	 * here rejects other values.
	 */
	public int getViewOrder() {
		return viewOrder;
	}

	public void setViewOrder(int viewOrder) {
		this.viewOrder = viewOrder;
	}

	public boolean getHasOrderOpen() {
		return hasOrderOpen;
	}

	public void setHasOrderOpen(boolean hasOrderOpen) {
		this.hasOrderOpen = hasOrderOpen;
	}

	public String getExtendOrderOpen() {
		return extendOrderOpen;
	}

	/**
	 * The field comment shows module names joined by slashes, such as fault/unitTest/maintain; the
	 * string is stored whole, with no splitting and no check of the names.
	 */
	public void setExtendOrderOpen(String extendOrderOpen) {
		this.extendOrderOpen = extendOrderOpen;
	}

	public String getExtendOrderRule() {
		return extendOrderRule;
	}

	public void setExtendOrderRule(String extendOrderRule) {
		this.extendOrderRule = extendOrderRule;
	}

	public int getExtendOrderFlag() {
		return extendOrderFlag;
	}

	/**
	 * Any int is accepted; an unset instance reads 0.
	 */
	public void setExtendOrderFlag(int extendOrderFlag) {
		this.extendOrderFlag = extendOrderFlag;
	}

	public String getfExtendOrderOpen() {
		return fExtendOrderOpen;
	}

	public void setfExtendOrderOpen(String fExtendOrderOpen) {
		this.fExtendOrderOpen = fExtendOrderOpen;
	}

	public String getfExtendOrderRule() {
		return fExtendOrderRule;
	}

	public void setfExtendOrderRule(String fExtendOrderRule) {
		this.fExtendOrderRule = fExtendOrderRule;
	}

	public String getLevelCode() {
		return levelCode;
	}

	/**
	 * levelCode and fLevelcode differ in the case of the c, so their accessors are setLevelCode
	 * and setfLevelcode; a name-based mapper must use each exact spelling.
	 */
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

	/**
	 * As in Customer, the getIs-prefixed getters make introspection report properties named isTop,
	 * isSecond, isTopSystem, isSelf and isChild.
	 */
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
	 * entityID and depID are separate ints; neither setter updates the other.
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

	/**
	 * Returns a String, while userID and updateUserID here are int and Customer keeps createUserID
	 * as int, so copying this value between those fields needs an explicit conversion and can fail
	 * on non-numeric text.
	 */
	public String getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Times are plain strings; nothing here stamps them automatically.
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

}
