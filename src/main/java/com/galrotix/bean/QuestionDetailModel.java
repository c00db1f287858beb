/*
 * Holds the detail of one question as string fields plus two lists: the question's images, and its
 * reply entries. Each reply entry is a RepliesModel that bundles a reply with its reward info and
 * images. Every field starts as null. Each setter stores the given value or reference unchanged,
 * so a getter returns exactly what was last set, including null.
 */
package com.galrotix.bean;

import java.util.List;

/**
 * 问题详情数据模型
 */
public class QuestionDetailModel extends BaseModel {
	/**
	 * Kept as a String rather than a boolean, so callers must compare its text; no values are
	 * checked here.
	 */
	private String isMine;
	private String doctorId;
	private String doctorName;
	private String digest;
	private String description;
	private String help;
	private String sickName;
	private String sex;
	/**
	 * Age is text, like the counts further down, so values that are not numbers pass through this
	 * class unchecked and any parsing happens in the caller.
	 */
	private String age;
	private String userRealName;
	private String createDate;
	private String video;
	private String flowers;
	private String pennants;
	private String rewardSize;
	/**
	 * The list reference itself is stored and returned, so changes made through the getter's
	 * result are seen by this model too.
	 */
	private List<ImagesModel> questionImages;
	private List<RepliesModel> replies;

	public QuestionDetailModel() {
	}

	public String getIsMine() {
		return isMine;
	}

	public void setIsMine(String isMine) {
		this.isMine = isMine;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getSickName() {
		return sickName;
	}

	public void setSickName(String sickName) {
		this.sickName = sickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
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

	public String getRewardSize() {
		return rewardSize;
	}

	public void setRewardSize(String rewardSize) {
		this.rewardSize = rewardSize;
	}

	public List<ImagesModel> getQuestionImages() {
		return questionImages;
	}

	public void setQuestionImages(List<ImagesModel> questionImages) {
		this.questionImages = questionImages;
	}

	public List<RepliesModel> getReplies() {
		return replies;
	}

	public void setReplies(List<RepliesModel> replies) {
		this.replies = replies;
	}
}
