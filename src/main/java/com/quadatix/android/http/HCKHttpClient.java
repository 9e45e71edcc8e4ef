/*
 * Sends a URL-encoded form as a POST from a new thread per call and reports to the handler on that
 * thread. The body is encoded before connecting, then the answer's body is read from the input or
 * error stream and the connection is closed. Only after that is exactly one of onSuccess or
 * onFailure called, followed by onFinish.
 */
package com.quadatix.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Form POSTs, each on its own background thread; the handler is called on that thread.
 */
public class HCKHttpClient {

	/**
	 * In ms; used for both connect and read, so a silent server fails after 10 s each.
	 */
	private static final int TIMEOUT = 10000;

	public void post(final String url, final RequestParams params,
			final HCKHttpResponseHandler handler) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				int statusCode = 0;
				String content = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					byte[] body = params.getParamString().getBytes("UTF-8");
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					// Declares the body length up front so the connection streams it instead of
					// buffering it all.
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
					statusCode = conn.getResponseCode();
					// A failed answer's body comes from the error stream, which may be missing
					InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
					if (in != null) {
						content = readString(in);
					}
				} catch (IOException e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

				try {
					// An IOException leaves statusCode at 0; a 404 answer becomes onFailure with
					// "HTTP status 404" and the error body as content.
					if (error == null && statusCode >= 200 && statusCode < 300) {
						handler.onSuccess(statusCode, content);
					} else {
						if (error == null) {
							error = new IOException("HTTP status " + statusCode);
						}
						handler.onFailure(error, content);
					}
				} finally {
					// onFinish runs even when onSuccess or onFailure throws.
					handler.onFinish(url);
				}
			}
		}, "HCKHttpClient");
		thread.start();
	}

	private static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoded only after all bytes are collected, so a multi-byte character split across two
		// reads stays intact.
		return bytes.toString("UTF-8");
	}

}
