/*
 * Runs the login flow on the DalleRio SDK and sends each result to Unity through the activity's
 * mUnityCaller. The last account id is cached in the "gaea" shared preferences under
 * "GoogleplayId". The id from the latest Google Play connection is held until a switch is
 * performed or cancelled. Results that arrive before Unity registers its caller wait in a queue
 * and are replayed in order. A successful default login starts Google Play login, whose connection
 * result comes back to OnGooglePlayConnectSucc.
 */
package rnr.game.thrones.kingdoms;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallerio.android.DalleRio;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginDirector implements IGooglePlayLoginListener {

	/**
	 * Id from the latest Google Play connection; reset to "" when a switch is performed or
	 * cancelled.
	 */
	private String mRetrievedGoogleplayerId = "";
	/**
	 * Unity callbacks created while mUnityCaller is still null; FlushPendingCallbacks runs them in
	 * insertion order.
	 */
	private ArrayList<Runnable> pendingCallbacks = new ArrayList<>();
	public MainActivity activityRef;
	
	public LoginDirector(MainActivity activity){
		this.activityRef = activity;
	}
	
	/**
	 * Sends "gs_code" only when a cached id exists; the cache returns "" when empty, so a first
	 * launch passes null params.
	 */
	public void PlatformDefaultLogin(){
        HashMap<String, String> params = null;
        String cachedId = GetCachedGoogleplayId();
        
        if(cachedId != null && !cachedId.isEmpty()) {
        	params = new HashMap<String, String>();
	        params.put("gs_code", cachedId);
        }

		DalleRio.gaeaAutoLogin(this.activityRef, params, new DalleRio.GaeaPlatformLoginListener() {
			@Override
			public void onComplete(final String provider, int state, String msg, final String jsondata) {
				// Only state 0 counts as success; any other state reports failure to Unity with
				// the "autologin : " prefix.
				if (state == 0) {
					TryUnityCallback(new Runnable() {
			    		@Override
						public void run () {
							DeviceUtils.Log("Unity", "PlatformDefaultLoginSuccess : " + jsondata);
							activityRef.mUnityCaller.OnPlatformSDKDefaultLoginData(provider, jsondata);
							// Unity receives the login data first, then Google Play login starts;
							// its connection result reaches OnGooglePlayConnectSucc.
							MainActivity.gaeaplatformGoogleplayLogin();
			    		}
			    	});
				} else {
			    	TryUnityCallback(new Runnable() {
			    		@Override
						public void run () {
			    			DeviceUtils.Log("Unity", "PlatformDefaultLoginFailed : " + msg);
			    			activityRef.mUnityCaller.OnPlatformSDKLoginFailed("autologin : " + msg);
			    		}
			    	});
				}
			}
		});
	}
	
	/**
	 * Unlike the default and remedy logins, always sends "gs_code", even when currentId is empty.
	 */
	public void PlatformManualLogin(String currentId) {
    	
    	DeviceUtils.Log("Unity", "Cached Googleplay Id : " + GetCachedGoogleplayId());
    	DeviceUtils.Log("Unity", "Current Googleplay Id : " + currentId);
    	
    	HashMap<String, String> params = new HashMap<String, String>();
        params.put("gs_code", currentId);
        
		DalleRio.gaeaAutoLogin(activityRef, params, new DalleRio.GaeaPlatformLoginListener() {
			@Override
			public void onComplete(final String provider, int state, String msg, final String jsondata) {
				if (state == 0) {
					TryUnityCallback(new Runnable() {
			    		@Override
						public void run () {
							DeviceUtils.Log("Unity", "PlatformManualLoginSucc : " + jsondata);
							activityRef.mUnityCaller.OnPlatformSDKManualLoginData(provider, jsondata);
			    		}
			    	});
				} else {
			    	TryUnityCallback(new Runnable() {
			    		@Override
						public void run () {
			    			DeviceUtils.Log("Unity", "PlatformManualLoginFailed : " + msg);
			    			activityRef.mUnityCaller.OnPlatformSDKLoginFailed("manuallogin : " + msg);
			    		}
			    	});
				}
			}
		});
	}
	
	/**
	 * Makes the same request as the default login to restore the cached account after a cancelled
	 * switch. Success is only logged, and Unity hears only about failure.
	 */
	public void PlatformRemedyLogin(){
        HashMap<String, String> params = null;
        String cachedId = GetCachedGoogleplayId();
        
        if(cachedId != null && !cachedId.isEmpty()) {
        	params = new HashMap<String, String>();
	        params.put("gs_code", cachedId);
        }

		DalleRio.gaeaAutoLogin(this.activityRef, params, new DalleRio.GaeaPlatformLoginListener() {
			@Override
			public void onComplete(final String provider, int state, String msg, final String jsondata) {
				if (state == 0) {
					DeviceUtils.Log("Unity", "PlatformRemedyLoginSucc");
				} else {
			    	TryUnityCallback(new Runnable() {
			    		@Override
						public void run () {
			    			DeviceUtils.Log("Unity", "PlatformRemedyLoginFailed : " + msg);
			    			activityRef.mUnityCaller.OnPlatformSDKLoginFailed("remedylogin : " + msg);
			    		}
			    	});
				}
			}
		});
	}
	
	public void PlatformPerformSwitchAccount(){
		// Reads the pending id and clears it, so a second call caches and logs in with "".
		final String currentId = mRetrievedGoogleplayerId;
		mRetrievedGoogleplayerId = "";
		// Writes the cache before logging in, so later default and remedy logins use the new id.
		// apply() writes the value asynchronously.
		SetCachedGoogleplayId(currentId);
		PlatformManualLogin(currentId);
	}
	
	public void PlatformCancelSwitchAccount(){
		mRetrievedGoogleplayerId = "";
		// The pending id is dropped without being cached, so the remedy login sends the old cached
		// id.
		PlatformRemedyLogin();
	}
	
	@Override
	public void OnGooglePlayConnectSucc(String google_id) {
		DeviceUtils.Log("Unity", "OnGooglePlayConnectSucc : " + google_id);
		
		final String cachedId = GetCachedGoogleplayId();
		// Stored even when no login follows, so a later PlatformPerformSwitchAccount can use it.
		mRetrievedGoogleplayerId = google_id;
		
		// Only log in again when the connected account differs from the cached one
		if(google_id != null && !google_id.isEmpty() && !mRetrievedGoogleplayerId.equals(cachedId)){
			PlatformManualLogin(mRetrievedGoogleplayerId);
		}
	}
	
	@Override
	public void OnGooglePlayConnectFail(String fail_reason, String desc){
		DeviceUtils.Log("Unity", "OnGooglePlayConnectFail : " + fail_reason);
		// The failure reason is queued if Unity has not yet registered its caller.
		TryUnityCallback(new Runnable() {
    		@Override
			public void run () {
    			activityRef.mUnityCaller.OnGoogleplayLoginFailed(fail_reason);
    		}
    	});
	}
	
	private String GetCachedGoogleplayId(){
		SharedPreferences sp = activityRef.getSharedPreferences("gaea", Context.MODE_PRIVATE);
		// Returns "" when nothing is stored, which is why callers test isEmpty as well as null.
		return sp.getString("GoogleplayId", "");
	}
	
	private void SetCachedGoogleplayId(String id){
		SharedPreferences gaeaSp = activityRef.getSharedPreferences("gaea", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = gaeaSp.edit();
		editor.putString("GoogleplayId", id);	
		editor.apply();
	}
	
	public void FlushPendingCallbacks(){
		for(Runnable command : pendingCallbacks){
			command.run();
		}
		// Cleared only after every queued command has run.
		pendingCallbacks.clear();
	}
	
	// Queues the callback until Unity has registered its caller
	public void TryUnityCallback(Runnable command) {
		if(this.activityRef.mUnityCaller == null){
			pendingCallbacks.add(command);
		} else {
			// Otherwise the command runs at once on the calling thread.
			command.run();
		}
	}
}
