// Stand-in for Google Play games services' Player (not served on Maven Central): the signed-in
// player, made from the device's Google account.
package com.google.android.gms.games;

public class Player {

	private final String mPlayerId;

	public Player(String playerId) {
		mPlayerId = playerId;
	}

	public String getPlayerId() {
		return mPlayerId;
	}
}
