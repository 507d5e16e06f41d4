/*
 * Wraps InputMethodManager to toggle the soft keyboard, or to hide it for a given text field.
 */
package com.bradavo.news.units;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHelp {

	public static void KeyboardHelpChange(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both branches make the identical toggle call, so the result is a plain flip of the
		// keyboard's visibility whatever isActive reports.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public static void KeyboardHelpHidden(Context context,EditText mEditText){
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any exception, for example from a null mEditText, is swallowed, so hiding is
		// best-effort.
		try {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		
	}

}
