/*
 * Maps the public fields of subclasses onto SQLite tables through reflection. Fields of type int
 * or Integer become integer columns, String becomes varchar(64), and double or Double becomes
 * double. Other types are skipped, as are fields whose names start with exclude_. _ID is always an
 * autoincrement primary key. The static methods build create, insert, update, delete and select
 * statements as plain strings; all except the selects run through ExeclSql, which opens and closes
 * the database per call. Single quotes in strings are written as RKEY and turned back into quotes
 * when rows are read.
 */
package com.framework.wujun.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.wujun.base.unit.LOG;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基础的db模型, 自动帮你创建表,插入表,更新表,查询表
 */
public abstract class BaseMode {

	private static final String TAG = BaseMode.class.getName();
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

	/**
	 * Row key column; left out of create, insert and update column lists, and filled on select
	 * only when the query returns an _ID column.
	 */
	public int _ID = -1;

	/**
	 * Delete and getUpdateSQL use this in their where clause and never read the _ID field, so
	 * implementations decide which value identifies the row.
	 */
	public abstract int getID();

	/**
	 * 表名称
	 * 
	 * @return
	 */
	public abstract String getTableName();

	/**
	 * 数据库已id为主键,并自增创建表,
	 * 
	 * @param dbpath
	 * @param c
	 * @param excludefield
	 */
	public static void CreateTable(String dbpath, Class c, String tablename,
			Set<String> excludefield) {
		String creatsql = getCreateSQL(c, tablename, excludefield);
		ExeclSql(dbpath, creatsql);

	}

	/**
	 * 根据类型和定义的字段创造 sql语句中,只有字段值有效,ID,字段是数据库自增id
	 * 
	 * @param cls
	 * @param excludefield
	 * @return
	 */
	public static String getCreateSQL(Class cls, String tablename,
			Set<String> excludefield) {
		StringBuilder builder = new StringBuilder();
		// getFields returns only public fields, inherited ones such as _ID included, in no
		// guaranteed order, so column order follows the runtime.
		Field[] f = cls.getFields();
		if (excludefield == null) {
			excludefield = new HashSet<String>();
		}
		// Adds _ID to the caller's own set, so a passed-in set is modified; the key column is
		// declared separately below.
		excludefield.add(ID);
		builder.append("create  table if   not   exists " + tablename
				+ "( _ID INTEGER PRIMARY KEY autoincrement,");
		for (Field fd : f) {
			// 过滤不需要创建的类型
			if (excludefield == null || excludefield.contains(fd.getName())) {
			} else {
				// 过滤字段类型
				if (fd.getName().startsWith(EXCLUDEFIELD)) {
					continue;
				}

				Class c = fd.getType();
				if (c == int.class || c == Integer.class) {
					builder.append(fd.getName() + " integer");
				} else if (c == String.class) {
					builder.append(fd.getName() + " varchar(64)");
				} else if (c == double.class || c == Double.class) {
					builder.append(fd.getName() + " double");
				} else {
					// 其他类型的字段不建列
					continue;
				}

				builder.append(",");
			}
		}
		// Drops the trailing comma; with no mappable fields, it drops the comma after
		// autoincrement instead. Example: String title and int count on table news give create
		// table if   not   exists news( _ID INTEGER PRIMARY KEY autoincrement,title
		// varchar(64),count integer).
		builder.deleteCharAt(builder.length() - 1);
		builder.append(")");
		return builder.toString();
	}

	/**
	 * 保存对象的数据库
	 * 
	 * @param dbpath
	 * @param model
	 * @param excludefield
	 */
	public static void Save(String dbpath, BaseMode model,
			Set<String> excludefield) {
		String insertsql = getInsertSQL(model, excludefield);
		ExeclSql(dbpath, insertsql);
	}

	/**
	 * 更新数据库字段
	 * 
	 * @param dbpath
	 * @param model
	 * @param excludefield
	 */
	public static void Update(String dbpath, BaseMode model,
			Set<String> excludefield) {
		String updatesql = getUpdateSQL(model, excludefield);
		ExeclSql(dbpath, updatesql);
	}

	/**
	 * 根据_ID删除数据库中的行
	 * 
	 * @param dbpath
	 * @param model
	 */
	public static void Delete(String dbpath, BaseMode model) {
		String deletesql = "DELETE FROM " + model.getTableName() + " where "
				+ ID + "=" + model.getID();
		ExeclSql(dbpath, deletesql);

	}

