/*
 * Serializable paging data: page index, page size, total item count and total page count.
 */
package com.eldatro.app.bean;

import java.io.Serializable;

public class PageResult implements Serializable {
	private static final long serialVersionUID = 1264L;
	public int pageIndex;
	public int pageSize;
	public int totalCount;
	public int totalPage;
}
