package com.quadatix.android.gatasdkbase.util;

import android.util.Log;

/**
 * Debug log of the SDK, silent until debug(true) is called.
 */
public class GATALogUtil {

	private static boolean isDebug = false;

	public static void debug(boolean debug) {
		isDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

}
