// Stand-in for Google Play games services' Games entry point (not served on Maven Central): the API
// and scope constants, sign-out, and the current player taken from the device's Google account.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class Games {

	public static final Api API = new Api("Games.API");

	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	private Games() {
	}

	// Ends the client's connection
	public static void signOut(GoogleApiClient apiClient) {
		apiClient.disconnect();
	}

	public static final class Players {

		private Players() {
		}

		/**
		 * The player of the first Google account on the device, or null when the client is not
		 * connected or no such account is left. The player id stays the same for the same account.
		 */
		public static Player getCurrentPlayer(GoogleApiClient apiClient) {
			if (!apiClient.isConnected()) {
				return null;
			}
			Account[] accounts = AccountManager.get(apiClient.getContext()).getAccountsByType("com.google");
			if (accounts.length == 0) {
				return null;
			}
			String name = accounts[0].name;
			String playerId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
			return new Player(playerId);
		}
	}
}
