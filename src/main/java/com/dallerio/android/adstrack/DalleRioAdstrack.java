/*
 * Posts the game id, union id, action and a device id to SERVER+"adstrack" through
 * DalleRio.asyncRequest. On code 0 it parses the data into People and hands it to the listener;
 * every other outcome is only logged. All of this runs on the request thread.
 */
package com.dallerio.android.adstrack;

import android.content.Context;
import android.os.Bundle;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioResponse;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.People;
import com.dallerio.android.utils.DalleRioLogUtil;

/**
 * Reports ad-tracking actions to the platform server.
 */
public class DalleRioAdstrack {
	static String TAG = DalleRioAdstrack.class.getSimpleName();

	// AppsFlyer events are sent only when a game sets its key
	public static String Appflyer_Dev_Key = null;

	public interface AdsActionTrackListener {
		void adstrackActionCallback(People people);
	}

	/**
	 * The listener gets the server's answer when it accepted the action.
	 */
	public static void initGet_adsTrack(Context context, String gameId, String unionId, String action,
			final AdsActionTrackListener listener) {
		Bundle params = new Bundle();
		params.putString("game_id", gameId);
		params.putString("union_id", unionId);
		params.putString("action", action);
		// Falls back to the Wi-Fi MAC address when no device id is available.
		String mob_id = DalleRioUtil.getLocalDeviceId(context);
		params.putString("mob_id", mob_id != null ? mob_id : DalleRioUtil.getLocalMacAddress(context));
		// Depends on DalleRio.SERVER, so before init the request goes to the bare path "adstrack".
		DalleRio.asyncRequest(DalleRio.SERVER + "adstrack", params, "POST", new DalleRio.RequestFailedListener() {
			@Override
			public void onComplete(String response) {
				DalleRioResponse adsResponse = new DalleRioResponse(response);
				// Refusals and network failures never reach the listener; it is called only for an
				// accepted action.
				if (adsResponse.getCode() != 0) {
					DalleRioLogUtil.i(TAG, "adstrack refused : " + adsResponse.getMessage());
					return;
				}
				try {
					// Unparsable data, such as "", and exceptions thrown by the listener itself
					// are both caught and only logged.
					listener.adstrackActionCallback(new People(DalleRioUtil.parseJson(adsResponse.getData())));
				} catch (Exception e) {
					DalleRioLogUtil.i(TAG, "adstrack answer : " + e.getMessage());
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				DalleRioLogUtil.i(TAG, "adstrack " + code + " : " + msg);
			}
		});
	}
}
