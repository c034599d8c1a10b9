/*
 * Debug logging under tag "hyllog", written only while mPrintLog is true.
 */
package com.dalrelor.util;

import android.util.Log;

public class HYLLog {
	private static final String TAG = "hyllog";
	private static boolean mPrintLog;
	public static void d(String s) {
		if (mPrintLog) {
			Log.d(TAG, s);
		}
	}
}
