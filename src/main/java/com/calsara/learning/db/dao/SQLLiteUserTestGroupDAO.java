/*
 * Keeps the UserTestGroup table, which holds one row per user test within a group with its user
 * id, status, creation time, end time and answers stored as JSON. createUserTestGroup inserts the
 * rows for a group, saveUserTest and saveOrSubmitUserTestGroup write answers keyed by user test
 * id, and getUserAnswers and getInProgressTestGroupModel read them back into UserTestResultModel
 * lists. updateStatus, deleteUserTestGroup and isUserTestGroupExists act on every row of a group,
 * while deleteOldUserAnswers removes rows by age. Every method passes both the context and the
 * connector to LearningUtil to get its database. Timestamps are fixed-format text, so SQL
 * comparisons on them follow time order.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.enums.Status;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResultModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * DAO object to manage UserTestGroups.
 */
public class SQLLiteUserTestGroupDAO implements UserTestGroupDAO {

	/**
	 * Each constructor sets only one of context and connector, leaving the other null; both are
	 * always handed to LearningUtil.
	 */
	private Context context;
	private DatabaseConnector connector;

	public SQLLiteUserTestGroupDAO(DatabaseConnector connector) {
		this.connector = connector;
	}
	
	public SQLLiteUserTestGroupDAO(Context context) {
		this.context = context;
	}

