/*
 * Wraps a SQLite database holding two tables with the same columns, both created on first open.
 * Callers query gaeaaccount by user_id with isHaveGaeaColumn, then insert or update that user's
 * row. gaeaaccount_twice is read and written as a whole, with its update touching every row. All
 * public methods are synchronized on the helper.
 */
package com.dallerio.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Accounts that logged in on this device, one row a user id; gaeaaccount_twice holds the last login.
 */
public class DalleRioAccountDB extends SQLiteOpenHelper {
	private static final String ACCOUNT = "gaeaaccount";
	private static final String TWICE = "gaeaaccount_twice";

	public DalleRioAccountDB(Context context) {
		// Version 1; raising it would call onUpgrade, which leaves both tables as they are.
		super(context, "dallerio_account.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id autoincrements; no other column is unique, so inserting the same user_id twice gives
		// two rows.
		for (String table : new String[] { ACCOUNT, TWICE }) {
			db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, "
					+ "user_name TEXT, pwd TEXT, token TEXT, user_id TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * True while no row for this user id is stored.
	 */
	public synchronized boolean isHaveGaeaColumn(String userid) {
		// Returns true when the user id is absent; a caller inserts on true and updates on false.
		Cursor cursor = getReadableDatabase().query(ACCOUNT, null, "user_id = ?", new String[] { userid }, null, null, null);
		boolean none = cursor.getCount() == 0;
		cursor.close();
		return none;
	}

	public synchronized void insert_gaeaaccount_pwd(String type, String userName, String pwd, String token, String userid) {
		getWritableDatabase().insert(ACCOUNT, null, values(type, userName, pwd, token, userid));
	}

	public synchronized void updateGaeaData(String type, String userName, String pwd, String token, String userid) {
		// Changes nothing when no row has this user_id; it never inserts.
		getWritableDatabase().update(ACCOUNT, values(type, userName, pwd, token, userid), "user_id = ?", new String[] { userid });
	}

	/**
	 * Returns an open cursor; the caller must close it, and the lock covers only the query.
	 */
	public synchronized Cursor select_gaeaaccountTwice() {
		return getReadableDatabase().query(TWICE, null, null, null, null, null, null);
	}

	public synchronized void insert_gaeaaccount_pwdTwice(String type, String userName, String pwd, String token, String userid) {
		getWritableDatabase().insert(TWICE, null, values(type, userName, pwd, token, userid));
	}

	public synchronized void updateGaeaDataTwice(String type, String userName, String pwd, String token, String userid) {
		// The null where clause rewrites every row of gaeaaccount_twice with the same values.
		getWritableDatabase().update(TWICE, values(type, userName, pwd, token, userid), null, null);
	}

	/**
	 * Null arguments are stored as SQL NULL.
	 */
	private ContentValues values(String type, String userName, String pwd, String token, String userid) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("user_name", userName);
		values.put("pwd", pwd);
		values.put("token", token);
		values.put("user_id", userid);
		return values;
	}
}
