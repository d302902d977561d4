/*
 * Stores string settings as NAME/VALUE rows in the settings table, using the database shared
 * through DataAccessObject. The instance methods need that database to be open already. The static
 * get and set wrap a single call between open and close and swallow any exception, so on failure
 * get returns null and set does nothing. Booleans are stored as the strings True and False.
 */
package com.belrelor.keepcar.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AppSettings extends DataAccessObject {

	public static final String VALUE_TRUE = "True";
	public static final String VALUE_FALSE = "False";

	/**
	 * Returns VALUE from the first row whose NAME equals key, or null when no row matches. The
	 * finally block closes the cursor even if the query throws, and the exception still
	 * propagates.
	 */
	public String getSettingValue(String key) {

		Cursor cursor = null;
		String retval = null;

		try {
			SQLiteDatabase sqliteDb = readDatabase();
			cursor = sqliteDb.query(Database.DBTABLE_SETTINGS, new String[] { "VALUE" }, "NAME=?",
					new String[] { key }, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {
					retval = cursor.getString(0);
				}
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retval;
	}

	/**
	 * Gives true only when exactly one row matches, which with the UNIQUE NAME column means the
	 * key exists. Any exception is swallowed and counts as absent, so set then attempts an insert.
	 */
	public boolean hasKey(String key) {
		Cursor cursor = null;
		boolean retval = false;

		try {

			SQLiteDatabase sqliteDb = readDatabase();
			cursor = sqliteDb.query(Database.DBTABLE_SETTINGS, new String[] { "VALUE" }, "NAME=?",
					new String[] { key }, null, null, null, null);
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.getCount() == 1) {
					retval = true;
				}
			}

		} catch (Exception ex) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retval;
	}

	/**
	 * Inserts when the key is absent, otherwise updates. The check and the write are separate
	 * calls, so an insert that meets a row set meanwhile replaces it.
	 */
	public void set(String key, String value) {

		if (!hasKey(key)) {
			ContentValues values = new ContentValues();
			values.put("NAME", key);
			values.put("VALUE", value);

			SQLiteDatabase sqliteDb = writeDatabase();
			sqliteDb.insertWithOnConflict(Database.DBTABLE_SETTINGS, "", values, SQLiteDatabase.CONFLICT_REPLACE);
		} else {
			ContentValues values = new ContentValues();
			values.put("VALUE", value);

			SQLiteDatabase sqliteDb = writeDatabase();
			sqliteDb.update(Database.DBTABLE_SETTINGS, values, "NAME=?", new String[] { key });
		}
	}

	public static String get(Context context, String key) {

		AppSettings settings = null;
		String retval = null;

		try {

			settings = new AppSettings();
			settings.open(context);
			retval = settings.getSettingValue(key);

		} catch (Exception e) {
		} finally {
			if (settings != null)
				settings.close();
		}

		return retval;
	}

	public static boolean getBooleanValue(Context context, String key) {
		String value = get(context, key);
		// Lowercase true is accepted as well as True. Anything else, including null from a missing
		// key or a failed read, gives false.
		if ("true".equals(value) || VALUE_TRUE.equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	public static void set(Context context, String key, String value) {

		AppSettings settings = null;

		try {

			settings = new AppSettings();
			settings.open(context);
			settings.set(key, value);

		} catch (Exception e) {
		} finally {
			if (settings != null)
				settings.close();
		}
	}

	public static void set(Context context, String key, boolean value) {

		set(context, key, value ? VALUE_TRUE : VALUE_FALSE);
	}
}