	@Override
	public void createUserTestGroup(UserTestGroupModel userTestGroupModel) {
		SQLiteDatabase writableDatabase = LearningUtil.getWritableDatabase(context, connector);
		try {
			// All inserts share one transaction; if anything in the loop throws, endTransaction
			// runs without the success mark and every row inserted so far is rolled back.
			writableDatabase.beginTransaction();
			for (UserTestModel userTest : userTestGroupModel.getUserTests()) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("UserId", userTest.getUserId());
				contentValues.put("UserTestId", userTest.getId());
				contentValues.put("UserTestGroupId", userTestGroupModel.getId());
				// Every row starts as NEW with CreatedOn set to now, and all rows of the group
				// share the end time taken from the group's test group.
				contentValues.put("Status", Status.NEW.getStatus());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				contentValues.put("CreatedOn", sdf.format(new Date()));
				contentValues.put("EndTime", sdf.format(userTestGroupModel.getTestGroup().getEndTime()));
				writableDatabase.insert("UserTestGroup", null, contentValues);
			}
			writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
		}
	}

	@Override
	public void saveUserTest(UserTestModel userTest) {
		SQLiteDatabase writableDatabase = LearningUtil.getWritableDatabase(context, connector);
		ContentValues contentValues = new ContentValues();
		// The answers replace any earlier JSON, and the update matches on userTestId alone, so
		// every row with that test id is changed whatever its group.
		contentValues.put("Answers",
				JsonUtils.toJson(userTest.getAnswers(), List.class));
		writableDatabase.update("UserTestGroup", contentValues,
				"(userTestId=?)",
				new String[] { userTest.getId() + "" });

	}

	@Override
	public void saveOrSubmitUserTestGroup(UserTestGroupModel userTestGroupModel) {
		SQLiteDatabase writableDatabase = LearningUtil.getWritableDatabase(context, connector);
		try {
			writableDatabase.beginTransaction();
			for (UserTestModel userTest : userTestGroupModel.getUserTests()) {
				ContentValues contentValues = new ContentValues();
				// Tests with null or empty answers are skipped, so their stored answers stay as
				// they were; status is not touched here.
				if (userTest.getAnswers() != null && userTest.getAnswers().size() > 0) {
					contentValues.put("Answers",
							JsonUtils.toJson(userTest.getAnswers(), List.class));
					writableDatabase.update("UserTestGroup", contentValues,
							"(userTestId=?)",
							new String[] { userTest.getId() + "" });
				}
			}
			writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
		}
	}

	@Override
	public SparseArray<List<UserTestResultModel>> getUserAnswers(int userTestGroupId) {
		SparseArray<List<UserTestResultModel>> userTestIdAndAnswers = new SparseArray<List<UserTestResultModel>>();
		SQLiteDatabase readableDatabase = LearningUtil.getReadableDatabase(context, connector);
		Cursor cursor = null;
		try {
			// Results are keyed by user test id, so if two rows in the group share one, the later
			// row read replaces the earlier; on an error the map holds whatever was read before
			// it.
			cursor = readableDatabase.rawQuery("select UserTestId, Answers from UserTestGroup where UserTestGroupId=?",
					new String[] { userTestGroupId + "" });
			while (cursor.moveToNext()) {
				int userTestId = cursor.getInt(0);
				String answerStr = cursor.getString(1);
				List<UserTestResultModel> answers = JsonUtils.fromJson(answerStr,
						new TypeToken<List<UserTestResultModel>>() {
						}.getType());
				userTestIdAndAnswers.put(userTestId, answers);
			}
		} catch (Exception e) {
			Log.e("UserTestGroupDAO", "error while getting answers for " + userTestGroupId
					+ " : " + e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userTestIdAndAnswers;
	}

	@Override
	public void deleteOldUserAnswers(int days) {
		Calendar calendar = Calendar.getInstance();
		// With days = 7 at 12:00, the cutoff is 12:00 seven days earlier and rows created before
		// it are deleted, comparing the text timestamps.
		calendar.add(Calendar.DAY_OF_YEAR, days * -1);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(calendar.getTime());
		int rowsDeleted = LearningUtil.getWritableDatabase(context, connector)
				.delete("UserTestGroup", "(createdOn<?)", new String[] { date + "" });
		Log.d("UserTestGroupDAO", "no of rows deleted : " + rowsDeleted);

	}

	@Override
	public void updateStatus(UserTestGroupModel userTestGroupModel) {
		SQLiteDatabase writableDatabase = LearningUtil.getWritableDatabase(context, connector);
		ContentValues contentValues = new ContentValues();
		// Applies the status to every row of the group at once.
		contentValues.put("Status", userTestGroupModel.getStatus());
		writableDatabase.update("UserTestGroup", contentValues,
				"(userTestGroupId=?)", new String[] { userTestGroupModel.getId() + "" });
	}

	@Override
	public List<UserTestGroupModel> getInProgressTestGroupModel() {
		List<UserTestGroupModel> userTestGroupModels = new ArrayList<UserTestGroupModel>();
		Calendar calendar = Calendar.getInstance();
		// The cutoff is 30 minutes before now: at 10:40 it is 10:10, so a row ending at 10:05 is
		// returned and one ending at 10:20 is not.
		calendar.add(Calendar.MINUTE, -30);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = formatter.format(calendar.getTime());
		SQLiteDatabase readableDatabase = LearningUtil.getReadableDatabase(context, connector);
		Cursor cursor = null;
		UserTestGroupModel userTestGroupModel = null;
		try {
			cursor = readableDatabase.rawQuery("select userTestGroupId, userTestId, answers from UserTestGroup" +
                    " where status <> 18" +
                    " and endTime < ?" +
                    " order by userTestGroupId asc",
                    new String[]{date});
			// Starting at -1 makes the first row open a new group unless its group id is itself
			// -1.
			int prevUserTestGroupId = -1;

			while (cursor.moveToNext()) {
				/**
				 * Rows are ordered by group id; start a new UserTestGroup
				 * whenever the group id changes.
				 */
				int userTestGroupId = cursor.getInt(0);
				if (prevUserTestGroupId != userTestGroupId) {
					userTestGroupModel = new UserTestGroupModel();
					userTestGroupModel.setId(userTestGroupId);
					userTestGroupModel.setUserTests(new ArrayList<UserTestModel>());
					userTestGroupModels.add(userTestGroupModel);
					prevUserTestGroupId = userTestGroupId;
				}

				int userTestId = cursor.getInt(1);

				String answers = cursor.getString(2);
				List<UserTestResultModel> userTestResultModels = JsonUtils.fromJson(answers,
						new TypeToken<List<UserTestResultModel>>() {
						}.getType());

				// Only the id and answers are filled; user id, status and end time are not read
				// back, and the group model carries just its id and tests.
				UserTestModel userTestModel = new UserTestModel();
				userTestModel.setId(userTestId);
				userTestModel.setAnswers(userTestResultModels);
				userTestGroupModel.getUserTests().add(userTestModel);
			}
		} catch (Exception e) {
			Log.e("UserTestGroupDAO", "error while getting in progress test groups " + " : "
					+ e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return userTestGroupModels;
	}

	@Override
	public void deleteUserTestGroup(int userTestGroupId) {
		SQLiteDatabase writableDatabase = LearningUtil.getWritableDatabase(context, connector);
		// Removes every row of the group, one per user test.
		int rowsDeleted = writableDatabase.delete("UserTestGroup", "(userTestGroupId=?)",
				new String[] { userTestGroupId + "" });
		Log.d("UserTestGroupDAO", "no of rows deleted : " + rowsDeleted);		
	}

	@Override
	public boolean isUserTestGroupExists(UserTestGroupModel userTestGroupModel) {
		SQLiteDatabase readableDatabase = LearningUtil.getReadableDatabase(context, connector);
		Cursor cursor = null;
		try {
			// count(*) always yields exactly one row, so the loop returns on its first pass; false
			// comes only from a zero count or a failed query.
			cursor = readableDatabase.rawQuery("select count(*) from UserTestGroup where userTestGroupId=?",
					new String[] {userTestGroupModel.getId() + "" });
			while (cursor.moveToNext()) {
				return (cursor.getInt(0) > 0 ? true : false);
			}
		} catch (Exception e) {
			Log.e("UserTestGroupDAO", "error while getting in progress test groups " + " : "
					+ e.getMessage(), e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}	
}
