/*
 * Serializable holder of one setting's attributes as public fields, with listitem holding child
 * settings. println logs each public field's name and value through reflection, so any public
 * field added later is printed too, while the private constants are not.
 */
package com.framework.wujun.personal;

import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class SettingMode implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = SettingMode.class.getName();

	public String name = "";
	public int id = -1;
	public int visible = 0;
	public String key = "";
	public int type = -1;
	public String change = "0";
	public String select = "";
	public int edit = 0;
	public int maxlength = 0;
	public int minlength = 0;
	public int calsstype = 0;
	public String value = "";
	public String desc = "";
	public String hit = "";
	
	public List<SettingMode> listitem;

	public void println() {
		Field[] f = this.getClass().getFields();
		try {
			Log.e(TAG, "------------------start print----------------");
			for (Field fd : f) {
				Log.e(TAG, fd.getName() + ":" + fd.get(this));
			}
			Log.e(TAG, "------------------end print----------------");
			Log.e(TAG, "");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
