/*
 * A thin wrapper over the "sys" SharedPreferences file, where the logged-in user's id, name and
 * password are kept. BackServices and UserAction read those entries, and isLogin treats any
 * non-empty user id as signed in.
 */
package com.bradavo.news.db;

import android.content.Context;

import com.framework.wujun.base.unit.SharedPreferencesHelp;

/*
 * 用户数据 详细
 */
public class UserMode {

	private final static String TABNAME = "userinfo";

	public final static String USERID = "user_id";

	public final static String NICKNAME = "Nickname";

	public final static String USERNAME = "Username";

	public final static String USERPASS = "Userpass";
	
	public static final String LAST_BUTTON_PAGE = "last_button_page";

	/**
	 * Every key lives in the same "sys" file, so these keys share one namespace with values other
	 * code stores there.
	 */
	public static String getValueByKey(Context mContext, String key) {
		return SharedPreferencesHelp.getKey(mContext, "sys", key);
	}
	
	public static void setValueByKey(Context mContext, String key ,String value) {
		SharedPreferencesHelp.saveKey(mContext, "sys", key ,value);
	}

	public static boolean isLogin(Context mContext) {
		String userid = SharedPreferencesHelp.getKey(mContext, "sys",	UserMode.USERID);
		// Both null and an empty string count as logged out.
		if (userid != null && userid.length() >= 1) {
			return true;
		}
		return false;
	}

}
