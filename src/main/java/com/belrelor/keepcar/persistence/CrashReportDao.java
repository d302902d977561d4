/*
 * Inserts one crash report into the crash table, one getter per column, and returns the new row
 * id, or -1 on failure. The shared database must already be open.
 */
package com.belrelor.keepcar.persistence;

import android.content.ContentValues;

import com.belrelor.keepcar.model.CrashReport;

public class CrashReportDao extends DataAccessObject {

	public long write(CrashReport log) {

		ContentValues values = new ContentValues();
		values.put("ExceptionType", log.getExceptionType());
		values.put("Message", log.getMessage());
		values.put("StackTrace", log.getStackTrace());
		values.put("Version", log.getVersion());
		values.put("PhoneInfo", log.getPhoneInfo());
		values.put("CreateTime", log.getCreateTime());

		return writeDatabase().insert("crash", null, values);
	}
}
