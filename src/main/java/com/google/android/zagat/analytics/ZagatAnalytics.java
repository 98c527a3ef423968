/*
 * Writes analytics events and timings as debug log lines through FZLog instead of sending them
 * anywhere.
 */
package com.google.android.zagat.analytics;

import com.lorretor.android.util.FZLog;

/**
 * Records analytics events and timings in the app log. Labels and values may be null.
 */
public class ZagatAnalytics {

	private static final String TAG = "ZagatAnalytics";

	public static void sendEvent(String category, String action, String label, Long value) {
		// Null parts print as "null", e.g. sendEvent("search", "tap", null, null) logs "event:
		// search | tap | null | null".
		FZLog.d(TAG, "event: " + category + " | " + action + " | " + label + " | " + value);
	}

	public static void sendTiming(String category, long intervalMillis, String name, String label) {
		FZLog.d(TAG, "timing: " + category + " | " + intervalMillis + " ms | " + name + " | " + label);
	}
}
