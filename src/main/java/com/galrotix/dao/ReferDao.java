/*
 * Ties the shared DAO base to ReferBean records keyed by Integer, obtaining the ORMLite Dao for
 * that class from getHelper().
 */
package com.galrotix.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 
 * Tips: 适用对象数据库管理者
 * 
 */

public class ReferDao extends BaseDao<ReferBean, Integer> {

	public ReferDao(Context context) {
		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Dao<ReferBean, Integer> getDao() throws SQLException {
		return getHelper().getDao(ReferBean.class);
	}

}
