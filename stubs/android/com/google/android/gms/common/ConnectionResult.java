// Stand-in for Google Play services' ConnectionResult (not served on Maven Central): why a
// GoogleApiClient could not connect, and the sign-in that resolves it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;

	// The account chooser, or null when nothing resolves the error
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Starts the resolution; its result comes back to the activity's onActivityResult with
	 * requestCode.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startActivityForResult(mResolution, requestCode);
		}
	}

	@Override
	public String toString() {
		String name = mErrorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : "UNKNOWN";
		return "ConnectionResult{errorCode=" + mErrorCode + " " + name + ", hasResolution=" + hasResolution() + "}";
	}
}
