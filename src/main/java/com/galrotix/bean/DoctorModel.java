/*
 * Plain data for a doctor's profile: head image, names, position, hospital, office and several
 * counts. Text fields are strings, while hospital and office are nested models. Every field has a
 * plain getter and setter, and the whole object is Serializable through BaseModel.
 */
package com.galrotix.bean;

/**
 * 医生详情数据模型（医生资料弹窗）
 */
public class DoctorModel extends BaseModel {
	private String headImage;
	private String nickname;
	private String realName;
	private String position;
	/**
	 * The nested HospitalModel and OfficeModel also extend BaseModel, so serializing a doctor
	 * serializes them with it.
	 */
	private HospitalModel hospital;
	private OfficeModel hospitalOffice;
	/**
	 * flowers, pennants, awards, shares and answers are held as strings, so callers must parse
	 * them before doing any arithmetic or numeric comparison.
	 */
	private String flowers;
	private String pennants;
	private String awards;
	private String shares;
	private String answers;

	public DoctorModel() {
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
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

	public OfficeModel getHospitalOffice() {
		return hospitalOffice;
	}

	public void setHospitalOffice(OfficeModel hospitalOffice) {
		this.hospitalOffice = hospitalOffice;
	}

	public String getFlowers() {
		return flowers;
	}

	public void setFlowers(String flowers) {
		this.flowers = flowers;
	}

	public String getPennants() {
		return pennants;
	}

	public void setPennants(String pennants) {
		this.pennants = pennants;
	}

	public String getAwards() {
		return awards;
	}

	public void setAwards(String awards) {
		this.awards = awards;
	}

	public String getShares() {
		return shares;
	}

	public void setShares(String shares) {
		this.shares = shares;
	}

	public String getAnswers() {
		return answers;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}
}
