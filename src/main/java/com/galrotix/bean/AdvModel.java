package com.galrotix.bean;

/**
 * 首页广告（轮播图）数据模型
 */
public class AdvModel extends BaseModel {
	private String image;
	private String url;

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
}
