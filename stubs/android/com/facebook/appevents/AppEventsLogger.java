// Stand-in for the Facebook SDK's app events logger (an ad tracker): logs the events it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		StringBuilder values = new StringBuilder();
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				values.append(' ').append(key).append('=').append(parameters.getString(key));
			}
		}
		Log.i(TAG, "logEvent " + eventName + values);
	}
}
