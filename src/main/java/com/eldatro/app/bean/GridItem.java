package com.eldatro.app.bean;

import java.io.Serializable;

/**
 * One local dashcam photo or video in the album grids: file path, thumbnail path, day text
 * ("yyyy年MM月dd日"), header section and selection mark. Sorted newest day first.
 */
public class GridItem implements Serializable, Comparable<GridItem> {
	private static final long serialVersionUID = 1L;

	/**
	 * 文件路径
	 */
	private String path;

	/**
	 * 日期，格式 yyyy年MM月dd日
	 */
	private String time;

	/**
	 * 本地缩略图路径
	 */
	private String localThumbnailPath;

	/**
	 * 所属分组（同一天同一组）
	 */
	private int section;

	/**
	 * 是否选中
	 */
	private boolean check;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocalThumbnailPath() {
		return localThumbnailPath;
	}

	public void setLocalThumbnailPath(String localThumbnailPath) {
		this.localThumbnailPath = localThumbnailPath;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * The zero-padded day text sorts like the date, so comparing it puts newer days first.
	 */
	@Override
	public int compareTo(GridItem another) {
		return another.getTime().compareTo(this.time);
	}
}
