/*
 * Carries the outcome of submitting a question: a message and an unrewarded count. Both are
 * strings that start as null and are returned as last set.
 */
package com.galrotix.bean;

/**
 * 提交问题返回结果数据模型
 */
public class ResultModel extends BaseModel {
	private String unRewardSize;
	private String message;

	public ResultModel() {
	}

	public String getUnRewardSize() {
		return unRewardSize;
	}

	public void setUnRewardSize(String unRewardSize) {
		this.unRewardSize = unRewardSize;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
