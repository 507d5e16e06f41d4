/*
 * Looks up a child view by id inside a View or an Activity; the result is null when the id is not
 * found.
 */
package com.framework.wujun.base.unit;

import android.app.Activity;
import android.view.View;

/**
 * 查找控件
 */
public class UIS {

	public static View findViewById(View view, int id) {
		return view.findViewById(id);
	}

	public static View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
