/*
 * Runs each Unity-facing job of MainActivity end to end against the local server. The jobs are
 * default and manual login, account switching, language, user center, analytics upload, item list,
 * purchases, device info, push and local notifications, confirmation dialogs, the support page and
 * the expansion file. Each test launches the activity, often registers the recording caller,
 * drives MainActivity's static entry points and checks the recorded Unity calls, the server's
 * logged requests or orders, or the intents the activity started.
 */
package rnr.game.thrones.kingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.dallerio.android.DalleRio;
import com.quadatix.android.gatasdkbase.db.DBEventDao;

import java.io.File;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * One test a job, from the start: MainActivity launched from the manifest, Unity's calls.
 */
public class JobsTest extends AppCase {

	/**
	 * Gives the shadow AccountManager a com.google account, which the manual Google Play login
	 * needs.
	 */
	private void addGoogleAccount() {
		shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@example.com", "com.google"));
	}

	@Test
	public void startLogsInByDefaultOnceUnityRegistersThenStartsGooglePlayLogin() {
		launch();
		// Launching alone already sends one login, but nothing reaches Unity until a caller is
		// registered.
		assertEquals(1, logins().size());
		assertTrue(unity.isEmpty());
		register();
		// The default login is a guest, so no gaea row is kept for 10001, and the Google Play
		// login then opens the account chooser.
		assertTrue(unity.get(0), unity.get(0).startsWith("OnPlatformSDKDefaultLoginData[gs, {\"user_id\":\"10001\""));
		assertFalse(DalleRio.db.isHaveGaeaColumn("10001"));
		assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null)
				.getComponent(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
	}

	@Test
	public void startWithoutPlatformServerReportsInitFailed() {
		// With no server at launch, init fails and registering reports only that failure.
		server.stop();
		launch();
		register();
		assertEquals(1, unity.size());
		assertTrue(unity.get(0), unity.get(0).startsWith("OnPlatformSDKInitFailed[java.net.ConnectException"));
	}

	@Test
	public void googlePlayLoginLogsInManuallyWithANewPlayerAndReportsCancel() throws Exception {
		launch();
		register();
		MainActivity.gaeaplatformGoogleplayLogin();
		settle();
		// Cancelling the chooser reports Failed_Canceled as the last callback.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("OnGoogleplayLoginFailed[Failed_Canceled]", unity.get(unity.size() - 1));

		addGoogleAccount();
		MainActivity.gaeaplatformGoogleplayLogin();
		await(() -> unity.get(unity.size() - 1).startsWith("OnPlatformSDKManualLoginData[gs, "));
		// With an account present the login is manual and sends a gs_code.
		assertTrue(logins().get(logins().size() - 1).contains("gs_code="));
	}

	@Test
	public void switchAccountCachesThePlayerAndCancelKeepsTheCache() {
		addGoogleAccount();
		launch();
		register();
		// With an account present at launch, registering yields two callbacks: the default login
		// and the Google Play one.
		await(() -> unity.size() == 2);
		MainActivity.gaeaplatformPerformSwitchAccount();
		await(() -> unity.size() == 3);
		assertTrue(logins().get(1).contains("gs_code="));
		// The switch repeats the manual login's request unchanged.
		assertEquals(logins().get(1), logins().get(2));
		MainActivity.gaeaplatformCancelSwitchAccount();
		await(() -> logins().size() == 4);
		// the remedy login sends the id that the switch cached
		assertEquals(logins().get(1), logins().get(3));
		// The cancel's login reports nothing more to Unity.
		assertEquals(3, unity.size());
	}

	@Test
	public void setLanguageReachesThePlatformSdk() {
		launch();
		MainActivity.gaeaplatformSetLanguage(new String[] { "ko-KR" });
		assertEquals("ko-KR", DalleRio.LANG);
	}

	@Test
	public void userCenterOpensThePageOfTheLoggedInUser() {
		launch();
		// Arguments are the server id and the role id; the page adds the logged-in user_id.
		MainActivity.gaeaplatformOpenUserCenter(new String[] { "s1", "r1" });
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("10001", page.getData().getQueryParameter("user_id"));
		assertEquals("r1", page.getData().getQueryParameter("role_id"));
	}

	@Test
	public void analyticsEventsReachTheServerAndLeaveTheDevice() throws Exception {
		launch();
		// Each row is a dispatcher command followed by its arguments.
		String[][] calls = { { "platform_login", "10001", "guest" }, { "register_device_token", "t" },
				{ "player_create", "r1", "Arthur" }, { "player_login", "r1", "s1", "5" }, { "player_logout", "r1" },
				{ "set_level", "r1", "6" }, { "custom_event", "tutorial" } };
		for (String[] call : calls) {
			MainActivity.gaeadataDispatcher(call);
		}
		// what stays: the game start and the session start, which the loop or onDestroy upload
		await(() -> DBEventDao.getinstall(activity).SelectAllData().size() == 2);
		// Destroying the activity uploads what is left, emptying the store.
		controller.pause().stop().destroy();
		await(() -> DBEventDao.getinstall(activity).SelectAllData().isEmpty());
		TreeSet<Integer> types = new TreeSet<Integer>();
		for (JSONObject event : server.uploadedEvents()) {
			types.add(event.getInt("dataType"));
		}
		// Every data type that reached the server, from the seven calls plus the game start and
		// the session start.
		assertEquals("[0, 1, 6, 10, 19, 21, 100]", types.toString());
	}

