/*
 * Serializable message-type switch, with its on/off state as an int, plus a nested list in entity.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class SystemMsgInfo implements Serializable {

	/** 消息类型 */
	public int msgType;

	/** 是否开启 */
	public int isOpend;

	public List<SystemMsgInfo> entity;
}
