/*
 * Holds an office's id and name as strings; it is nested in the doctor models.
 */
package com.galrotix.bean;

/**
 * 科室数据模型
 */
public class OfficeModel extends BaseModel {
	private String id;
	private String name;

	public OfficeModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
