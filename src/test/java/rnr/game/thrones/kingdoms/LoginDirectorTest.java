/*
 * Tests the activity's login director. Callbacks handed to TryUnityCallback wait until register()
 * and then run in the order given. A Google Play connection logs in again only for a player other
 * than the one cached under GoogleplayId in the gaea preferences. Performing a switch writes the
 * pending player to that cache, and cancelling drops it. A wrong DalleRio.KEY turns the default
 * login into a failure message for Unity.
 */
package rnr.game.thrones.kingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dallerio.android.DalleRio;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LoginDirectorTest extends AppCase {

	/**
	 * Gives "" when nothing is cached, so the assertions can treat an empty id as an empty cache.
	 */
	private String cachedId() {
		return activity.getSharedPreferences("gaea", Context.MODE_PRIVATE).getString("GoogleplayId", "");
	}

	@Test
	public void callbacksWaitForTheCallerAndRunInOrder() {
		launch();
		List<String> order = new ArrayList<String>();
		activity.mLoginDirector.TryUnityCallback(() -> order.add("first"));
		activity.mLoginDirector.TryUnityCallback(() -> order.add("second"));
		// Before register() the callbacks are held, not run.
		assertTrue(order.isEmpty());
		register();
		assertEquals("[first, second]", order.toString());
		assertTrue(unity.get(0).startsWith("OnPlatformSDKDefaultLoginData"));
		// After register(), a new callback runs at once instead of being queued.
		activity.mLoginDirector.TryUnityCallback(() -> order.add("third"));
		assertEquals("[first, second, third]", order.toString());
	}

	@Test
	public void aConnectedPlayerLogsInOnlyWhenHeDiffersFromTheCachedOne() {
		launch();
		register();
		activity.getSharedPreferences("gaea", Context.MODE_PRIVATE).edit().putString("GoogleplayId", "p1").commit();
		// After a connect with the cached p1 and one with an empty id, exactly one login is
		// counted; the different id p2 then adds a second.
		activity.mLoginDirector.OnGooglePlayConnectSucc("p1");
		activity.mLoginDirector.OnGooglePlayConnectSucc("");
		settle();
		assertEquals(1, logins().size());
		activity.mLoginDirector.OnGooglePlayConnectSucc("p2");
		await(() -> logins().size() == 2);
		// The trailing space keeps this from matching a longer id such as p20.
		assertTrue(logins().get(1).contains("gs_code=p2 "));
		// The login as p2 leaves the cache alone; in the next test it is the performed switch that
		// writes it.
		assertEquals("p1", cachedId());
	}

	@Test
	public void switchCachesThePendingPlayerAndCancelDropsIt() {
		launch();
		register();
		activity.mLoginDirector.OnGooglePlayConnectSucc("p2");
		activity.mLoginDirector.PlatformPerformSwitchAccount();
		assertEquals("p2", cachedId());
		activity.mLoginDirector.OnGooglePlayConnectSucc("p3");
		// Cancelling drops the pending p3, so the next switch has nothing to store and the cache
		// ends up empty.
		activity.mLoginDirector.PlatformCancelSwitchAccount();
		activity.mLoginDirector.PlatformPerformSwitchAccount();
		assertEquals("", cachedId());
	}

	@Test
	public void aRefusedDefaultLoginReachesUnity() {
		launch();
		register();
		String key = DalleRio.KEY;
		// KEY is static and shared by every test, so the real value is put back in finally, even
		// when await fails.
		DalleRio.KEY = "wrong";
		try {
			activity.mLoginDirector.PlatformDefaultLogin();
			await(() -> unity.size() == 2);
		} finally {
			DalleRio.KEY = key;
		}
		assertEquals("OnPlatformSDKLoginFailed[autologin : sign error]", unity.get(1));
	}
}
