/*
 * Holds one search word as a string, with a getter and a setter.
 */
package com.galrotix.bean;

/**
 * 搜索热词数据模型
 */
public class HotWordModel extends BaseModel {
	private String word;

	public HotWordModel() {
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
