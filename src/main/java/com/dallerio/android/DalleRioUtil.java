/*
 * Static helpers for device identifiers read from the telephony and Wi-Fi services, an MD5 hex
 * digest, JSON parsing and debug logging that is gated by DalleRio.DEBUG.
 */
package com.dallerio.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class DalleRioUtil {

	/**
	 * The IMEI, or null when the device gives none (or refuses it).
	 */
	public static String getLocalDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission, getDeviceId throws SecurityException and null is
			// returned; a device with no id also yields null.
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Goes through the application context's Wi-Fi service; no exception is caught here.
		return wifi.getConnectionInfo().getMacAddress();
	}

	@SuppressWarnings("deprecation")
	public static String getLocalIpAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
	}

	/**
	 * Lower-case hex md5 of the UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints "ff", and %02x pads 10
				// to "0a"; the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5 and UTF-8, so the checked exceptions are
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static void logd(String tag, String msg) {
		if (DalleRio.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
