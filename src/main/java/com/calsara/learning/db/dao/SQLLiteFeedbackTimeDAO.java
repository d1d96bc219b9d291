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
	public void saveFeedbackTime(String userId, String mName, String mDetail,
			long feedbackTime) {
		ContentValues values = new ContentValues();

		values.put("User", userId);
		values.put("Module", mName);
		values.put("Detail", mDetail);
		values.put("Time", feedbackTime);

		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);

		SQLiteDatabase database = connector.getWritableDatabase();
		database.insert("FeedbackTime", null, values);
	}

	@Override
	public void updateFeedbackTime(String userId, String mName, String mDetail,
			long feedbackTime) {
		ContentValues values = new ContentValues();
		values.put("Time", feedbackTime);

		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getWritableDatabase();
		database.update("FeedbackTime", values,
				"(User=? and Module=? and Detail=?)", new String[] { userId,
						mName, mDetail });
	}

	@Override
	public long getFeedbackTime(String userId, String mName, String mDetail) {
		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getReadableDatabase();
		Cursor cursor = null;
		long feedbackTime;
		try {
			cursor = database
					.rawQuery(
							"select time from FeedbackTime where User=? and Module=? and Detail=?",
							new String[] { userId, mName, mDetail });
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

		return -1;
	}

}
