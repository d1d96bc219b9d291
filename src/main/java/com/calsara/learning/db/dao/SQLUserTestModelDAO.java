/*
 * Keeps a local UserTestModel table that tracks user test attempts by their UserTestId, holding
 * status, JSON answers, creation time and the test's end time. A row is created with status NEW,
 * its answers are overwritten as the user proceeds, and its status is changed through a separate
 * update. getInProgressTests picks rows whose end time is more than thirty minutes past and whose
 * status is not 18, and rows are removed one at a time or by age. The object holds either a
 * DatabaseConnector or a Context, depending on the constructor, and passes both to LearningUtil
 * for each call.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.enums.Status;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResultModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SQLUserTestModelDAO implements UserTestModelDAO{

    private DatabaseConnector connector ;
    private Context context;

    public SQLUserTestModelDAO(DatabaseConnector dbConnector){
        this.connector = dbConnector;
    }

    public SQLUserTestModelDAO(Context context){
        this.context = context;
    }

    /**
     * The attempt's id is stored as UserTestId, the key every other method matches on; the test's
     * end time must be set, since it is formatted into EndTime.
     */
    @Override
    public void createUserTest(UserTestModel userTest) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        ContentValues cValues = new ContentValues();
        cValues.put("UserId",userTest.getUserId());
        cValues.put("UserTestId",userTest.getId());
        cValues.put("Status",Status.NEW.getStatus());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        cValues.put("CreatedOn",df.format(d));
        cValues.put("EndTime",df.format(userTest.getTest().getEndTime()));
        long acc=db.insert("UserTestModel", null, cValues);
        Log.d("SQLUserTestModelDAO","new row for user test id "+userTest.getId()+" : "+acc );
    }

    /**
     * Overwrites the answers of every row with this UserTestId; with no matching row nothing is
     * written.
     */
    @Override
    public void saveUserTest(UserTestModel userTest) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(userTestId=?)";
        ContentValues cValues = new ContentValues();
        cValues.put("Answers", JsonUtils.toJson(userTest.getAnswers(), List.class));
        db.update("UserTestModel",cValues,whereClause,new String[]{String.valueOf(userTest.getId())});
     }

    /**
     * Writes answers only when there is at least one; a null or empty list leaves the stored row
     * untouched.
     */
    @Override
    public void saveOrSubmitUserTest(UserTestModel userTest) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        ContentValues cValues = new ContentValues();
        if(userTest.getAnswers() != null && userTest.getAnswers().size()>0){
            cValues.put("Answers", JsonUtils.toJson(userTest.getAnswers(), List.class));
            String whereClause = "(userTestId=?)";
            db.update("UserTestModel",cValues,whereClause,new String[]{String.valueOf(userTest.getId())});

        }
    }

    /**
     * Returns the decoded answers of the first matching row, or null when none exists or decoding
     * throws.
     */
    @Override
    public List<UserTestResultModel> getUserAnswers(int userTestId) {
        SQLiteDatabase DB = LearningUtil.getReadableDatabase(context,connector);
        Cursor cursor =null;
        try{
            String query = "select Answers from UserTestModel where UserTestId=?";
            cursor = DB.rawQuery(query, new String[]{String.valueOf(userTestId)});
            while(cursor.moveToNext()){
                String savedAns = cursor.getString(0);
                Type listType = new TypeToken<List<UserTestResultModel>>(){}.getType();
                List<UserTestResultModel> savedAnswers = JsonUtils.fromJson(savedAns, listType);
                return savedAnswers;
            }
        }catch(Exception e){
            Log.e("UserTestModelDAO", "error while getting answers for "+userTestId +" : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * Deletes rows created before a cutoff daysOld days back; with daysOld 7 the cutoff is this
     * same time of day seven days ago, and comparing the fixed-width timestamp strings orders them
     * the same as the dates.
     */
    @Override
    public void deleteOldUserAnswers(int daysOld) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1 * daysOld);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateFrom = df.format(cal.getTime());
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(createdOn<?)";
        int noOfRowsDeleted = db.delete("UserTestModel",whereClause,new String[]{String.valueOf(dateFrom)});
        Log.d("UserTestModelDAO", "no of rows deleted : "+noOfRowsDeleted);
    }

    @Override
    public void updateStatus(UserTestModel userTest) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        ContentValues cValues = new ContentValues();
        cValues.put("Status", userTest.getStatus());
        String whereClause = "(userTestId=?)";
        db.update("UserTestModel",cValues,whereClause,new String[]{String.valueOf(userTest.getId())});
    }

    @Override
    public List<UserTestModel> getInProgressTests() {
        List<UserTestModel> tests = new ArrayList<UserTestModel>();
        Calendar cal = Calendar.getInstance();
        // The cutoff is thirty minutes before now, so a row is returned only once its end time is
        // more than thirty minutes past.
        cal.add(Calendar.MINUTE, -30);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String endTime = df.format(cal.getTime());
        SQLiteDatabase db = LearningUtil.getReadableDatabase(context,connector);
        Cursor cursor =null;
        try{
            // Rows with status 18 are left out; results come in ascending userTestId order.
            String query = "select userTestId, answers from UserTestModel where status <> 18 and endTime < ? order by userTestId asc";
            cursor = db.rawQuery(query, new String[]{endTime});
            while(cursor.moveToNext()){
                int userTestId = cursor.getInt(0);
                String answers = cursor.getString(1);
                Type listType6 = new TypeToken<List<UserTestResultModel>>(){}.getType();
                List<UserTestResultModel> result = JsonUtils.fromJson(answers, listType6);
                // The models carry only id and answers; other fields keep their defaults.
                UserTestModel userTest = new UserTestModel();
                userTest.setId(userTestId);
                userTest.setAnswers(result);
                tests.add(userTest);
            }
        }catch(Exception e){
            Log.e("UserTestModelDAO", "error while getting in progress tests  : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        // Unlike the lookups that return null, this returns the list gathered so far, possibly
        // empty, when an error occurs.
        return tests;
    }

    @Override
    public void deleteUserTest(int userTestId) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(userTestId=?)";
        int noOfRowsDeleted = db.delete("UserTestModel",whereClause,new String[]{String.valueOf(userTestId)});
        Log.d("UserTestModelDAO", "no of rows deleted : "+noOfRowsDeleted);
    }

    /**
     * Counts rows with the attempt's id; false is also returned when the query throws.
     */
    @Override
    public boolean isUserTestExists(UserTestModel userTest) {
        SQLiteDatabase DB = LearningUtil.getReadableDatabase(context,connector);
        Cursor cursor =null;
        try{
            String query = "select count(*) from UserTestModel where userTestId=?";
            cursor = DB.rawQuery(query, new String[]{String.valueOf(userTest.getId())});
            while(cursor.moveToNext()){
                return cursor.getInt(0)>0;
            }
        }catch(Exception e){
            Log.e("UserTestModelDAO", "error while getting in progress tests  : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        return false;
    }


}
