/*
 * Opens learning.db and builds its schema from the tables registered in LearningTables, running
 * each table's create statement the first time the file is created.
 */
package com.calsara.learning.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calsara.learning.db.LearningTables.LearningTable;

import java.util.Collection;

/*
 * On upgrade every table is dropped and created fresh.
 */
class LearningDBHelper extends SQLiteOpenHelper {

	private static final String LEARNING_DATABASE_NAME = "learning.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
	 * discards every stored row.
	 */
	private static final int DB_VERSION = 5;

	public LearningDBHelper(Context context) {
		super(context, LEARNING_DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Collection<LearningTable> tables = 
				LearningTables.getTables();
		for (LearningTable table : tables) {
			db.execSQL(table.createTableQuery());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Collection<LearningTable> tables = 
				LearningTables.getTables();
		for (LearningTable table : tables) {
			// The drop uses IF EXISTS, so a table added in the new version is created without an
			// error.
			db.execSQL(table.dropTableQuery());
			db.execSQL(table.createTableQuery());
		}
	}
}
