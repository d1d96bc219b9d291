/*
 * Stores login-capable user records in the User table and looks them up by username and password.
 * insertUsers writes a whole batch in one transaction. getUser Base64-encodes the supplied
 * password and matches it against the stored column, so inserted passwords must already be in that
 * encoded form. deleteUsers clears the table, letting a caller refresh the list by deleting first
 * and then calling insertUsers. The database comes from LearningUtil via the context or connector
 * set by the constructor.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.model.UserDetailLightModel;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLLiteUserDAO implements UserDAO {
    private Context context;
    private DatabaseConnector connector;

    public SQLLiteUserDAO(Context context) {
        this.context = context;
    }

    public SQLLiteUserDAO(DatabaseConnector connector) {
        this.connector = connector;
    }

    @Override
    public void insertUsers(List<UserDetailLightModel> userModels) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdOn = dateFormat.format(new Date());
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);
        // The batch is wrapped in one transaction so the rows commit together.
        database.beginTransaction();
        try {

            for (UserDetailLightModel userModel : userModels) {

                ContentValues values = new ContentValues();
                // Each row gets the same createdOn value computed before the loop.
                values.put("UserId", userModel.getUserId());
                values.put("Username", userModel.getUsername());
                // The value is stored exactly as given; getUser compares it against a Base64
                // encoding of the typed password, e.g. "abc" must be stored as "YWJj".
                values.put("Password", userModel.getPassword());
                values.put("FirstName", userModel.getFirstName());
                values.put("MiddleName", userModel.getMiddleName());
                values.put("LastName", userModel.getLastName());
                values.put("ClassSubjectid", userModel.getClassSubjectid());
                values.put("ClassId", userModel.getClassId());
                values.put("CreatedOn", createdOn);

                // insert returns -1 rather than throwing when a row is rejected, so such a row is
                // skipped while the rest still commit.
                database.insert("User", null, values);

            }
            // This is only reached if no exception occurred; otherwise endTransaction rolls back
            // every insert in the batch.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // The error is logged and not rethrown, so callers get no signal that the batch was
            // discarded.
            Log.e("USERDAO", "error inserting user records", ex);
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void deleteUsers() {
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);
        // A null where clause removes every stored user.
        database.delete("User", null, null);
    }

    @Override
    public List<UserDetailLightModel> getUser(String username, String password) {
        // stored passwords are Base64-encoded
        password = new String(Base64.encode(password.getBytes(), Base64.NO_WRAP));
        // getBytes above uses the platform default charset, so non-ASCII passwords must have been
        // encoded with the same charset when stored.
        final SQLiteDatabase database = LearningUtil.getReadableDatabase(context, connector);
        List<UserDetailLightModel> users = new ArrayList<UserDetailLightModel>();
        Cursor cursor = null;
        UserDetailLightModel model;
        try {
            // Both username and password must match; a list is returned because several rows may
            // share these values.
            cursor = database.rawQuery("select userId,username,firstName,middleName,lastName,classSubjectId,classId from User where username=? and password=?", new String[]{username, password});
            while (cursor.moveToNext()) {
                model = new UserDetailLightModel();
                model.setUserId(cursor.getInt(0));
                model.setUsername(cursor.getString(1));
                model.setFirstName(cursor.getString(2));
                model.setMiddleName(cursor.getString(3));
                model.setLastName(cursor.getString(4));
                model.setClassSubjectid(cursor.getInt(5));
                model.setClassId(cursor.getInt(6));

                users.add(model);
            }

        } catch (Exception ex) {
            Log.e("UserDAO", "error while getting user with username " + username + " : " + ex.getMessage(), ex);
            // Null means the query failed; an empty list means the credentials matched no row.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return users;
    }


}
