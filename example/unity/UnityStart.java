/*
 * Drives MainActivity under Robolectric the way a Unity host would. It reads the server URL from
 * the app's manifest meta-data, starts a StandInServer on that URL's port, sets up the activity,
 * and replays a command file one tab-split line at a time. The words account, result and press act
 * on the emulated device; any other first field is matched by name against MainActivity's public
 * methods and invoked reflectively. After each line, settle() lets pending work finish and prints
 * the activities the app started. At the end the activity is paused, stopped and destroyed, and
 * the servers are stopped last.
 */
package unity;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import dalvik.system.CloseGuard;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rnr.game.thrones.kingdoms.AppCase;
import rnr.game.thrones.kingdoms.IUnityCaller;
import rnr.game.thrones.kingdoms.MainActivity;
import standin.StandInServer;

/**
 * The start: plays Unity's part. Brings up the stand-in servers, launches MainActivity and runs the
 * command file named by -Dcommands: one call a line, tab-separated (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart implements IUnityCaller {

	/**
	 * Set once setup() returns; call() and settle() both read it, so neither may run before the
	 * activity is built.
	 */
	private MainActivity activity;

	@Test
	public void run() throws Exception {
		String server = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
				"rnr.game.thrones.kingdoms", PackageManager.GET_META_DATA).metaData.getString("com.dallerio.android.SERVER");
		// Turns off CloseGuard's reports of resources left unclosed, for the whole run.
		CloseGuard.setEnabled(false);
		StandInServer servers = new StandInServer(Uri.parse(server).getPort(), 60000, 20);
		servers.start();
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			activity = controller.get();
			settle();
			// Uses the commands system property, falling back to example/sample.txt when the
			// property is unset.
			for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "example/sample.txt")))) {
				// Blank lines and lines starting with # never reach call(), and settle() is not
				// run for them either.
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line.replace('\t', ' '));
				// The limit -1 keeps trailing empty fields, so "name\ta\t" passes "a" and "" to
				// the method rather than only "a".
				call(line.split("\t", -1));
				settle();
			}
			// The game closes: its session events and what is left go up in onDestroy
			System.out.println("> (the game closes)");
			// Drives the lifecycle in Android's order, so the app's onPause, onStop and onDestroy
			// all run before the final settle.
			controller.pause().stop().destroy();
			settle();
		} finally {
			// Runs even when a command or file read throws, so the servers never outlive the run.
			servers.stop();
		}
	}

	/**
	 * f[0] selects the action and the remaining fields are its arguments; the three fixed words
	 * are checked before any reflective lookup, so a MainActivity method with one of those names
	 * is never reached.
	 */
	private void call(String[] f) throws Exception {
		if (f[0].equals("account")) {
			// Adds a "com.google" account to the emulated AccountManager, so the app's later
			// account queries find it.
			shadowOf(AccountManager.get(activity)).addAccount(new Account(f[1], "com.google"));
			return;
		}
		if (f[0].equals("result")) {
			// onActivityResult is protected, hence getDeclaredMethod plus setAccessible;
			// "result\t10001\t-1" passes request code 10001, result code -1 (RESULT_OK) and a null
			// data intent.
			Method onResult = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			onResult.setAccessible(true);
			onResult.invoke(activity, Integer.parseInt(f[1]), Integer.parseInt(f[2]), null);
			return;
		}
		if (f[0].equals("press")) {
			// Needs a dialog to have been shown already; "cancel" clicks the negative button and
			// any other word clicks the positive one.
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			dialog.getButton(f[1].equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
			return;
		}
		// getMethods lists public methods, including inherited ones, in no specified order; the
		// first one with a matching name is used.
		for (Method method : MainActivity.class.getMethods()) {
			if (!method.getName().equals(f[0])) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			String[] rest = Arrays.copyOfRange(f, 1, f.length);
			// With no parameters nothing is passed, and an IUnityCaller first parameter gets this
			// alone (extra fields are dropped). A String[] first parameter gets all remaining
			// fields as one array; otherwise each field becomes its own String argument, so
			// "m\ta\tb" calls a two-String method with "a" and "b".
			Object[] args = types.length == 0 ? new Object[0]
					: types[0] == IUnityCaller.class ? new Object[] { this }
					: types[0] == String[].class ? new Object[] { rest } : rest;
			Object result;
			try {
				// Static methods are invoked with a null target; instance methods are invoked on
				// the activity.
				result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
			} catch (InvocationTargetException e) {
				// Under Unity a call that throws fails alone and the game goes on
				System.out.println(String.join(" ", f) + " threw " + e.getCause());
				// Only exceptions thrown inside the method are caught here; an argument mismatch
				// leaves run() through its finally block.
				return;
			}
			// Void methods print nothing; any other method prints its result, including null.
			if (method.getReturnType() != void.class) {
				System.out.println(f[0] + " -> " + result);
			}
			return;
		}
		// Reached only when no public method has that name.
		System.out.println("no such call: " + f[0]);
	}

	/**
	 * Waits as the tests do, then prints the screens that the app started.
	 */
	private void settle() {
		AppCase.settle();
		// getNextStartedActivity removes each intent it returns, so every started screen is
		// printed exactly once.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("started " + started.toUri(0));
		}
	}

	/**
	 * Prints in call form, e.g. print("OnPlatformSDKInitFailed", "x") prints
	 * "OnPlatformSDKInitFailed(x)".
	 */
	private void print(String callback, String... args) {
		System.out.println(callback + "(" + String.join(", ", args) + ")");
	}

	/**
	 * Each IUnityCaller callback only prints its name and arguments, so the output shows what the
	 * game received and in which order.
	 */
	public void OnPlatformSDKDefaultLoginData(String userID, String userToken) {
		print("OnPlatformSDKDefaultLoginData", userID, userToken);
	}

	public void OnPlatformSDKManualLoginData(String userID, String userToken) {
		print("OnPlatformSDKManualLoginData", userID, userToken);
	}

	public void OnPlatformSDKInitFailed(String msg) {
		print("OnPlatformSDKInitFailed", msg);
	}

	public void OnPlatformSDKLoginFailed(String msg) {
		print("OnPlatformSDKLoginFailed", msg);
	}

	public void OnPlatformSDKPurchaseSuccess(String productID) {
		print("OnPlatformSDKPurchaseSuccess", productID);
	}

	/**
	 * OnPlatformSDKPurchaseFailed("p1", "2") prints "OnPlatformSDKPurchaseFailed(p1, 2)".
	 */
	public void OnPlatformSDKPurchaseFailed(String productID, String errorCode) {
		print("OnPlatformSDKPurchaseFailed", productID, errorCode);
	}

	public void OnGoogleplayLoginFailed(String msg) {
		print("OnGoogleplayLoginFailed", msg);
	}

	public void OnConfirmationResult(String productID, String status) {
		print("OnConfirmationResult", productID, status);
	}
}
