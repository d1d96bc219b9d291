/*
 * Persists a time value per user, module and detail in the FeedbackTime table, obtaining the
 * database through LearningDatabaseConnector on every call. saveFeedbackTime inserts a row,
 * updateFeedbackTime changes the Time of existing matching rows, and getFeedbackTime reads the
 * first match. -1 stands for no stored time.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calsara.learning.db.LearningDatabaseConnector;

public class SQLLiteFeedbackTimeDAO implements FeedbackTimeDAO {
	private Context context;

	public SQLLiteFeedbackTimeDAO(Context context) {
		this.context = context;
	}

	@Override
	public void saveFeedbackTime(String userName, String module, String detail,
			long feedbackTime) {
		ContentValues values = new ContentValues();

		values.put("User", userName);
		values.put("Module", module);
		values.put("Detail", detail);
		values.put("Time", feedbackTime);

		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);

		SQLiteDatabase database = connector.getWritableDatabase();
		// Inserts unconditionally without checking for an existing row; callers choose between
		// save and update, for example based on getFeedbackTime returning -1.
		database.insert("FeedbackTime", null, values);
	}

	@Override
	public void updateFeedbackTime(String userName, String module, String detail,
			long feedbackTime) {
		ContentValues values = new ContentValues();
		values.put("Time", feedbackTime);

		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getWritableDatabase();
		// When no row matches, nothing is changed and no row is created.
		database.update("FeedbackTime", values,
				"(User=? and Module=? and Detail=?)", new String[] { userName,
						module, detail });
	}

	@Override
	public long getFeedbackTime(String userName, String module, String detail) {
		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getReadableDatabase();
		Cursor cursor = null;
		long feedbackTime;
		try {
			cursor = database
					.rawQuery(
							"select time from FeedbackTime where User=? and Module=? and Detail=?",
							new String[] { userName, module, detail });
			// Only the first matching row is read, so a duplicate row left by repeated saves is
			// ignored.
			if (cursor.moveToFirst()) {
				feedbackTime = cursor.getLong(0);
				return feedbackTime;
			}
		} catch (Exception e) {
			Log.e("FeedbackTimeDAO",
					"error while getting feedback time" + e.getMessage(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// -1 is returned both when no row matches and when the query throws, because that
		// exception is logged and swallowed.
		return -1;
	}

}
