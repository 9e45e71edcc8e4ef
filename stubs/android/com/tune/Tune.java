// Stand-in for the Tune ad tracker: logs the user id and events it is given.
package com.tune;

import android.util.Log;

public class Tune {

	private static final String TAG = "Tune";
	private static Tune instance;

	private String mUserId;

	public static synchronized Tune getInstance() {
		if (instance == null) {
			instance = new Tune();
		}
		return instance;
	}

	public void setUserId(String userId) {
		mUserId = userId;
		Log.i(TAG, "setUserId " + userId);
	}

	public void measureEvent(String eventName) {
		Log.i(TAG, "measureEvent " + eventName + ", user " + mUserId);
	}
}