	@Test
	public void itemListIsTheServersItemsForTheGame() throws Exception {
		launch();
		assertEquals("gem_100", new org.json.JSONArray(MainActivity.gaeaplatformGetPurchaseItemListJSON())
				.getJSONObject(0).getString("product_id"));
	}

	@Test
	public void purchaseIsDeliveredOnlyWhenTheStoreAnswersPaid() throws Exception {
		launch();
		register();
		String[] gem = { "gem_100", "100 Gems", "s1", "ext" };
		// A paid-looking result with no purchase data is reported as not paid and sends no order.
		MainActivity.gaeaplatformPurchase(gem);
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent());
		settle();
		assertEquals("OnPlatformSDKPurchaseFailed[gem_100, not paid]", unity.get(unity.size() - 1));
		assertTrue(server.orders().isEmpty());

		MainActivity.gaeaplatformPurchase(gem);
		// purchaseState 0 is delivered: Unity hears success and the server records an order for
		// gem_100.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"purchaseState\":0}"));
		await(() -> unity.get(unity.size() - 1).equals("OnPlatformSDKPurchaseSuccess[gem_100]"));
		assertEquals("gem_100", server.orders().get(0).getString("item_id"));
	}

	@Test
	public void deviceInfoComesFromTheDevice() {
		launch();
		// Before the permission is taken away the identifier begins with the manufacturer and an
		// underscore, and the IMEI is empty.
		assertTrue(MainActivity.GetUniqueDeviceIdentifier().startsWith(android.os.Build.MANUFACTURER + "_"));
		assertEquals("", MainActivity.GetIMEI());
		// a device that refuses the IMEI without the phone-state permission
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		// Without the permission the identifier ends in the build id, and the IMEI stays empty.
		assertTrue(MainActivity.GetUniqueDeviceIdentifier().endsWith("_" + android.os.Build.ID));
		assertEquals("", MainActivity.GetIMEI());
		assertEquals("02:00:00:00:00:00", MainActivity.GetMacAddress());
		assertEquals("0.0.0.0", MainActivity.GetIpAddress());
		assertFalse(MainActivity.GetAdvertisingId().isEmpty());
	}

	@Test
	public void pushKeepsItsIdSchedulesNotificationsAndStopsInTheForeground() {
		launch();
		assertFalse(MainActivity.remotepushGetRegistrationId().isEmpty());
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Arguments are id, title, text and the trigger time in ms; the alarm is set at that time
		// and removal by id clears it.
		MainActivity.remotepushAddLocalNotification(new String[] { "7", "Castle", "Built", "4102444800000" });
		assertEquals(4102444800000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
		MainActivity.remotepushRemoveLocalNotification("7");
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		// Push is stopped while the activity is in front and resumes after pause.
		assertTrue(JPushInterface.isPushStopped(activity));
		controller.pause();
		assertFalse(JPushInterface.isPushStopped(activity));
	}

	@Test
	public void confirmationButtonsReportTheirContent() {
		launch();
		register();
		// Arguments are button count, title, message, positive label, negative label, confirm
		// type, positive content and negative content.
		MainActivity.popupNativeConfirmation(new String[] { "two", "Leave", "Sure?", "Yes", "No", "quit", "yes", "no" });
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		MainActivity.popupNativeConfirmation(new String[] { "one", "Done", "Built", "OK", "", "built", "ok", "" });
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Index 0 is skipped because it holds the default login delivered by register.
		assertEquals("[OnConfirmationResult[quit, no], OnConfirmationResult[built, ok]]",
				unity.subList(1, unity.size()).toString());
	}

	@Test
	public void supportOpensTheHelpCenterWithThePlayersDetails() {
		launch();
		// Returns true because the manifest's help-center address opened, with name and email
		// added as query parameters.
		assertTrue(MainActivity.gaeaplatformCallZendesk(new String[] { "Arthur", "arthur@example.com" }));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("arthur@example.com", page.getData().getQueryParameter("email"));
		assertEquals("Arthur", page.getData().getQueryParameter("name"));
	}

	@Test
	public void expansionFileAndVersion() throws Exception {
		launch();
		assertEquals("1.12", activity.GetClientVersionName());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The main expansion file under external storage; once it exists, the check returns an
		// empty error.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/rnr.game.thrones.kingdoms/main.12.rnr.game.thrones.kingdoms.obb");
		obb.getParentFile().mkdirs();
		obb.createNewFile();
		assertEquals("", activity.CheckObbWithError());
	}
}
