/*
 * Ties the shared DAO base to SearchHistoryBean records keyed by Integer, obtaining the ORMLite
 * Dao for that class from getHelper() on each call.
 */
package com.galrotix.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 
 * Tips: 搜索历史记录管理者
 * 
 */

public class SearchHistoryDao extends BaseDao<SearchHistoryBean, Integer> {

	public SearchHistoryDao(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dao<SearchHistoryBean, Integer> getDao() throws SQLException {
		return getHelper().getDao(SearchHistoryBean.class);
	}

}
