/*
 * Stores analytics events as rows of id, data type, action and JSON content in one SQLite table,
 * through a shared instance tied to the application context. Writers add rows with insertData.
 * Readers get rows from the Select methods, which all go through select and come back in ascending
 * id order. Handled rows are then removed with delAllData, which matches them by id, so a caller
 * deletes exactly the rows it read even if new ones were inserted meanwhile.
 */
package com.quadatix.android.gatasdkbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.util.GATALogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The event store, one SQLite table. Several threads use it, so every method is synchronized.
 */
public class DBEventDao {

	private static final String DB_NAME = "gata_event.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "event";

	private static DBEventDao dao;
	private Context mContext;
	private DBHelper helper;

	private DBEventDao(Context context) {
		mContext = context;
		// SQLiteOpenHelper opens or creates the database file only when getWritableDatabase is
		// first called, not here.
		helper = new DBHelper(context);
	}

	/**
	 * A new store is made when the application context is not the one the old store was made for.
	 */
	public synchronized static DBEventDao getinstall(Context context) {
		// Comparing application contexts rather than the caller's lets every Activity of one app
		// get the same store.
		Context appContext = context.getApplicationContext();
		if (dao == null || dao.mContext != appContext) {
			dao = new DBEventDao(appContext);
		}
		return dao;
	}

	public synchronized void insertData(int dataType, int action, String content) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("data_type", dataType);
		values.put("action", action);
		values.put("content", content);
		db.insert(TABLE, null, values);
		GATALogUtil.d("GAEASDK", "insert dataType : " + dataType + " action : " + action);
	}

	public synchronized List<GATAEventBean> SelectAllData() {
		return select(null, null);
	}

	/**
	 * The rows whose data_type is not in the block list.
	 */
	public synchronized List<GATAEventBean> SelectDataByDataTypeFilter(ArrayList<Integer> block) {
		// Builds one placeholder per blocked type so values are bound, not pasted; block [1, 10]
		// gives data_type NOT IN (?,?) with args "1" and "10".
		StringBuilder marks = new StringBuilder();
		String[] args = new String[block.size()];
		for (int i = 0; i < block.size(); i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
			args[i] = String.valueOf(block.get(i));
		}
		return select("data_type NOT IN (" + marks + ")", args);
	}

	/**
	 * Action -1 takes every action of the type.
	 */
	public synchronized List<GATAEventBean> SelectDataByDataType(int dataType, int action) {
		if (action == -1) {
			return select("data_type = ?", new String[] { String.valueOf(dataType) });
		}
		return select("data_type = ? AND action = ?",
				new String[] { String.valueOf(dataType), String.valueOf(action) });
	}

	// Deletes the given rows by id
	public synchronized void delAllData(List<GATAEventBean> datas) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction makes the per-row deletes commit together; an id already gone simply
		// matches no row.
		db.beginTransaction();
		try {
			for (GATAEventBean bean : datas) {
				db.delete(TABLE, "id = ?", new String[] { String.valueOf(bean.getId()) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		GATALogUtil.d("GAEASDK", "delete size : " + datas.size());
	}

	private List<GATAEventBean> select(String selection, String[] selectionArgs) {
		List<GATAEventBean> datas = new ArrayList<GATAEventBean>();
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(TABLE, new String[] { "id", "data_type", "action", "content" },
				selection, selectionArgs, null, null, "id ASC");
		try {
			while (cursor.moveToNext()) {
				GATAEventBean bean = new GATAEventBean();
				// Indexes 0 to 3 follow the projection order above, not the table's.
				bean.setId(cursor.getInt(0));
				bean.setDataType(cursor.getInt(1));
				bean.setAction(cursor.getInt(2));
				bean.setContent(cursor.getString(3));
				datas.add(bean);
			}
		} finally {
			// Closed in finally so a failing read does not leak the cursor.
			cursor.close();
		}
		return datas;
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, so a stale bean's id
			// cannot hit a newer event.
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " data_type INTEGER, action INTEGER, content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only one version so far
		}
	}

}
