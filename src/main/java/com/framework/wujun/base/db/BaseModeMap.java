/*
 * Reads and writes SQLite rows as maps instead of typed fields. getListMap runs a raw query and
 * turns each row into a map from column name to string value. saveMap builds an insert from a
 * map's keys and passes its values as bound parameters, so no quote replacement is needed.
 * SaveListMap repeats saveMap for each map. Every write goes through a synchronized ExeclSql
 * overload that opens and closes the database per statement.
 */
package com.framework.wujun.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.wujun.base.unit.LOG;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BaseModeMap {
	private static final String TAG = BaseModeMap.class.getName();
	/**
	 * 特殊值,用于标记数据库中的ID字段
	 */
	private static final String ID = "_ID";
	/**
	 * 排除插入或是修改的字段 ,约定为 exclude_ 开头的字段为不操作数据库字段
	 */
	private static final String EXCLUDEFIELD = "exclude_";
	/**
	 * 用于替换当前值的字符串,用于编码中使用到的'符号
	 */
	private static final String RKEY = "&68";

	public int _ID = -1;

	/**
	 * 获取数据库记录对应Map,并返回集合
	 * 
	 * @param databasepath
	 * @param selectsql
	 * @return
	 */
	public static List<Map> getListMap(String databasepath, String selectsql) {

		LOG.e(TAG, "dbpath:" + databasepath);
		LOG.e(TAG, "sql:" + selectsql);
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(
				databasepath, null);
		Cursor cursor = null;
		try {
			cursor = sqlbase.rawQuery(selectsql, null);
		} finally {
			if (cursor == null) {
				sqlbase.close();
			}
		}
		// 获取存放数据的对象
		List<Map> list = new ArrayList<Map>();

		// 根据查询结果集获取出结果

		boolean isGetColumn = true;
		// Column names are read once, from the first row, and reused for every row.
		String[] ColumnNames = null;
		if (cursor.moveToFirst() && cursor.getCount() > 0) {

			do {

				try {
					if (isGetColumn) {
						ColumnNames = cursor.getColumnNames();
						// 首先获取全部的字段名称
						isGetColumn = false;
					}
					Map map = new HashMap(ColumnNames.length);

					for (String key : ColumnNames) {
						// Every column is read as a string, so numbers come back as text and NULL
						// as null.
						String value = cursor.getString(cursor
								.getColumnIndex(key));
						map.put(key, value);
					}

					list.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
			cursor.close();
			sqlbase.close();
		} else {
			// When the query returns no rows, the result is null rather than an empty list.
			cursor.close();
			sqlbase.close();
			LOG.e(TAG, "SelectList find resultset is null");
			list = null;

		}

		return list;

	}

	/**
	 * 保存Maplist
	 * 
	 * @param databasepath
	 * @param tablename
	 * @param list
	 */
	public static void SaveListMap(String databasepath, String tablename,
			List<Map> list) {

		if (list == null) {
			LOG.e(TAG, "SaveListMaps find list is null");
			return;
		}
		// Each map gets its own saveMap call and its own connection; the inserts are not grouped.
		for (Map map : list) {
			saveMap(databasepath, tablename, map);
		}
	}

	/**
	 * 保存Map
	 * 
	 * @param databasepath
	 * @param tablename
	 * @param map
	 */
	public static void saveMap(String databasepath, String tablename, Map map) {
		StringBuilder start = new StringBuilder();
		StringBuilder end = new StringBuilder();
		start.append("insert into  " + tablename + " (");
		end.append(" values (");
		// 值通过参数绑定传入
		List<Object> args = new ArrayList<Object>();
		boolean isfrst = true;
		// Example: {title=a, n=null} gives insert into  t ('title','n') values (?,?); with args
		// [a, null]. The map's iteration order decides the column order.
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = entry.getKey().toString();
			// 数据库中的 NULL 仍存为 NULL
			String value = entry.getValue() == null ? null : entry.getValue().toString();

			if (isfrst) {
				start.append("'" + key + "'");
				end.append("?");
				isfrst = false;
			} else {
				start.append(",'" + key + "'");
				end.append(",?");
			}
			args.add(value);

		}
		start.append(")");
		end.append(");");
		start.append(end);
		ExeclSql(databasepath, start.toString(), args.toArray());

	}

	public void println() {

		Field[] f = this.getClass().getFields();
		try {
			LOG.e(TAG, "------------------start print----------------");
			for (Field fd : f) {

				LOG.e(TAG, fd.getName() + ":" + fd.get(this));

			}
			LOG.e(TAG, "------------------end print----------------");
			LOG.e(TAG, "");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 同步执行sql语句
	 * 
	 * @param dbpath
	 * @param sql
	 */
	public synchronized static void ExeclSql(String dbpath, String sql) {
		if (sql == null) {
			LOG.e(TAG, "Execlsql find sql is null");
		}
		LOG.i(TAG, "dbpath:" + dbpath);
		LOG.i(TAG, "sql:" + sql);

		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(dbpath,
				null);
		try {
			sqlbase.execSQL(sql);
		} finally {
			sqlbase.close();
		}
	}

	/**
	 * 同步执行带绑定参数的sql语句
	 * 
	 * @param dbpath
	 * @param sql
	 * @param args
	 */
	private synchronized static void ExeclSql(String dbpath, String sql,
			Object[] args) {
		LOG.i(TAG, "dbpath:" + dbpath);
		LOG.i(TAG, "sql:" + sql);

		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(dbpath,
				null);
		try {
			// Because these static methods are synchronized, they lock on BaseModeMap.class, which
			// is a different lock from the one BaseMode's ExeclSql uses.
			sqlbase.execSQL(sql, args);
		} finally {
			sqlbase.close();
		}
	}

}
