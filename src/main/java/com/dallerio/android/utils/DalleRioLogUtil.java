package com.dallerio.android.utils;

import android.util.Log;

import com.dallerio.android.DalleRio;

public class DalleRioLogUtil {

	// Prints only when init was given debug = true
	public static void i(String tag, String msg) {
		if (DalleRio.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
