/*
 * Serializable message entry with an int vehicle ID, whose entityList can nest further entries.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class SystemMsgListItem implements Serializable{
	public int msgid;
	public int vehicleid;
	public String message;
	public String time;
	public List<SystemMsgListItem> entityList;
}
