/*
 * Reads and writes single string values in a private preferences file named by the caller; saving
 * null removes the key.
 */
package com.framework.wujun.base.unit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储 null 值删除该键
 */
public class SharedPreferencesHelp {

	public static String getKey(Context context, String file, String key) {
		// Returns null when the key is absent.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveKey(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes before returning, so a read right after sees the new value.
		editor.commit();
	}
}
