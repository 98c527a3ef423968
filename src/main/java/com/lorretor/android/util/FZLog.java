/*
 * Forwards verbose and debug messages unchanged to android.util.Log under the given tag.
 */
package com.lorretor.android.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class FZLog {
	public static void v(String tag, String msg){
		Log.v(tag, msg);
	}
	public static void d(String tag, String msg){
		Log.d(tag, msg);
	}
}
