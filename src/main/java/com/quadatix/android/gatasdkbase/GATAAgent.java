/*
 * Entry point of the analytics SDK. initApplication keeps the application context, opens
 * DBEventDao and reads the server base from the manifest. initContext then sets GATAConstant.HOST
 * for the region, stores a start event, fetches the config and starts the uploader. Every tracking
 * call builds a JSON content in saveEvent and stores it under a numeric type; most also ask
 * GATAUploadUtil to upload that type at once, while session start and stop only store.
 * initApplication must run first, because every method uses mContext and server.
 */
package com.quadatix.android.gatasdkbase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.db.DBEventDao;
import com.quadatix.android.gatasdkbase.util.GATALogUtil;
import com.quadatix.android.gatasdkbase.util.GATAUploadUtil;
import com.quadatix.android.http.HCKHttpClient;
import com.quadatix.android.http.HCKHttpResponseHandler;
import com.quadatix.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the analytics SDK: stores the game's events and drives the uploader.
 */
public class GATAAgent {

	private static final String SERVER_KEY = "com.quadatix.android.SERVER";

	/**
	 * initContext replaces this with the activity's application context.
	 */
	private static Context mContext;
	// Analytics server base, ends in /
	private static String server;
	// Account of the last gaeaLogin, put in every event's content
	private static String account = "";

	/**
	 * Called from Application.onCreate: opens the event store and reads the server address.
	 */
	public static void initApplication(Context context) {
		mContext = context.getApplicationContext();
		// Resets the account, so events are sent with "" until gaeaLogin runs.
		account = "";
		DBEventDao.getinstall(mContext);
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			server = info.metaData.getString(SERVER_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		GATALogUtil.d("GAEASDK", "server : " + server);
	}

	/**
	 * Sets the upload address of the region, records the game start, loads the config and
	 * starts the upload loop.
	 */
	public static void initContext(Activity activity, GATAConstant.GATACountry country) {
		mContext = activity.getApplicationContext();
		// Uses the server read by initApplication; if that has not run, server is null and HOST
		// starts with "null".
		GATAConstant.HOST = server + country.getPath();
		GATALogUtil.d("GAEASDK", "host : " + GATAConstant.HOST);

		// The start event has type 0, action 0 and only the fixed fields.
		saveEvent(0, 0);
		loadConfig();
		GATAUploadUtil.getInstall().startUploadServer(mContext);
	}

	private static void loadConfig() {
		// Sends empty parameters; the "data" object goes to ConfigBean, and an answer without it
		// is logged and leaves the config as it was.
		new HCKHttpClient().post(server + "config", new RequestParams(), new HCKHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject json = new JSONObject(content);
					ConfigBean.getInstance().initConfig(json.getJSONObject("data"));
					GATALogUtil.d("GAEASDK", "config : " + content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				GATALogUtil.d("GAEASDK", "config err : " + content);
			}
		});
	}

	public static void gaeaLogin(String account, String channel) {
		// The static is set first, so this event and every later one carry the new account.
		GATAAgent.account = account;
		saveAndUpload(21, "account", account, "channel", channel);
	}

	public static void registDeviceToken(String token) {
		saveAndUpload(100, "token", token);
	}

	public static void roleCreate(String roleId, String roleName) {
		saveAndUpload(6, "roleId", roleId, "roleName", roleName);
	}

	public static void roleLogin(String roleId, String serverId, int level) {
		// level is stored as a JSON number, not a string.
		saveAndUpload(7, "roleId", roleId, "serverId", serverId, "level", level);
	}

	public static void roleLogout(String roleId) {
		saveAndUpload(8, "roleId", roleId);
	}

	public static void setLevel(String roleId, int level) {
		saveAndUpload(1, "roleId", roleId, "level", level);
	}

	public static void setEvent(String eventName) {
		saveAndUpload(10, "eventName", eventName);
	}

	// Session start
	public static void onStart() {
		// Stored only; the upload loop sends it later.
		saveCycle(1);
	}

	// Session end
	public static void onStop() {
		saveCycle(2);
	}

	public static void onResume() {
		// Resumes the uploader, then asks it to start its loop again.
		GATAUploadUtil.getInstall().resume();
		GATAUploadUtil.getInstall().startUploadServer(mContext);
	}

	public static void onPause() {
		GATAUploadUtil.getInstall().pause();
	}

	public static void onDestroy() {
		// Asks the uploader to send every stored event.
		GATAUploadUtil.getInstall().uploadAll();
	}

	private static void saveCycle(int action) {
		// onStop gives saveEvent(19, 2, "action", 2), so the content holds "action": 2.
		saveEvent(19, action, "action", action);
	}

	private static void saveAndUpload(int dataType, Object... namesAndValues) {
		saveEvent(dataType, 0, namesAndValues);
		// Passes the event's type, so the uploader can send that type at once.
		GATAUploadUtil.getInstall().uploadImmediately(mContext, dataType);
	}

	/**
	 * The content is a JSON object of the event's arguments (name, value, name, value ...) with
	 * device id, app version, account and time; it is stored as the event.
	 */
	private static void saveEvent(int dataType, int action, Object... namesAndValues) {
		JSONObject content = new JSONObject();
		try {
			// Arguments come in name-value pairs: ("roleId", "r1", "level", 5) gives
			// {"roleId":"r1","level":5}. An odd count throws ArrayIndexOutOfBoundsException, and a
			// name that is not a String throws ClassCastException.
			for (int i = 0; i < namesAndValues.length; i += 2) {
				content.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			// The fixed keys are put after the arguments, so an argument named account, time,
			// deviceId or appVersion is overwritten.
			content.put("deviceId", getDeviceId());
			content.put("appVersion", getAppVersion());
			content.put("account", account);
			content.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Even after a JSONException, the fields put so far are stored.
		DBEventDao.getinstall(mContext).insertData(dataType, action, content.toString());
	}

	private static String getDeviceId() {
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID is sent as "".
		return deviceId == null ? "" : deviceId;
	}

	private static String getAppVersion() {
		try {
			String version = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			// A package with no versionName is sent as "".
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

}
