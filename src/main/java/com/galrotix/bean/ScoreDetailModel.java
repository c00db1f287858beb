/*
 * Holds one entry of the points history: deal type, creation date and two point figures. All are
 * strings, set and read without checks.
 */
package com.galrotix.bean;

/**
 * 积分明细数据模型
 */
public class ScoreDetailModel extends BaseModel {
	private String dealType;
	private String createDate;
	/**
	 * Both point figures are text, so sums or sign checks need parsing first.
	 */
	private String integralCount;
	private String dealIntegral;

	public ScoreDetailModel() {
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIntegralCount() {
		return integralCount;
	}

	public void setIntegralCount(String integralCount) {
		this.integralCount = integralCount;
	}

	public String getDealIntegral() {
		return dealIntegral;
	}

	public void setDealIntegral(String dealIntegral) {
		this.dealIntegral = dealIntegral;
	}
}
