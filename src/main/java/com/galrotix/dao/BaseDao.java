/*
 * A generic base for table access: each subclass supplies its table's Dao and inherits lookups,
 * counts, saves and deletes built on it. Every helper calls getDao again, and getHelper returns
 * the shared DatabaseHelper for the stored context.
 */
package com.galrotix.dao;

import android.content.Context;

import com.galrotix.utils.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Tips: 数据库管理者基类，子类给出各自表的Dao
 * 
 */

public abstract class BaseDao<T, ID> {

	private Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

	public abstract Dao<T, ID> getDao() throws SQLException;

	public DatabaseHelper getHelper() {
		return DatabaseHelper.getHelper(context);
	}

	/**
	 * 某列等于value的记录是否存在
	 */
	public boolean isExist(String column, Object value) throws SQLException {
		// Uses countOf on the filtered query, so no rows are loaded; the result is true when one
		// or more rows match.
		return getDao().queryBuilder().where().eq(column, value).countOf() > 0;
	}

	/**
	 * 删除某列等于value的记录
	 */
	public int deleteById(String column, Object value) throws SQLException {
		DeleteBuilder<T, ID> deleteBuilder = getDao().deleteBuilder();
		deleteBuilder.where().eq(column, value);
		// Returns the number of rows removed, which is 0 when none match.
		return deleteBuilder.delete();
	}

	public int save(T t) throws SQLException {
		return getDao().create(t);
	}

	public long countOf() throws SQLException {
		return getDao().countOf();
	}

	public int delete(T t) throws SQLException {
		return getDao().delete(t);
	}

	/**
	 * 全部记录，按插入先后排列；出错时返回空列表
	 */
	public List<T> queryAll() {
		try {
			// Copying into a new ArrayList gives the caller a list it may change freely.
			return new ArrayList<T>(getDao().queryForAll());
		} catch (SQLException e) {
			LogUtil.e("BaseDao", "查询失败 " + e.toString());
			return new ArrayList<T>();
		}
	}

	/**
	 * 某列等于value的第一条记录，没有时返回null
	 */
	public T queryById(String column, Object value) throws SQLException {
		// queryForFirst stops at one row, so when several rows match, which one comes back depends
		// on the database.
		return getDao().queryBuilder().where().eq(column, value).queryForFirst();
	}

}
