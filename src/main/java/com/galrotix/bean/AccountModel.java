/*
 * Holds one string, accountLimit, with a getter and a setter, and is Serializable through
 * BaseModel.
 */
package com.galrotix.bean;

/**
 * 账户数据模型（余额）
 */
public class AccountModel extends BaseModel {
	private String accountLimit;

	public AccountModel() {
	}

	public String getAccountLimit() {
		return accountLimit;
	}

	public void setAccountLimit(String accountLimit) {
		this.accountLimit = accountLimit;
	}
}
