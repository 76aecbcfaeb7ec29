/*
 * Serializable message entry whose entityList can hold a nested list of the same entries.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

public class MyMsgListItem implements Serializable{
	public int msgid;
	public String vehicleid;
	public String message;
	public String time;
	public List<MyMsgListItem> entityList;
}
