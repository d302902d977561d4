/*
 * Opens the keepcar SQLite file at version 1 and creates the settings and crash tables on first
 * use. When the version rises, onUpgrade keeps the crash rows by renaming the table, recreating it
 * and copying the rows back, all inside one transaction.
 */
package com.belrelor.keepcar.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	private static final String DB_NAME = "keepcar";
	private static final int DB_VERSION = 1; // 升级数据库后缀变量

	public static final String DBTABLE_SETTINGS = "settings";
	public static final String DBTABLE_CRASH = "crash";

	public Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS settings ( NAME TEXT UNIQUE, VALUE TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS crash (ID INTEGER PRIMARY KEY AUTOINCREMENT, ExceptionType TEXT, Message TEXT, StackTrace TEXT, Version TEXT, PhoneInfo TEXT, CreateTime TEXT)");
	}

	/**
	 * INSERT ... SELECT * copies by column position, so it needs the old and new crash tables to
	 * have the same columns in the same order. An error is only printed, and endTransaction
	 * without setTransactionSuccessful then rolls the transaction back. The settings table is left
	 * untouched, because onCreate uses IF NOT EXISTS.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			String srcTable = DBTABLE_CRASH;
			String dstTable = srcTable + "_TEMP";

			db.beginTransaction();

			String sql = String.format("ALTER TABLE %s RENAME TO %s", srcTable, dstTable);
			db.execSQL(sql);

			onCreate(db);

			sql = String.format("INSERT INTO %s SELECT * FROM %s", srcTable, dstTable);
			db.execSQL(sql);

			sql = String.format("DROP TABLE IF EXISTS %s", dstTable);
			db.execSQL(sql);

			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
