/*
 * Keeps per-user, per-day rows in the ContestLastAnswered table of the SQLite database obtained
 * through LearningDatabaseConnector. add inserts a row dated LearningUtil.today() with a false
 * flag and a zero count. get reads that row back, and update rewrites its flag and count. Because
 * get and update both filter on today's date, a row added on an earlier day is invisible to them.
 * delete removes the user's rows for every date.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calsara.learning.db.LearningDatabaseConnector;
import com.calsara.learning.model.rewards.ContestLastAnsweredModel;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SQLContestLastAnsweredDAO implements ContestLastAnsweredDAO {
	private Context context;

	// constructor
	public SQLContestLastAnsweredDAO(Context context) {
		this.context = context;

	}

	@Override
	public void add(int userId) {

		LearningDatabaseConnector connector = LearningDatabaseConnector.getDatabaseConnector(context);
		// CreatedOn is a full timestamp in the device's default zone, while AnsDate uses
		// LearningUtil.today(), which is the value that get and update match on.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String createdOn = dateFormat.format(Calendar.getInstance().getTime());
		ContentValues values = new ContentValues();
		values.put("UserId", userId);
		values.put("AnsDate", LearningUtil.today());
		// SQLite stores a boolean from ContentValues as integer 0 or 1, so get reads it back as
		// the text "1" or "0".
		values.put("hasAnsdCorrect", false);
		values.put("count", 0);
		values.put("CreatedOn", createdOn);

		connector.getWritableDatabase().insert("ContestLastAnswered", null,
				values);
	}

	@Override
	public ContestLastAnsweredModel get(int userId) {
		String today = LearningUtil.today();
		LearningDatabaseConnector connector = LearningDatabaseConnector
				.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getReadableDatabase();

		Cursor cursor = null;

		String ansdCorrect;
		try {
			cursor = database
					.rawQuery(
							"select hasAnsdCorrect, count from ContestLastAnswered where userId = ? and ansDate = ?",
							new String[] { String.valueOf(userId), today });

			// Returns on the first iteration, so only the first matching row is used if several
			// exist for the same user and day.
			while (cursor.moveToNext()) {
				ContestLastAnsweredModel contestLastAnsweredModel = new ContestLastAnsweredModel();
				contestLastAnsweredModel.setUserId(userId);
				contestLastAnsweredModel.setAnsDate(today);
				ansdCorrect = cursor.getString(0);
				// Any value other than "1", including a null column, is treated as not answered
				// correctly.
				if ("1".equals(ansdCorrect))
					contestLastAnsweredModel.setAnswdCorrect(true);
				else
					contestLastAnsweredModel.setAnswdCorrect(false);

				contestLastAnsweredModel.setCount(cursor.getInt(1));
				return contestLastAnsweredModel;
			}

		} catch (Exception ex) {
			// The failure is logged and swallowed, so the method falls through to return null as
			// if no row existed.
			Log.e("ContestLastAnsweredDAO",
					"getContestLastAnsweredModel()  : " + ex.getMessage(), ex);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		// Null means either that no row exists for today or that the query failed, so callers
		// typically call add first.
		return null;
	}

	@Override
	public void update(ContestLastAnsweredModel contestLastAnsweredModel) {

		// The date must equal the AnsDate written by add; if no row exists for today, the update
		// changes zero rows and reports nothing.
		String today = LearningUtil.today();
		LearningDatabaseConnector connector = LearningDatabaseConnector.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("hasAnsdCorrect", contestLastAnsweredModel.isAnswdCorrect());
		values.put("count", contestLastAnsweredModel.getCount());

		database.update(
				"ContestLastAnswered",
				values,
				"(userId=? and ansDate=?)",
				new String[] {
						String.valueOf(contestLastAnsweredModel.getUserId()),
						today });
	}

	@Override
	public void delete(int userId) {

		LearningDatabaseConnector connector = LearningDatabaseConnector.getDatabaseConnector(context);
		SQLiteDatabase database = connector.getWritableDatabase();

		// No date filter is applied here, so the user's rows from all days are removed.
		database.delete("ContestLastAnswered", "(userId=?)",
				new String[] { String.valueOf(userId) });

	}
}
