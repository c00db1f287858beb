/*
 * Holds one hospital's name; it appears nested in the doctor models.
 */
package com.galrotix.bean;

/**
 * 医院数据模型
 */
public class HospitalModel extends BaseModel {
	private String name;

	public HospitalModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
