/*
 * Stores and queries UserTest rows, each tying a test id to a user with a creation time and an end
 * time set a configured number of minutes later. persist writes a row, and persistIfNotExists
 * calls it only when no row with that id and user exists. getId finds the test whose window
 * contains the current time, and getExpiredIds lists tests whose window has passed; those ids can
 * go to deleteIds. Every method gets its database through LearningDatabaseConnector with the
 * stored context. Timestamps are local-time text in one zero-padded, largest-field-first format,
 * so SQL text comparisons follow time order.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calsara.learning.db.LearningDatabaseConnector;
import com.calsara.learning.util.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sql Lite Implementation of UserTest related database operations.
 */
public class SQLLiteUserTestDAO implements UserTestDAO {
    /**
     * Handed to LearningDatabaseConnector on every call to obtain the database.
     */
    private Context context;

    public SQLLiteUserTestDAO(Context context) {
        this.context = context;
    }

    @Override
    public void persist(int id, String user) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        LearningDatabaseConnector databaseConnector = LearningDatabaseConnector.getDatabaseConnector(context);
        Calendar calendar = Calendar.getInstance();
        String createdOn = formatter.format(calendar.getTime());
        // The same calendar is moved forward only after createdOn has been formatted, so endsOn is
        // createdOn plus the configured minutes; with 30 minutes, a creation at 10:15:00 gives
        // 10:45:00.
        calendar.add(Calendar.MINUTE, Config.getInt("learning.usertest.expiry.in.mins"));
        String endsOn = formatter.format(calendar.getTime());
        SQLiteDatabase writableDatabase = databaseConnector.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", id);
        contentValues.put("User", user);
        contentValues.put("CreatedOn", createdOn);
        contentValues.put("EndsOn", endsOn);
        // Android's insert reports failure by returning -1 rather than throwing, and the result
        // here is only logged.
        long rowInsert = writableDatabase.insert("UserTest", null, contentValues);
        Log.d(SQLLiteUserTestDAO.class.getSimpleName(), "new row for test id " + id + " : " + rowInsert);
    }

    @Override
    public int getId(String user) {
        // The current time is formatted in Java and wrapped in datetime(), giving text in the
        // stored format; BETWEEN is inclusive, so a test counts as active at both its first and
        // its last second.
        String sql = "select id from UserTest where user=? and " +
                "datetime('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "') " +
                " between createdOn and endsOn";
        SQLiteDatabase db = LearningDatabaseConnector.getDatabaseConnector(context).getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{user});
            // Only the first matching row is read, so with several active tests for one user the
            // result depends on SQLite's row order; no match gives -1.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Errors are logged and fall through to -1, the same value as "no active test".
            Log.e(SQLLiteUserTestDAO.class.getSimpleName(), "error while getting user test" + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }
    
    @Override
    public void delete(String userTestId) {
        // Matches on id alone, so rows with this id are removed for every user.
        int rowsDeleted = LearningDatabaseConnector.getDatabaseConnector(context).getWritableDatabase()
                .delete("UserTest", "(id=?)",
                        new String[] {userTestId});
        Log.d(SQLLiteUserTestDAO.class.getSimpleName(), "no of rows deleted : " + rowsDeleted);
    }

    @Override
    public List<Integer> getExpiredIds(String user) {
        LearningDatabaseConnector databaseConnector = LearningDatabaseConnector.getDatabaseConnector(context);
        // Strictly greater than endsOn, so a test is expired only after its last active second,
        // the point where getId stops returning it.
        String sql = "select id from UserTest where user=? and " +
                "datetime('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "')" +
                " > endsOn";
        SQLiteDatabase db = databaseConnector.getReadableDatabase();
        Cursor cursor = null;
        try {
            List<Integer> expiredIds = new ArrayList<Integer>();
            cursor = db.rawQuery(sql, new String[]{user});
            while (cursor.moveToNext()) {
                expiredIds.add(cursor.getInt(0));
            }
            return expiredIds;
        } catch (Exception e) {
            Log.e(SQLLiteUserTestDAO.class.getSimpleName(), "error while getting expired ids " +
                    e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only when the query fails; success with no expired rows returns an empty list
        // instead.
        return null;
    }

    @Override
    public void deleteIds(List<Integer> ids) {
        // For ids [4, 7, 9] this builds the clause "(id in (?,?,?))" with arguments {"4", "7",
        // "9"}; an empty list gives "(id in ())".
        String[] idsStr = new String[ids.size()];
        // one placeholder per id
        StringBuilder whereClause = new StringBuilder("(id in (");
        for (int i =0 ; i < ids.size() ; i++) {
            idsStr[i] = String.valueOf(ids.get(i));
            whereClause.append(i == 0 ? "?" : ",?");
        }
        whereClause.append("))");
        int rowsDeleted = LearningDatabaseConnector.getDatabaseConnector(context).getWritableDatabase()
                .delete("UserTest", whereClause.toString(),
                        idsStr);
        Log.d(SQLLiteUserTestDAO.class.getSimpleName(), "no of rows deleted : " + rowsDeleted);
    }

    @Override
    public void persistIfNotExists(int id, String user) {
        LearningDatabaseConnector databaseConnector = LearningDatabaseConnector.getDatabaseConnector(context);
        SQLiteDatabase db = databaseConnector.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Both id and user must match, so a row with the same id for another user does not
            // stop the insert.
            cursor = db.rawQuery("select id from UserTest where id = ? and user=?",
                            new String[] {String.valueOf(id), user});
            if (!cursor.moveToFirst())
            {
                // A new row gets a fresh creation and end time; an existing row keeps its original
                // window.
                persist(id, user);
            }
        } catch (Exception e) {
            // Failures from the query or from persist are logged and not rethrown.
            Log.e(SQLLiteUserTestDAO.class.getSimpleName(), "error while getting user test" + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
