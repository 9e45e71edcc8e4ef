package com.quadatix.android.http;

import com.quadatix.android.gatasdkbase.util.GATALogUtil;

/**
 * Answer of an HCKHttpClient request; override what is needed. Called on the request's thread.
 */
public class HCKHttpResponseHandler {

	// A 2xx answer
	public void onSuccess(int statusCode, String content) {
	}

	// An error, or an answer that is not 2xx; content is the answer's body if there was one
	public void onFailure(Throwable error, String content) {
		GATALogUtil.d("GAEASDK", "http failure : " + error);
	}

	// Always called last
	public void onFinish(String url) {
	}

}
