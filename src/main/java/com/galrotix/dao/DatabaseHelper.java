/*
 * Opens the app's ORMLite SQLite database and creates its three tables, child, refer and
 * search_history, on first open. One helper is kept per application context, and BaseDao obtains
 * it through getHelper. Any version upgrade drops all three tables and recreates them, so stored
 * rows are lost.
 */
package com.galrotix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galrotix.utils.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 
 * Tips: ORMLite数据库：儿童档案、草稿、搜索历史三张表
 * 
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "galrotix.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;
	private Context context;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * 全应用一个实例(应用换了就重新打开)
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {
		Context appContext = context.getApplicationContext();
		// Compared against the application context, so every activity shares the same helper.
		if (instance == null || instance.context != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChildBean.class);
			TableUtils.createTable(connectionSource, ReferBean.class);
			TableUtils.createTable(connectionSource, SearchHistoryBean.class);
		} catch (SQLException e) {
			LogUtil.e("DatabaseHelper", "建表失败 " + e.toString());
			// Rethrown unchecked because onCreate cannot declare SQLException; creation fails
			// loudly rather than going on without its tables.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// The true flag tells ORMLite to ignore errors, such as a table that does not exist.
			TableUtils.dropTable(connectionSource, ChildBean.class, true);
			TableUtils.dropTable(connectionSource, ReferBean.class, true);
			TableUtils.dropTable(connectionSource, SearchHistoryBean.class, true);
			// Recreated through onCreate, so both paths build the same schema.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			LogUtil.e("DatabaseHelper", "升级失败 " + e.toString());
			throw new RuntimeException(e);
		}
	}

}
