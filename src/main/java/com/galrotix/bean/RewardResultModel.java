/*
 * Holds the reply to a reward payment: a message and a balance. The balance is kept as text, so
 * callers must parse it before any arithmetic.
 */
package com.galrotix.bean;

/**
 * 答谢（打赏）返回结果数据模型
 */
public class RewardResultModel extends BaseModel {
	private String message;
	private String balance;

	public RewardResultModel() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
