/*
 * Maps one saved consultation draft in the refer table: patient name, birth date, comma-joined
 * image paths, a privacy flag and sex, all stored as strings.
 */
package com.galrotix.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * Tips: 咨询草稿(按患者姓名保存)
 * 
 */
@DatabaseTable(tableName = "refer")
public class ReferBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated by the database on insert; here it serves only as the primary key.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer _id;
	/** 患者姓名 */
	@DatabaseField(columnName = "sickName")
	private String sickName;
	/** 出生日期 */
	@DatabaseField(columnName = "birthday")
	private String birthday;
	/** 图片地址，逗号分隔 */
	@DatabaseField(columnName = "imagesString")
	private String imagesString;
	/** 是否隐私 "true"/"false" */
	@DatabaseField(columnName = "reservePrivacy")
	private String reservePrivacy;
	/** 性别 "1"男 "2"女 */
	@DatabaseField(columnName = "sex")
	private String sex;

	public String getSickName() {
		return sickName;
	}

	public void setSickName(String sickName) {
		this.sickName = sickName;
	}

	/**
	 * Birth date, the image string and sex have setters but no getters in this class, so they are
	 * written to the row without being read back through this class.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setImagesString(String imagesString) {
		this.imagesString = imagesString;
	}

	public String getReservePrivacy() {
		return reservePrivacy;
	}

	public void setReservePrivacy(String reservePrivacy) {
		this.reservePrivacy = reservePrivacy;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

}
