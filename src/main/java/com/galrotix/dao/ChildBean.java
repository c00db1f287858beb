package com.galrotix.dao;

import com.galrotix.bean.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * Tips: 儿童档案(咨询/预约提交过的患者)
 * 
 */
@DatabaseTable(tableName = "child")
public class ChildBean extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert; no getter or setter exposes it, so ORMLite sets the
	 * field directly.
	 */
	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer _id;
	/** 姓名 */
	@DatabaseField(columnName = "name")
	private String name;
	/** 性别 "0"男 "1"女 */
	@DatabaseField(columnName = "gender")
	private String gender;
	/** 出生日期 */
	@DatabaseField(columnName = "createDate")
	private String createDate;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
