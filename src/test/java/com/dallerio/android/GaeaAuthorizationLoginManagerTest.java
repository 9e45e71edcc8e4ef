/*
 * Tests the platform login against the local server on port 18090. login starts gaeaPlatformLogin,
 * waits until its listener reports, and returns the first state while keeping msg and data in
 * answer. last reads one column from the single row select_gaeaaccountTwice returns. The cases are
 * a new then returning user, the guest name per language, a bound account and the codes of failed
 * logins. Tests that change DalleRio's static LANG, KEY or API_FREGIST_URL put them back in
 * finally, so later tests see the values launch set.
 */
package com.dallerio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import rnr.game.thrones.kingdoms.AppCase;
import standin.StandInServer;

/**
 * The platform login after MainActivity's init: the account store it keeps and the codes it reports.
 */
public class GaeaAuthorizationLoginManagerTest extends AppCase {

	/**
	 * The listener may run off the test thread; volatile makes its write visible to the
	 * assertions.
	 */
	private volatile String answer;

	// Logs in and waits for the listener; answer keeps its msg and data
	private int login(HashMap<String, String> params) {
		// Thread-safe because await polls it from the test thread while the listener adds to it.
		List<Integer> states = new CopyOnWriteArrayList<Integer>();
		GaeaAuthorizationLoginManager.gaeaPlatformLogin(activity, params, null, (provider, state, msg, data) -> {
			answer = msg + " " + data;
			states.add(state);
		});
		await(() -> !states.isEmpty());
		// Only the first reported state counts; any later callback is ignored.
		return states.get(0);
	}

	// A column of the last login's row, the only one
	private String last(String column) {
		Cursor cursor = DalleRio.db.select_gaeaaccountTwice();
		try {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(column));
		} finally {
			cursor.close();
		}
	}

	@Test
	public void newThenReturningUserKeepsOneRow() throws Exception {
		launch();
		// a fresh server and store: the device logs in for the first time
		server.stop();
		server = new StandInServer(18090, 600000, postLimit(), blockedTypes());
		server.start();
		SQLiteDatabase db = DalleRio.db.getWritableDatabase();
		// Both account tables are emptied so the first login finds no stored account.
		db.delete("gaeaaccount", null, null);
		db.delete("gaeaaccount_twice", null, null);
		// First pass expects is_newuser 1, second 0; both times gaeaaccount holds one row for
		// 10001, so the returning login updates rather than adds.
		for (String isNew : new String[] { "1", "0" }) {
			assertEquals(0, login(null));
			assertTrue(answer, answer.contains("\"is_newuser\":\"" + isNew + "\""));
			assertEquals(1, DatabaseUtils.queryNumEntries(db, "gaeaaccount", "user_id = ?", new String[] { "10001" }));
			assertEquals("10001", last("user_id"));
		}
	}

	@Test
	public void unboundGuestIsNamedInTheLanguage() {
		launch();
		String lang = DalleRio.LANG;
		try {
			// zh-cn and zh-tw get their own script's word and ko-KR gets "Guest", each followed by
			// the user id, as in Guest10001.
			String[][] names = { { "zh-cn", "游客" }, { "zh-tw", "遊客" }, { "ko-KR", "Guest" } };
			for (String[] name : names) {
				DalleRio.LANG = name[0];
				assertEquals(0, login(null));
				assertEquals(name[1] + "10001", last("user_name"));
			}
			// Checked once, on the last login's row.
			assertEquals("guest", last("type"));
		} finally {
			DalleRio.LANG = lang;
		}
	}

	@Test
	public void boundAccountKeepsTheServersName() {
		launch();
		HashMap<String, String> params = new HashMap<String, String>();
		// With a gs_code the server answers need_bind 0 and the row is stored as type gaea under
		// the server's user10001.
		params.put("gs_code", "g1");
		assertEquals(0, login(params));
		assertTrue(answer, answer.contains("\"need_bind\":\"0\""));
		assertEquals("gaea user10001", last("type") + " " + last("user_name"));
	}

	@Test
	public void failedLoginsReportTheirCodes() {
		launch();
		String url = DalleRio.API_FREGIST_URL;
		String key = DalleRio.KEY;
		try {
			// A wrong signing key is refused by the server with code 1002 and a msg starting "sign
			// error".
			DalleRio.KEY = "wrong";
			assertEquals(1002, login(null));
			assertTrue(answer, answer.startsWith("sign error"));
			// The expected codes: -3 for a path the server does not know, -4 for an unusable
			// scheme, -2 once the server is down.
			DalleRio.API_FREGIST_URL = "http://127.0.0.1:18090/platform/none";
			assertEquals(-3, login(null));
			DalleRio.API_FREGIST_URL = "nothing://x";
			assertEquals(-4, login(null));
			DalleRio.API_FREGIST_URL = url;
			server.stop();
			assertEquals(-2, login(null));
		} finally {
			// Restored even when an assertion fails, since both fields are static and shared by
			// every test.
			DalleRio.API_FREGIST_URL = url;
			DalleRio.KEY = key;
		}
	}
}
