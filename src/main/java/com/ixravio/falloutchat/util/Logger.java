/*
 * Wraps Android logging so that debug, error and verbose messages and stack traces are written
 * only after setDebugMode(true). Until then every call does nothing, because the static flag
 * starts out false.
 */
package com.ixravio.falloutchat.util;

import android.util.Log;

public class Logger {
	private static boolean isDebug;

	public static void setDebugMode(boolean debugMode){
		isDebug = debugMode;
	}
	public static void d(String tag, String message) {
		if (isDebug) {
			Log.d(tag, message);
		}
	}
	
	public static void logDebug(String tag, String message) {
		d(tag, message);
	}

	public static void e(String tag, String message) {
		if (isDebug) {
			Log.e(tag, message);
		}
	}
	
	public static void v(String tag, String message) {
		if (isDebug) {
			Log.v(tag, message);
		}
	}

	/*
	 * @param Exception e the Exception that you want to print it's stacktrace
	 * the stack trace is only printed in debug mode
	 */
	public static void printStackTrace(Exception e) {
		if (isDebug) {
			e.printStackTrace();
		}
	}
}
