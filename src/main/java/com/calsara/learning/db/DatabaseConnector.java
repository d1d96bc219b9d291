/*
 * Wraps a LearningDBHelper and hands out its writable and readable SQLite databases; close()
 * closes the helper and any database it has open.
 */
package com.calsara.learning.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseConnector {
	
	private LearningDBHelper learningDBHelper;
	
	public DatabaseConnector(Context context) {
		learningDBHelper = new LearningDBHelper(context);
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
