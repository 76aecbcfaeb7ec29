/*
 * A serializable holder for one account manager's profile, set and read through plain accessors
 * with no validation. Unset int fields read as 0. For type, 0 matches none of the documented codes
 * 1 to 3, so a profile whose type was never filled is distinguishable from the three known roles.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * 客户经理（销售顾问、售后顾问、客服经理），"/basic/accountManager/my" 与 "/basic/accountManager/query" 回复的 entity 数组元素。
 */
public class CustomerManager implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id
	 */
	private int userID;

	/**
	 * 昵称
	 */
	private String nickName;

	/**
	 * 电话
	 */
	private String phone;

	/**
	 * 个性签名
	 */
	private String signature;

	/**
	 * 头像地址（完整URL）
	 */
	private String headIcon;

	/**
	 * 类型：1销售经理，2售后经理，3客服经理
	 */
	private int type;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	/**
	 * Returns the raw code without mapping it; any value, including an unset 0, passes through
	 * unchanged.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
