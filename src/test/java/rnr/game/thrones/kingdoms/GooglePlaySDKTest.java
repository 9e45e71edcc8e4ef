/*
 * Tests GooglePlaySDK's sign-in on a bare Robolectric Activity. The listener records the player id
 * on success or only the error code on failure, in call order.
 */
package rnr.game.thrones.kingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlaySDKTest {
	private final List<String> results = new ArrayList<String>();
	private Activity activity;
	private GooglePlaySDK sdk;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new GooglePlaySDK(activity, new IGooglePlayLoginListener() {
			public void OnGooglePlayConnectSucc(String playerID) {
				results.add("succ " + playerID);
			}

			public void OnGooglePlayConnectFail(String errorCode, String error) {
				results.add(errorCode);
			}
		});
		// Init runs before every test, so each one starts from a fresh SDK.
		sdk.googleGameServiceInit();
	}

	@Test
	public void signInStartsTheResolutionAndItsResultIsReported() {
		sdk.googleGameServiceLogin();
		shadowOf(Looper.getMainLooper()).idle();
		// Sign-in starts a resolution screen with request code 9001 and reports nothing yet.
		assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertTrue(results.isEmpty());
		// Cancel gives Failed_Canceled and RESULT_FIRST_USER gives Failed_Others; request code
		// 10001 is not the SDK's and adds nothing.
		sdk.OnActivityResult(9001, Activity.RESULT_CANCELED, null);
		sdk.OnActivityResult(9001, Activity.RESULT_FIRST_USER, null);
		sdk.OnActivityResult(10001, Activity.RESULT_CANCELED, null);
		assertEquals("[Failed_Canceled, Failed_Others]", results.toString());
	}

	@Test
	public void failuresWithoutAResolutionOrAPlayerAreReported() {
		// A null result and a SIGN_IN_REQUIRED result without a resolution each give
		// Failed_Connection; the second also shows a dialog.
		sdk.onConnectionFailed(null);
		sdk.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Connected with no player available reports Failed_GetPlayer.
		sdk.onConnected(null);
		assertEquals("[Failed_Connection, Failed_Connection, Failed_GetPlayer]", results.toString());
	}
}
