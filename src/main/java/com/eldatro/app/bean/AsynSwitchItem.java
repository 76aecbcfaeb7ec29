/*
 * Serializable record of one message type's title, on/off state and list position.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class AsynSwitchItem implements Serializable {

	/** 消息类型 */
	public int msgType;

	/** 消息内容 */
	public String msgTitle;

	public boolean isOpend;
	
	public int position;
}