	/**
	 * 清空表中所有内容
	 * 
	 * @param dbpath
	 * @param model
	 */
	public static void DeleteAll(String dbpath, BaseMode model) {
		String deletesql = "DELETE FROM " + model.getTableName();
		ExeclSql(dbpath, deletesql);
	}

	/**
	 * 根据sql语句查询出所有
	 * 
	 * @param dbpath
	 * @param selectsql
	 * @param c
	 * @param selectfield
	 * @return
	 */
	public static List<BaseMode> SelectList(String dbpath, String selectsql,
			Class c, Set<String> selectfield) {
		LOG.v(TAG, "dbpath:" + dbpath);
		LOG.v(TAG, "sql:" + selectsql);
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(dbpath,
				null);
		Cursor cursor = null;
		try {
			cursor = sqlbase.rawQuery(selectsql, null);
		} finally {
			if (cursor == null) {
				sqlbase.close();
			}
		}
		List<BaseMode> list = null;
		Field[] field = c.getFields();
		// 设置查询的字段的默认值
		if (selectfield == null) {
			selectfield = new HashSet<String>();
			for (Field f : field) {
				String name = f.getName();
				if (name.startsWith(EXCLUDEFIELD)) {
					continue;
				}
				selectfield.add(name);
			}
		}
		// 根据查询结果集获取出结果

		if (cursor.moveToFirst() && cursor.getCount() > 0) {
			list = new ArrayList<BaseMode>(cursor.getCount());
			do {

				try {
					// Every row needs a public no-argument constructor on c; a row that fails to
					// build or parse is printed and left out of the list.
					Class<? extends BaseMode> other = c.asSubclass(c);
					BaseMode mode = other.newInstance();
					for (Field f : field) {
						String fieldname = f.getName();
						// 表中没有对应列的字段保留默认值
						if (selectfield.contains(fieldname) && cursor.getColumnIndex(fieldname) != -1) {
							Class type = f.getType();
							String value = cursor.getString(cursor
									.getColumnIndex(fieldname));
							if (type == String.class) {
								// Turns RKEY back into single quotes, undoing the replacement done
								// by getInsertSQL and getUpdateSQL.
								value = (value + "").replace(RKEY, "'");
								f.set(mode, value);
							}
							if (type == int.class || type == Integer.class) {
								// A NULL or empty integer column becomes 0, and a NULL double
								// column becomes 0.0.
								if (value == null) {
									value = "";
								}
								if (value.length() == 0) {
									value = "0";
								}
								f.set(mode, Integer.parseInt(value));
							}
							if (type == double.class || type == Double.class) {
								if (value == null) {
									value = "0.0";
								}
								f.set(mode, Double.parseDouble(value));
							}
						}
					}
					list.add(mode);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} while (cursor.moveToNext());
			cursor.close();
			sqlbase.close();
		} else {
			cursor.close();
			sqlbase.close();
			LOG.e(TAG, "SelectList find resultset is null");
		}

		return list;

	}

	/**
	 * 按字段类型选择
	 * 
	 * @param dbpath
	 * @param c
	 * @param fileds
	 * @param where
	 * @return
	 */
	public List<BaseMode> SelectList(String dbpath, Class c, String[] fileds,
			String where) {
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		boolean isfirst = true;
		Set<String> selectset = new HashSet<String>(fileds.length);
		for (String filed : fileds) {
			selectset.add(filed);
			if (isfirst) {
				sb.append(filed);
				isfirst = false;
			} else {
				sb.append("," + filed);
			}
		}
		// The table name comes from this instance while rows are built from c. where is appended
		// verbatim, so it must carry its own where keyword or be empty. Example: {title,count}
		// with "where count>3" gives select title,count from news where count>3.
		sb.append(" from " + getTableName());
		sb.append(" " + where);
		return SelectList(dbpath, sb.toString(), c, selectset);
	}

	/**
	 * 根据对象和定义的字段创造插入sql语句,ID字段是数据库自增id
	 * 
	 * @param model
	 * @param excludefield
	 * @return
	 */
	public static String getInsertSQL(BaseMode model, Set<String> excludefield) {
		StringBuilder sb = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		sb.append("insert into  " + model.getTableName() + " (");
		sb2.append(" values (");

		Field[] field = model.getClass().getFields();
		if (excludefield == null) {
			excludefield = new HashSet<String>();
		}
		// As in getCreateSQL, _ID joins the caller's set so that the database assigns the key.
		excludefield.add(ID);

		for (Field fd : field) {
			try {
				if (excludefield.contains(fd.getName())) {
					continue;
				}
				// 过滤字段类型
				if (fd.getName().startsWith(EXCLUDEFIELD)) {
					continue;
				}

				Class c = fd.getType();
				// Values are read as text first; null numbers become 0 or 0.0, and null strings
				// become an empty quoted value.
				String value = fd.get(model) == null ? null : fd.get(model) + "";

				if (c == String.class) {
					sb.append(fd.getName() + ",");

					if (value == null) {
						value = "";
					} else {
						// Replacing quotes with RKEY keeps each value one quoted literal. Example:
						// title it's and count 2 give insert into  news (title,count) values
						// ('it&68s',2).
						value = value.replace("'", RKEY);
					}
					sb2.append("'" + value + "',");
				}
				if (c == int.class || c == Integer.class) {
					sb.append(fd.getName() + ",");
					int intValue = 0;
					if (value == null) {
						intValue = 0;
					} else {
						intValue = Integer.parseInt(value);
					}
					sb2.append(intValue + ",");
				}
				if (c == double.class || c == Double.class) {
					sb.append(fd.getName() + ",");
					double douresult = 0.0;
					if (value == null) {
						douresult = 0.0;
					} else {
						douresult = Double.parseDouble(value);
					}
					sb2.append(douresult + ",");
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		// Removes the trailing comma from both the column list and the value list before joining
		// them.
		sb.deleteCharAt(sb.length() - 1);
		sb.append(")");
		sb2.deleteCharAt(sb2.length() - 1);
		sb2.append(")");

		return sb.append(sb2.toString()).toString();
	}

	/**
	 * 创建修改sql
	 * 
	 * @param model
	 * @param updatefield
	 * @return
	 */
	public static String getUpdateSQL(BaseMode model, Set<String> updatefield) {
		StringBuilder buff = new StringBuilder();
		buff.append("update " + model.getTableName() + " set ");

		Field[] fs = model.getClass().getFields();
		// 更新字段为空的时候更新全部字段
		if (updatefield == null) {
			updatefield = new HashSet<String>(fs.length);
			for (Field f : fs) {

				// 排除_ID字段
				if (f.getName().equals(ID)) {
					continue;
				}
				// 排除 exclude_ 开头的字段
				if (f.getName().startsWith(EXCLUDEFIELD)) {
					continue;
				}
				updatefield.add(f.getName());
			}
		}

		// Names are checked again here because a caller-supplied set may contain _ID or exclude_
		// fields; those are never written.
		for (Field f : fs) {
			// 排除_ID字段
			if (f.getName().equals(ID)) {
				continue;
			}
			// 排除 exclude_ 开头的字段
			if (f.getName().startsWith(EXCLUDEFIELD)) {
				continue;
			}
			// 需要更新的字段
			if (!updatefield.contains(f.getName())) {
				continue;
			}

			try {
				Class c = f.getType();
				String value = f.get(model) == null ? null : f.get(model) + "";

				if (c == String.class) {

					if (value == null) {
						value = "";
					} else {
						value = value.replace("'", RKEY);
					}
					buff.append(f.getName() + "='" + value + "',");
				}
				if (c == int.class || c == Integer.class) {
					int intValue = 0;
					if (value == null) {
						intValue = 0;
					} else {
						intValue = Integer.parseInt(value);
					}
					buff.append(f.getName() + "=" + intValue + ",");
				}
				if (c == double.class || c == Double.class) {
					double douresult = 0.0;
					if (value == null) {
						douresult = 0.0;
					} else {
						douresult = Double.parseDouble(value);
					}
					buff.append(f.getName() + "=" + douresult + ",");
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		buff.deleteCharAt(buff.length() - 1);
		// Targets the row from getID; e.g. getID 7 with title x gives update news set title='x'
		// where _ID =7.
		buff.append(" where _ID =" + model.getID());
		return buff.toString();
	}

	public void println() {

		// Logs every public field at error level, including _ID and exclude_ fields.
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
		// A null sql is only logged; execution still goes on.
		if (sql == null) {
			LOG.e(TAG, "Execlsql find sql is null");
		}
		LOG.i(TAG, "dbpath:" + dbpath);
		LOG.i(TAG, "sql:" + sql);

		// Each call opens and closes its own connection. Being synchronized on BaseMode.class,
		// these statements run one at a time, while SelectList takes no lock.
		SQLiteDatabase sqlbase = SQLiteDatabase.openOrCreateDatabase(dbpath,
				null);
		try {
			sqlbase.execSQL(sql);
		} finally {
			sqlbase.close();
		}
	}

}
