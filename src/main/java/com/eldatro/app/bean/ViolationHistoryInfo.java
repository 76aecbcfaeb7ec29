/*
 * Serializable violation record with time, code, area, fine, points and content, all as strings;
 * entityList carries a list of such records.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 违章信息bean
 *
 */
public class ViolationHistoryInfo implements Serializable {
	/** 时间 */
	public String datestr;

	/** 代码 */
	public String breakrulesCode;

	public String area;
	public String deal;
	public String status; 
	/** 罚款 */
	public String penalty;
	
	public String content;
	
	/** 扣分 */
	public String deductScore;
	
	/** 列表 */
	public List<ViolationHistoryInfo> entityList;
}
