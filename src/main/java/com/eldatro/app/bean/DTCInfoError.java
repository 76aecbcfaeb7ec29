/*
 * Holds one fault record (system name, int trouble code and message) in public fields, plus a list
 * of the same type.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class DTCInfoError extends PageResult implements Serializable{
	
	/**
	 * 故障系统名称
	 */
	public String errorSystem;
	
	/**
	 * DTC故障代码
	 */
	public int dtcCode;
	
	/**
	 * 错误描述
	 */
	public String errorMessage;
	
	public List<DTCInfoError> entityList;
	
}
