// Stand-in for the JPush client's local notification receiver: shows a local notification when its
// alarm goes off, unless push is stopped.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class JPushLocalNotificationReceiver extends BroadcastReceiver {

	static final String EXTRA_ID = "cn.jpush.android.NOTIFICATION_ID";
	static final String EXTRA_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	static final String EXTRA_CONTENT = "cn.jpush.android.NOTIFICATION_CONTENT";

	private static final String CHANNEL_ID = "jpush_local";

	@Override
	public void onReceive(Context context, Intent intent) {
		long notificationId = intent.getLongExtra(EXTRA_ID, 0);
		if (JPushInterface.isPushStopped(context)) {
			JPushInterface.log("push stopped, local notification " + notificationId + " not shown");
			return;
		}

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// Uses a system info icon; the real client shows the app's own icon by default.
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(intent.getStringExtra(EXTRA_CONTENT));
		manager.notify(JPushInterface.getRequestCode(notificationId), builder.build());
		JPushInterface.log("local notification " + notificationId + " shown");
	}
}
