// Stand-in for Google Play games services' Player (not served on Maven Central): the signed-in
// player, made from the device's Google account.
package com.google.android.gms.games;

public class Player {

	private final String mPlayerId;
	private final String mDisplayName;
	private final String mIconImageUrl;

	public Player(String playerId, String displayName, String iconImageUrl) {
		mPlayerId = playerId;
		mDisplayName = displayName;
		mIconImageUrl = iconImageUrl;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getIconImageUrl() {
		return mIconImageUrl;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
