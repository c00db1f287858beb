/*
 * Plain data for one medicine: id, name, description and image address, all strings with plain
 * getters and setters. Nothing is validated or derived here.
 */
package com.galrotix.bean;

/**
 * 药品数据模型（医生推荐的药品）
 */
public class MedicineModel extends BaseModel {
	/**
	 * The id is a string, so two medicines match only when their ids are equal as text.
	 */
	private String medicineId;
	private String medicineName;
	private String medicineDescription;
	private String medicineImageUrl;

	public MedicineModel() {
	}

	public String getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(String medicineId) {
		this.medicineId = medicineId;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getMedicineDescription() {
		return medicineDescription;
	}

	public void setMedicineDescription(String medicineDescription) {
		this.medicineDescription = medicineDescription;
	}

	public String getMedicineImageUrl() {
		return medicineImageUrl;
	}

	public void setMedicineImageUrl(String medicineImageUrl) {
		this.medicineImageUrl = medicineImageUrl;
	}
}
