/*
 * Holds one row of a question list. Every field is text except searchWordIndex, an int that is 0
 * until set. Setters store values unchanged and getters return them, with no parsing or checks.
 */
package com.galrotix.bean;

/**
 * 问题列表数据模型
 */
public class QuestionModel extends BaseModel {
	private String questionId;
	private String mark;
	private String title;
	private String sex;
	private String age;
	private String createDate;
	private String doctorName;
	/**
	 * The reply count is text, so callers must parse it before doing any arithmetic.
	 */
	private String doctorReplaySize;
	private String replayDate;
	private String rewardSize;
	private String userIsReward;
	private String remarkLimit;
	/**
	 * The unread count is also text and stays null until set, not 0.
	 */
	private String userUnreadSize;
	/**
	 * An int offset shaped like the index argument of DataManager.setTextViewSearchColor. When
	 * passed there, the word is coloured only if the offset is 0 or more and offset plus word
	 * length is at most the title length. For example, offset 2 with a 3-character word in a
	 * 6-character title colours positions 2 to 4.
	 */
	private int searchWordIndex;

	public QuestionModel() {
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorReplaySize() {
		return doctorReplaySize;
	}

	public void setDoctorReplaySize(String doctorReplaySize) {
		this.doctorReplaySize = doctorReplaySize;
	}

	public String getReplayDate() {
		return replayDate;
	}

	public void setReplayDate(String replayDate) {
		this.replayDate = replayDate;
	}

	public String getRewardSize() {
		return rewardSize;
	}

	public void setRewardSize(String rewardSize) {
		this.rewardSize = rewardSize;
	}

	public String getUserIsReward() {
		return userIsReward;
	}

	public void setUserIsReward(String userIsReward) {
		this.userIsReward = userIsReward;
	}

	public String getRemarkLimit() {
		return remarkLimit;
	}

	public void setRemarkLimit(String remarkLimit) {
		this.remarkLimit = remarkLimit;
	}

	public String getUserUnreadSize() {
		return userUnreadSize;
	}

	public void setUserUnreadSize(String userUnreadSize) {
		this.userUnreadSize = userUnreadSize;
	}

	public int getSearchWordIndex() {
		return searchWordIndex;
	}

	public void setSearchWordIndex(int searchWordIndex) {
		this.searchWordIndex = searchWordIndex;
	}
}
