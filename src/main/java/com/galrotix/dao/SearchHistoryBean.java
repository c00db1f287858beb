package com.galrotix.dao;

import com.galrotix.bean.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 
 * Tips: 搜索历史(列 id 存搜索的文字)
 * 
 */
@DatabaseTable(tableName = "search_history")
public class SearchHistoryBean extends BaseModel {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = "_id")
	private Integer _id;
	/** 搜索文字，用于查重 */
	@DatabaseField(columnName = "id")
	private String id;
	/** 显示的文字 */
	@DatabaseField(columnName = "word")
	private String word;

	/**
	 * Returns the value of the id column, which holds searched text, not the _id row key.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

}
