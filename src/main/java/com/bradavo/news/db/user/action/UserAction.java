/*
 * Keeps per-user saved news titles in the save_news table of the Config.DBPATH database. SQL is
 * built by string concatenation, with quote doubling single quotes in each value. The user id is
 * read from the "sys" preferences.
 */
package com.bradavo.news.db.user.action;

import android.content.Context;

import com.bradavo.news.config.Config;
import com.bradavo.news.db.UserMode;
import com.framework.wujun.base.db.BaseModeMap;
import com.framework.wujun.base.unit.SharedPreferencesHelp;

import java.util.List;
import java.util.Map;

/*
 * 用户操作动作
 */
public class UserAction {

	public final static String SAVE_TABLENAME = "save_news";

	// 转义 SQL 字符串字面量中的单引号
	private static String quote(String value) {
		// Doubling the quote keeps the value inside the literal; for example, it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	public static boolean isSave(Context mContext, String news_title) {
		String user_id = SharedPreferencesHelp.getKey(mContext, "sys",UserMode.USERID);
		if (user_id == null || user_id.length() < 1) {
			return false;
		}else {
			String sql = "select * from "+SAVE_TABLENAME+" where news_title='" + quote(news_title)
			+ "' and user_id ='" + quote(user_id) + "'";
			List<Map> list = BaseModeMap.getListMap(Config.DBPATH, sql);
			// Any non-null list from getListMap counts as saved.
			if (list != null) {
				return true;
			}
		}
		return false;
	}

	public static void SaveNews(Context mContext, String news_title) {
		
		// Concatenating "" turns a missing user id into the text "null", so the row is still
		// inserted under that id.
		String user_id = SharedPreferencesHelp.getKey(mContext, "sys",UserMode.USERID) + "";
		String sql = "insert into "+SAVE_TABLENAME+" (news_title,user_id) values('" + quote(news_title)
				+ "','" + quote(user_id) + "')";
		BaseModeMap.ExeclSql(Config.DBPATH, sql);

	}

	public static void delete( String news_title) {
		// The match is on title alone, so the matching rows of every user are removed.
		String sql = "delete from "+SAVE_TABLENAME+" where news_title='"+quote(news_title)+"'";
		BaseModeMap.ExeclSql(Config.DBPATH, sql);
	}

}
