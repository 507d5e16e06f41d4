/*
 * Logging entry points whose bodies are all empty, so messages passed in by the network and image
 * classes produce no output; ENABLE_DEBUG is not read by them.
 */
package com.framework.wujun.base.unit;

public class LOG {
	private static final String TAG = "LOG";
	public static boolean ENABLE_DEBUG = false;

	public static void v(String TAG, String msg) {
	}

	public static void d(String TAG, String msg) {
	}

	public static void i(String TAG, String msg) {
	}

	public static void w(String TAG, String msg) {
	}

	public static void w(String msg) {
	}

	public static void e(String TAG, String msg) {
	}

	public static void e(String msg) {
	}
}
