/*
 * Plain data for one notice: questionId, title, content and noticeTime, all strings with plain
 * getters and setters.
 */
package com.galrotix.bean;

/**
 * 消息通知数据模型
 */
public class NotifyModel extends BaseModel {
	private String questionId;
	private String title;
	private String content;
	/**
	 * The time is kept as text, exactly as it was set, with no parsing.
	 */
	private String noticeTime;

	public NotifyModel() {
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
