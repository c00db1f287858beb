/*
 * Plain data for one row of a doctor list: id, nickname, position, image and a nested hospital,
 * each with a plain getter and setter.
 */
package com.galrotix.bean;

/**
 * 名医列表数据模型
 */
public class FamousDoctorModel extends BaseModel {
	private String id;
	private String nickname;
	private String position;
	/**
	 * Only the nested HospitalModel is kept here. The office appears only in the detail and
	 * profile models.
	 */
	private HospitalModel hospital;
	private String image;

	public FamousDoctorModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public HospitalModel getHospital() {
		return hospital;
	}

	public void setHospital(HospitalModel hospital) {
		this.hospital = hospital;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
