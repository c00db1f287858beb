/*
 * Holds one image's accessName and title as strings; both are Serializable through BaseModel.
 */
package com.galrotix.bean;

/**
 * 图片数据模型（问题图片、回复图片）
 */
public class ImagesModel extends BaseModel {
	private String accessName;
	private String title;

	public ImagesModel() {
	}

	public String getAccessName() {
		return accessName;
	}

	public void setAccessName(String accessName) {
		this.accessName = accessName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
