/*
 * Ties the shared DAO base to ChildBean records keyed by Integer, obtaining the ORMLite Dao for
 * that class from getHelper().
 */
package com.galrotix.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 
 * Tips: 儿童档案数据库管理者
 * 
 */

public class ChildDao extends BaseDao<ChildBean, Integer> {

	public ChildDao(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dao<ChildBean, Integer> getDao() throws SQLException {
		return getHelper().getDao(ChildBean.class);
	}

}
