/*
 * Keeps one connector for the whole process, built lazily from the first Context passed in. Its
 * overrides use the helper it creates itself.
 */
package com.calsara.learning.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LearningDatabaseConnector extends DatabaseConnector {

	private LearningDBHelper learningDBHelper;
	private static LearningDatabaseConnector databaseConnector = null;

	/**
	 * The super call also builds a LearningDBHelper inside DatabaseConnector; the methods below
	 * use the one stored here instead.
	 */
	private LearningDatabaseConnector(Context context) {
		super(context);
		learningDBHelper = new LearningDBHelper(context);
	}

	public static LearningDatabaseConnector getDatabaseConnector(
			Context context) {
		// Later calls return the same instance and ignore their context argument.
		if (databaseConnector == null) {
			synchronized (LearningDatabaseConnector.class) {
				databaseConnector = new LearningDatabaseConnector(context);
			}
		}
		return databaseConnector;
	}

	public SQLiteDatabase getWritableDatabase() {
		return learningDBHelper.getWritableDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return learningDBHelper.getReadableDatabase();
	}
	
	public void close() {
		learningDBHelper.close();
	}
}
