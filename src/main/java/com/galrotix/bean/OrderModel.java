/*
 * Plain data for one appointment: id, doctor name and image, content, and several date and record
 * fields. All of them are strings with plain getters and setters, and nothing is derived.
 */
package com.galrotix.bean;

/**
 * 预约数据模型
 */
public class OrderModel extends BaseModel {
	private String id;
	private String doctorName;
	private String doctorImage;
	private String content;
	/**
	 * createDate, appointmentDate, mettingDate and mettingRecordDate are separate text dates. This
	 * model does not order or compare them.
	 */
	private String createDate;
	private String appointmentDate;
	private String mettingDate;
	/**
	 * mettingRecord holds free text, kept apart from its date in mettingRecordDate.
	 */
	private String mettingRecord;
	private String mettingRecordDate;

	public OrderModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorImage() {
		return doctorImage;
	}

	public void setDoctorImage(String doctorImage) {
		this.doctorImage = doctorImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getAppointmentDate() {
		return appointmentDate;
	}

	public void setAppointmentDate(String appointmentDate) {
		this.appointmentDate = appointmentDate;
	}

	public String getMettingDate() {
		return mettingDate;
	}

	public void setMettingDate(String mettingDate) {
		this.mettingDate = mettingDate;
	}

	public String getMettingRecord() {
		return mettingRecord;
	}

	public void setMettingRecord(String mettingRecord) {
		this.mettingRecord = mettingRecord;
	}

	public String getMettingRecordDate() {
		return mettingRecordDate;
	}

	public void setMettingRecordDate(String mettingRecordDate) {
		this.mettingRecordDate = mettingRecordDate;
	}
}
