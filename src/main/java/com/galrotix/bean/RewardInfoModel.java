/*
 * Describes the reward attached to a reply: a type plus money, flowers, panents and count. Each is
 * a string with no parsing or validation.
 */
package com.galrotix.bean;

/**
 * 回复的答谢信息数据模型
 */
public class RewardInfoModel extends BaseModel {
	private String type;
	private String money;
	private String flowers;
	/**
	 * This name differs from the pennants field in QuestionDetailModel; anything that matches by
	 * property name must use panents.
	 */
	private String panents;
	private String count;

	public RewardInfoModel() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getFlowers() {
		return flowers;
	}

	public void setFlowers(String flowers) {
		this.flowers = flowers;
	}

	public String getPanents() {
		return panents;
	}

	public void setPanents(String panents) {
		this.panents = panents;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
