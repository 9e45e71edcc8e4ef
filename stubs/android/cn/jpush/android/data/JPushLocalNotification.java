// Stand-in for the JPush client's local notification: what to show and when.
package cn.jpush.android.data;

public class JPushLocalNotification {

	private long mNotificationId;
	private String mTitle;
	private String mContent;

	// Milliseconds since the epoch
	private long mBroadcastTime;

	public void setNotificationId(long notificationId) {
		mNotificationId = notificationId;
	}

	public long getNotificationId() {
		return mNotificationId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getContent() {
		return mContent;
	}

	public void setBroadcastTime(long broadcastTime) {
		mBroadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return mBroadcastTime;
	}
}
