// Stand-in for the JPush client: a registration id kept on the device, alias and tags, the push
// on/off switch, and local notifications scheduled with AlarmManager.
package cn.jpush.android.api;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "cn.jpush.android";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TAGS = "tags";
	private static final String KEY_PUSH_STOPPED = "push_stopped";

	private static boolean debugMode = false;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	/**
	 * Gives the device its registration id the first time; later starts keep it.
	 */
	public static synchronized void init(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
			// The id is made here at once from a random UUID; the real client receives its
			// registration id from the JPush server after init, so there it can still be empty
			// just after init.
			prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		log("init, registration id " + getRegistrationID(context));
	}

	// "" until init has given the device an id
	public static String getRegistrationID(Context context) {
		return getPrefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		getPrefs(context).edit().putString(KEY_ALIAS, alias).putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
		log("setAliasAndTags alias " + alias + ", tags " + tags);
	}

	/**
	 * Schedules the notification for its broadcast time. A notification with the same id replaces
	 * the earlier one.
	 */
	public static void addLocalNotification(Context context, JPushLocalNotification notification) {
		Intent intent = getReceiverIntent(context, notification.getNotificationId());
		intent.putExtra(JPushLocalNotificationReceiver.EXTRA_TITLE, notification.getTitle());
		intent.putExtra(JPushLocalNotificationReceiver.EXTRA_CONTENT, notification.getContent());
		PendingIntent operation = PendingIntent.getBroadcast(context, getRequestCode(notification.getNotificationId()), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, notification.getBroadcastTime(), operation);
		log("addLocalNotification " + notification.getNotificationId() + " at " + notification.getBroadcastTime());
	}

	public static void removeLocalNotification(Context context, long notificationId) {
		PendingIntent operation = PendingIntent.getBroadcast(context, getRequestCode(notificationId), getReceiverIntent(context, notificationId),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		getAlarmManager(context).cancel(operation);
		operation.cancel();
		log("removeLocalNotification " + notificationId);
	}

	public static void stopPush(Context context) {
		getPrefs(context).edit().putBoolean(KEY_PUSH_STOPPED, true).commit();
		log("stopPush");
	}

	public static void resumePush(Context context) {
		getPrefs(context).edit().putBoolean(KEY_PUSH_STOPPED, false).commit();
		log("resumePush");
	}

	public static boolean isPushStopped(Context context) {
		return getPrefs(context).getBoolean(KEY_PUSH_STOPPED, false);
	}

	public static void onPause(Context context) {
		// Only logs here; in the real client onPause and onResume feed its usage statistics.
		log("onPause");
	}

	public static void onResume(Context context) {
		log("onResume");
	}

	// Same id, same request code, so removeLocalNotification finds the alarm again
	static int getRequestCode(long notificationId) {
		return (int) (notificationId ^ (notificationId >>> 32));
	}

	static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}

	private static Intent getReceiverIntent(Context context, long notificationId) {
		Intent intent = new Intent(context, JPushLocalNotificationReceiver.class);
		intent.putExtra(JPushLocalNotificationReceiver.EXTRA_ID, notificationId);
		return intent;
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
