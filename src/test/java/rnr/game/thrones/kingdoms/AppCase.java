/*
 * Base for Robolectric tests of MainActivity. Before each test a server is started with postLimit
 * and blockedTypes, which subclasses may override, and it is stopped after. launch builds the
 * activity and register hands it the recording Unity caller. settle and await pump the main looper
 * until the request threads are idle or a condition holds.
 */
package rnr.game.thrones.kingdoms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The stand-in servers on the manifest's port, MainActivity as Robolectric starts it, and a Unity
 * caller that records each callback as "Name[arg, arg]".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected StandInServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/**
	 * Synchronized because callbacks may be recorded from threads other than the test's.
	 */
	protected final List<String> unity = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Every IUnityCaller method is recorded and returns null; OnConfirmationResult("quit", "no")
	 * is stored as OnConfirmationResult[quit, no].
	 */
	protected final IUnityCaller caller = (IUnityCaller) Proxy.newProxyInstance(IUnityCaller.class.getClassLoader(),
			new Class<?>[] { IUnityCaller.class }, (proxy, method, args) -> {
				unity.add(method.getName() + Arrays.toString(args));
				return null;
			});

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(18090, 600000, postLimit(), blockedTypes());
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected int postLimit() {
		// 20 is the same as ConfigBean's default post limit.
		return 20;
	}

	protected int[] blockedTypes() {
		return new int[0];
	}

	protected MainActivity launch() {
		// setup drives the activity from create through resume, so launch-time requests start
		// here.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	protected void register() {
		MainActivity.gaeaplatformSetUnityCaller(caller);
		settle();
	}

	/**
	 * Runs the main looper until the SDKs' request threads have all reported (the start example
	 * waits with it too).
	 */
	public static void settle() {
		// Returns after three checks in a row, 20 ms apart, that find no live DalleRio- or
		// HCKHttpClient thread, or after 10 s; a busy check resets the count, so busy, idle, idle,
		// idle takes four passes.
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 10000; quiet < 3 && System.currentTimeMillis() < end;) {
			// Runs tasks posted to the main thread, where request threads deliver their results.
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				busy |= thread.isAlive() && (thread.getName().startsWith("DalleRio-") || thread.getName().startsWith("HCKHttpClient"));
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			settle();
		}
		// Asserted so that a timeout fails the test instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	// The platform server's login requests, as it printed them
	protected List<String> logins() {
		List<String> logins = new ArrayList<String>();
		for (String request : server.requests()) {
			if (request.contains("/platform/login")) {
				logins.add(request);
			}
		}
		return logins;
	}
}
