/*
 * Plain data for one article. The id, url, title, digest, update date and cover image are all held
 * as strings, with a getter and a setter each, and the class is Serializable through BaseModel.
 */
package com.galrotix.bean;

/**
 * 文章数据模型
 */
public class ArticleModel extends BaseModel {
	private String id;
	private String url;
	private String title;
	private String digest;
	/**
	 * The update date is kept as text, exactly as it was set; this model does no parsing or
	 * formatting.
	 */
	private String updateDate;
	private String coverImage;

	public ArticleModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
}
