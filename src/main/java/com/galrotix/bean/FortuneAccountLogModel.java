/*
 * Plain data for one account transaction entry, with every field held as a string and a plain
 * getter and setter for each.
 */
package com.galrotix.bean;

/**
 * 账户交易记录数据模型
 */
public class FortuneAccountLogModel extends BaseModel {
	/**
	 * Two forms of the transaction type are kept side by side, and this model does not link or
	 * derive one from the other.
	 */
	private String transactionType;
	private String transactionTypeString;
	private String createDate;
	/**
	 * balance and dealLimitString are text, so callers must parse them before comparing or adding
	 * amounts.
	 */
	private String balance;
	private String dealLimitString;

	public FortuneAccountLogModel() {
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionTypeString() {
		return transactionTypeString;
	}

	public void setTransactionTypeString(String transactionTypeString) {
		this.transactionTypeString = transactionTypeString;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getDealLimitString() {
		return dealLimitString;
	}

	public void setDealLimitString(String dealLimitString) {
		this.dealLimitString = dealLimitString;
	}
}
