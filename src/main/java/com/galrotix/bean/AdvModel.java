/*
 * Plain data for one ad entry: image, url and title, all strings. It is Serializable through
 * BaseModel, so it can travel in an Intent or a Bundle.
 */
package com.galrotix.bean;

/**
 * 首页广告（轮播图）数据模型
 */
public class AdvModel extends BaseModel {
	private String image;
	private String url;
	private String title;

	public AdvModel() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
