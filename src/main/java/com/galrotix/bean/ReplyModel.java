/*
 * Holds the content of one reply: its type, author name, head image, text, creation date and
 * reward fields. All are strings, stored exactly as set.
 */
package com.galrotix.bean;

/**
 * 回复内容数据模型
 */
public class ReplyModel extends BaseModel {
	/**
	 * The reply type is free text here; no set of allowed values is enforced.
	 */
	private String replyType;
	private String name;
	private String headImg;
	private String content;
	private String createDate;
	/**
	 * The reward flag and limit are strings, so any check must compare text; nothing here gives
	 * them a default other than null.
	 */
	private String isReward;
	private String rewardLimit;

	public ReplyModel() {
	}

	public String getReplyType() {
		return replyType;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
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

	public String getIsReward() {
		return isReward;
	}

	public void setIsReward(String isReward) {
		this.isReward = isReward;
	}

	public String getRewardLimit() {
		return rewardLimit;
	}

	public void setRewardLimit(String rewardLimit) {
		this.rewardLimit = rewardLimit;
	}
}
