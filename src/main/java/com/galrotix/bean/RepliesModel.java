/*
 * Groups one reply from a question's detail with its reward info and its list of reply images.
 * Each part is a separate model that is set and read on its own, and any of them stays null until
 * set.
 */
package com.galrotix.bean;

import java.util.List;

/**
 * 问题详情中一条回复的数据模型（回复、答谢信息、回复图片）
 */
public class RepliesModel extends BaseModel {
	private ReplyModel reply;
	private RewardInfoModel rewardInfo;
	private List<ImagesModel> replyImages;

	public RepliesModel() {
	}

	public ReplyModel getReply() {
		return reply;
	}

	public void setReply(ReplyModel reply) {
		this.reply = reply;
	}

	public RewardInfoModel getRewardInfo() {
		return rewardInfo;
	}

	public void setRewardInfo(RewardInfoModel rewardInfo) {
		this.rewardInfo = rewardInfo;
	}

	public List<ImagesModel> getReplyImages() {
		return replyImages;
	}

	public void setReplyImages(List<ImagesModel> replyImages) {
		this.replyImages = replyImages;
	}
}
