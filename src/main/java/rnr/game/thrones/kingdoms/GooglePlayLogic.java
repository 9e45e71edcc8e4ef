package rnr.game.thrones.kingdoms;

import android.content.Context;
import android.content.Intent;

/**
 * Init must run before Login, Logout or OnActivityResult, since mSDK is created there.
 */
public class GooglePlayLogic {

	// Logic context
	private Context mContext;

	// Google Play SDK
	private GooglePlaySDK mSDK;

	// Sub listener
	private IGooglePlayLoginListener mLoginListener;

	/**
	 * Construct function
	 * 
	 * @param context
	 */
	public GooglePlayLogic(Context context) {
		mContext = context;
	}

	/**
	 * Init GooglePlay SDK
	 * 
	 * @param listener
	 */
	public void Init(IGooglePlayLoginListener listener) {
		// The listener goes to the SDK, which is the only caller of it.
		mSDK = new GooglePlaySDK(mContext, listener);
		mSDK.googleGameServiceInit();
		mLoginListener = listener;
	}

	/**
	 * Login google server
	 */
	public void Login() {
		mSDK.googleGameServiceLogin();
	}

	/**
	 * logout google server
	 */
	public void Logout() {
		mSDK.googleGameServiceLogout();
	}

	/**
	 * Proxy of onActivityResult
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Call this from the activity's onActivityResult so the sign-in resolution result reaches
		// the SDK.
		mSDK.OnActivityResult(requestCode, resultCode, data);
	}
}
