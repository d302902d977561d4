/*
 * Shares one Database across all subclasses through a static field and a usage count. Each open
 * adds one and creates the Database if none exists. Each close subtracts one, and when the count
 * reaches zero or below it closes the Database and drops it. Calls must come in open and close
 * pairs, and read and write calls work only between them.
 */
package com.belrelor.keepcar.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrelor.keepcar.commons.AppProfile;

import java.util.concurrent.atomic.AtomicInteger;

public class DataAccessObject {

	protected static Database database = null;
	private static AtomicInteger usageCounter = new AtomicInteger(0);

	public static Database getDatabase() {
		return database;
	}

	public SQLiteDatabase readDatabase() {
		return database.getReadableDatabase();
	}

	public SQLiteDatabase writeDatabase() {
		return database.getWritableDatabase();
	}

	/**
	 * Deletes every row of both tables but keeps their schemas.
	 */
	public void clearDatabase() {
		SQLiteDatabase sqliteDb = writeDatabase();
		sqliteDb.delete(Database.DBTABLE_CRASH, null, null);
		sqliteDb.delete(Database.DBTABLE_SETTINGS, null, null);
	}

	/**
	 * Synchronized on the class, like the counter and the field, which are static.
	 */
	public static synchronized void open(Context context) { // 构造带锁的数据库
		int i = usageCounter.incrementAndGet();
		AppProfile.developmentLog("a:" + i);
		if (database == null) {
			database = new Database(context);
		}
	}

	public static synchronized void close() {
		int i = usageCounter.decrementAndGet();
		AppProfile.developmentLog("b:" + i);
		if (i <= 0) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}
}
