/*
 * Serializable bean used both as one marketing item and as a page of such items. The item fields
 * describe a single entry, while entityList carries the entries of one page, each itself a
 * MarketInfo. It also extends PageResult, and every member here is a plain getter or setter with
 * no checks.
 */
package com.eldatro.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 营销活动资讯，"/information/info/query" 回复的 pageResult；entityList 为本页记录。
 */
public class MarketInfo extends PageResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 图片key
	 */
	private String imageURL;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 内容
	 */
	private String memo;

	/**
	 * 发布人
	 */
	private String publisher;

	/**
	 * 发布时间
	 */
	private String publishDate;

	/**
	 * 本页记录
	 */
	private List<MarketInfo> entityList;

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * Null until set; the getter returns the stored list itself, so callers share it rather than a
	 * copy.
	 */
	public List<MarketInfo> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<MarketInfo> entityList) {
		this.entityList = entityList;
	}
}
