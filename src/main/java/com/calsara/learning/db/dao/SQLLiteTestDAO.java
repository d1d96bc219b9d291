/*
 * Stores tests in the Test table as a full JSON copy of each TestModel, alongside a few plain
 * columns used for filtering. insertTest serializes the model through JsonUtils. getTest and
 * getTests read the Value column and deserialize it back, so the JSON is the source of returned
 * data. The database comes from LearningUtil, using whichever of context or connector the
 * constructor set.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLLiteTestDAO implements TestDAO {
    private Context context;
    private DatabaseConnector connector;

    public SQLLiteTestDAO(Context context) {
        this.context = context;
    }

    public SQLLiteTestDAO(DatabaseConnector connector) {
        this.connector = connector;
    }

    @Override
    public void insertTest(TestModel test) {
        ContentValues values = new ContentValues();
        // Id, org, name, subject and times are copied into their own columns so queries can filter
        // on them; the whole model also goes into Value.
        values.put("TestId", test.getId());
        values.put("OrgId", test.getOrgId());
        values.put("Name", test.getName());
        values.put("ClassSubjectId", test.getSubjectId());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A null start or end time makes formatting throw before the database is touched.
        values.put("StartTime", dateFormat.format(test.getStartTime()));
        values.put("EndTime", dateFormat.format(test.getEndTime()));
        values.put("Value", JsonUtils.toJson(test, TestModel.class));
        values.put("CreatedOn", dateFormat.format(new Date()));
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);
        database.insert("Test", null, values);
    }

    @Override
    public TestModel getTest(int testId) {

        final SQLiteDatabase database = LearningUtil.getReadableDatabase(context, connector);
        Cursor cursor = null;
        String json;
        TestModel testModel = null;
        try {
            // Only the first row with this testId is deserialized.
            cursor = database.rawQuery("select value from Test t where t.testId=?", new String[]{String.valueOf(testId)});
            if (cursor.moveToNext()) {
                json = cursor.getString(0);
                testModel = JsonUtils.fromJson(json, new TypeToken<TestModel>() {
                }.getType());
            }
        } catch (Exception ex) {
            Log.e("SQLLiteTestDAO", "error while getting tests" + ex.getMessage(), ex);

        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Null is returned when no row matches or when reading or parsing fails.
        return testModel;
    }

    @Override
    public void deleteTest(int testId) {
        final SQLiteDatabase database = LearningUtil.getWritableDatabase(context, connector);
        int value = database.delete("Test", "(testId=?)", new String[]{String.valueOf(testId)});
        // The count lets the log show whether the id existed; zero means nothing was deleted.
        Log.d("SQLLiteTestDAO", "no of rows deleted : " + value);
    }

    @Override
    public List<TestModel> getTests(int from) {

        // The subject ids are concatenated straight into the IN list, so this query takes no bind
        // arguments.
        String query = "select value from Test t where t.classSubjectId in (" + LearningUtil.getClassSubjectsStr() + ")";
        final SQLiteDatabase database = LearningUtil.getReadableDatabase(context, connector);
        Cursor cursor = null;
        String json;
        List<TestModel> testModels;
        try {
            cursor = database.rawQuery(query, null);
            testModels = new ArrayList<TestModel>();
            while (cursor.moveToNext()) {
                json = cursor.getString(0);
                TestModel testModel = JsonUtils.fromJson(json, new TypeToken<TestModel>() {
                }.getType());
                testModels.add(testModel);
            }
        } catch (Exception ex) {
            Log.e("SQLLiteTestDAO", "error while getting tests" + ex.getMessage(), ex);
            // Null signals a failure, while a successful query with no rows yields an empty list,
            // so callers can tell the two apart.
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return testModels;

    }

}
