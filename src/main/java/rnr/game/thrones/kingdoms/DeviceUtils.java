/*
 * Static helpers that read device identity and Wi-Fi details from Android system services, plus a
 * log wrapper. GetComposedUniqueDeviceId joins Build fields and, when available, the IMEI from
 * GetIMEI; the other two read the current Wi-Fi connection info.
 */
package rnr.game.thrones.kingdoms;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtils {
	/**
	 * BuildConfig.DEBUG is false here, so Log prints nothing.
	 */
	private static final boolean showLog = BuildConfig.DEBUG;

	static public void Log(String tag, String content) {
		if (showLog) {
			Log.d(tag, content);
		}
	}

	/**
	 * Joins Build fields with underscores. The IMEI is appended only when getDeviceId returns
	 * non-null, which needs the READ_PHONE_STATE permission; a refusal leaves it out.
	 */
	static public String GetComposedUniqueDeviceId(Activity activity) {
		StringBuilder builder = new StringBuilder();
		builder.append(android.os.Build.MANUFACTURER).append("_");
		builder.append(android.os.Build.MODEL).append("_");
		builder.append(android.os.Build.VERSION.RELEASE).append("_");
		builder.append(android.os.Build.DISPLAY).append("_");
		builder.append(android.os.Build.SERIAL).append("_");
		builder.append(android.os.Build.ID);
		String IMEI = GetIMEI(activity);
		if (null != IMEI) {
			builder.append("_").append(IMEI);
		}
		return builder.toString();
	}

	static public String GetIMEI(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = null;
		try {
			IMEI = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			// refused without the phone-state permission
		}
		// Stays null when the call throws SecurityException.
		return IMEI;
	}

	static public String GetMacAddress(Activity activity) {
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	static public String GetIpAddress(Activity activity) {
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The address int holds the first octet in its lowest byte.
		int ipAddress = wifiInfo.getIpAddress();

		return "" + ((ipAddress & 0xff)) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff);
	}
}
