package rnr.game.thrones.kingdoms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallerio.android.googlegameservice.BaseGameUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

class GooglePlaySDK implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	// Context
	private static Context context;

	// Request code used to recognize the result of the sign-in error
	// resolution activity.
	private static int RC_SIGN_IN = 9001;

	// A flag indicating that the user is signing out.
	private boolean mExplicitSignOut = false;

	// Whether the user has signed in, but the connection is not established
	// yet.
	private boolean mInSignInFlow = false;
	public GoogleApiClient mGoogleApiClient;

	private IGooglePlayLoginListener mLoginListener;

	private boolean mIsSigningIn = false;

	public GooglePlaySDK(Context context, IGooglePlayLoginListener login_listener) {
		// Stored statically and later cast to Activity in onConnectionFailed, so this must be an
		// Activity.
		GooglePlaySDK.context = context;
		mLoginListener = login_listener;
	}

	/**
	 * Setup google game service
	 */
	public void googleGameServiceInit() {

		// Built once; later calls keep the existing client.
		if (mGoogleApiClient == null) {

			// Create the Google API Client with access to Games and Drive
			mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES).addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER).build();
		}

	}

	/**
	 * Login google game service
	 */
	public void googleGameServiceLogin() {
		// Already connected and not in a sign-in: report the player directly,
		// otherwise start connecting.

		if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && !mIsSigningIn) {
			getProfileInformation();
		} else {
			// Requires googleGameServiceInit first. mIsSigningIn stays true until onConnected,
			// onConnectionFailed or a non-OK activity result clears it.
			mGoogleApiClient.connect();
			mIsSigningIn = true;
		}

	}

	public void googleGameServiceLogout() {
		// User explicitly signed out
		mExplicitSignOut = true;
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		if (connectionResult == null) {
			mIsSigningIn = false;

			if (mLoginListener != null) {
				mLoginListener.OnGooglePlayConnectFail("Failed_Connection", "connectionResult is null!");
			}
			return;
		}

		// May start the resolution activity with RC_SIGN_IN, whose result arrives in
		// OnActivityResult. The listener is told of failure only when this returns false.
		boolean resolveCompleted = BaseGameUtils.resolveConnectionFailure((Activity) context, mGoogleApiClient, connectionResult, RC_SIGN_IN,
				"here was an issue with sign-in, please try again later.");

		if (!resolveCompleted) {
			if (mLoginListener != null) {
				mLoginListener.OnGooglePlayConnectFail("Failed_Connection", connectionResult.toString());
			}
		}

		// Cleared even when a resolution was started; a RESULT_OK then reconnects.
		mIsSigningIn = false;

	}

	@Override
	public void onConnected(Bundle bundle) {

		getProfileInformation();
		mIsSigningIn = false;

	}

	@Override
	public void onConnectionSuspended(int cause) {
		mIsSigningIn = false;
		// Reconnects at once after a suspension.
		mGoogleApiClient.connect();
		// Attempt to reconnect

	}

	/**
	 * Fetches the current player and reports the player id to the listener
	 * */
	private void getProfileInformation() {

		try {

			// A null player is reported as Failed_GetPlayer; any exception is reported as
			// Failed_Excetpion.
			if (Games.Players.getCurrentPlayer(mGoogleApiClient) != null) {

				Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
				String personId = currentPlayer.getPlayerId();

				mLoginListener.OnGooglePlayConnectSucc(personId);
			} else {
				mLoginListener.OnGooglePlayConnectFail("Failed_GetPlayer", "Get google user's information failed. ");
			}

		} catch (Exception e) {

			e.printStackTrace();
			mLoginListener.OnGooglePlayConnectFail("Failed_Excetpion", e.toString());
		}

	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {

		// Other request codes are ignored. RESULT_OK reconnects, and the outcome arrives through
		// onConnected or onConnectionFailed.
		if (requestCode == RC_SIGN_IN) {

			if (resultCode == Activity.RESULT_OK) {

				mGoogleApiClient.connect();
			} else if (resultCode == Activity.RESULT_CANCELED) {

				mIsSigningIn = false;

				mLoginListener.OnGooglePlayConnectFail("Failed_Canceled", "Use Canceled");
			} else {
				mIsSigningIn = false;

				mLoginListener.OnGooglePlayConnectFail("Failed_Others", "Google sign in failed.");
			}

		}
	}
}
