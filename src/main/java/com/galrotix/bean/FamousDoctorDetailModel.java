/*
 * Plain data for a doctor's detail view: id, image, position, history, speciality and profession
 * history as strings, plus nested hospital and office models. Each field has a plain getter and
 * setter, and the object is Serializable through BaseModel.
 */
package com.galrotix.bean;

/**
 * 名医详情数据模型
 */
public class FamousDoctorDetailModel extends BaseModel {
	private String id;
	private String image;
	private String position;
	private String history;
	/**
	 * The nested models also extend BaseModel, so they are serialized together with this detail
	 * object.
	 */
	private HospitalModel hospital;
	private OfficeModel hospitalOffice;
	/**
	 * speciality and professionHistory are free text, stored as set.
	 */
	private String speciality;
	private String professionHistory;

	public FamousDoctorDetailModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getHistory() {
		return history;
	}

	public void setHistory(String history) {
		this.history = history;
	}

	public HospitalModel getHospital() {
		return hospital;
	}

	public void setHospital(HospitalModel hospital) {
		this.hospital = hospital;
	}

	public OfficeModel getHospitalOffice() {
		return hospitalOffice;
	}

	public void setHospitalOffice(OfficeModel hospitalOffice) {
		this.hospitalOffice = hospitalOffice;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getProfessionHistory() {
		return professionHistory;
	}

	public void setProfessionHistory(String professionHistory) {
		this.professionHistory = professionHistory;
	}
}
