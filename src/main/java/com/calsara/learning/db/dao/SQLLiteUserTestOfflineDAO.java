/*
 * Stores a user's offline test attempts in the UserTestOffline table of a local SQLite database
 * and reads them back as UserTestModel objects. An attempt row is created with status UNFINISHED,
 * its answers are rewritten as a JSON list while it is in progress, and it ends as
 * ASSESSMENT_EVALUATED on submit or CANCELLED on cancel. Reads that need test details join the
 * Test table, whose value column holds the test as JSON that is decoded into a TestModel. The
 * object keeps either a DatabaseConnector or a Context, depending on the constructor used, and
 * passes both to LearningUtil to get the database on every call.
 */
package com.calsara.learning.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.enums.Status;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestOffline;
import com.calsara.learning.model.UserTestResultModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SQLLiteUserTestOfflineDAO implements UserTestOfflineDAO{

    /**
     * Only one of connector and context is set, by whichever constructor ran; the other stays null
     * and both are handed to LearningUtil on each database call.
     */
    private DatabaseConnector connector ;
    private Context context;

    public SQLLiteUserTestOfflineDAO(DatabaseConnector dbConnector){
        this.connector = dbConnector;
    }

    public SQLLiteUserTestOfflineDAO(Context context){
        this.context = context;
    }

    /**
     * Inserts an attempt row with the caller's status instead of a fixed one; when the answers
     * list is null the Answers column is left out of the insert rather than written.
     */
    public void insertAnswers(UserTestOffline userTestOff) {
        ContentValues cValues = new ContentValues();
        cValues.put("UserId", userTestOff.getUserId());
        cValues.put("TestId",userTestOff.getTestId());
        cValues.put("Status",userTestOff.getStatus());
        // The timestamp pattern is fixed-width local time, so later timestamps also sort later as
        // plain strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        cValues.put("CreatedOn",df.format(d));
        if(userTestOff.getAnswers() != null) {
            cValues.put("Answers", JsonUtils.toJson(userTestOff.getAnswers(), List.class));
        }
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        db.insert("UserTestOffline", null, cValues);
    }

    /**
     * Creates a new UNFINISHED attempt and returns it as read back by getUserTest, so the result
     * carries the test decoded from the Test table; if no Test row has this testId, or the insert
     * fails, null comes back.
     */
    @Override
    public UserTestModel createUserTest(int userId,int testId) {

        ContentValues cValues = new ContentValues();
        cValues.put("UserId",userId);
        cValues.put("TestId",testId);
        cValues.put("Status", Status.UNFINISHED.getStatus());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date();
        cValues.put("CreatedOn",df.format(d));

        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on error, which then finds
        // no row in getUserTest; the cast to int assumes ids stay within int range.
        int id= (int) db.insert("UserTestOffline", null, cValues);
        return getUserTest(id);
    }

    /**
     * Lists every user's attempts for one test without joining Test, so each TestModel holds only
     * its id; returns an empty list when none match and null if reading or decoding throws.
     */
    @Override
    public List<UserTestModel> getOfflineAnswers(int testId){

        SQLiteDatabase DB = LearningUtil.getReadableDatabase(context,connector);
        Cursor cursor =null;
        try{
            List<UserTestModel> userTests = new ArrayList<UserTestModel>();
            String query = "select Id, UserId, TestId, Status, Answers, AvgTimeTaken, TotalTimeTaken from UserTestOffline where TestId=?";
            cursor = DB.rawQuery(query, new String[]{String.valueOf(testId)});
            // One timestamp is shared by all returned models, so they all report the same read
            // time.
            Date currentDate = new Date();
            while(cursor.moveToNext()){
                UserTestModel userT = new UserTestModel();
                userT.setTime(currentDate);
                userT.setId(cursor.getInt(0));
                userT.setUserId(cursor.getInt(1));
                TestModel testO = new TestModel();
                testO.setId(cursor.getInt(2));
                userT.setTest(testO);
                userT.setStatus(cursor.getInt(3));
                String answers = cursor.getString(4);
                // The TypeToken keeps the generic element type so the JSON decodes to
                // UserTestResultModel items rather than untyped maps.
                Type listType6 = new TypeToken<List<UserTestResultModel>>(){}.getType();
                List<UserTestResultModel> result = JsonUtils.fromJson(answers, listType6);
                userT.setAnswers(result);
                userT.setAvgTimePerQuestion(cursor.getInt(5));
                userT.setTotalTimeTaken(cursor.getInt(6));
                userTests.add(userT);
            }
            return userTests;

        }catch(Exception e){
            Log.e("UserTestOfflineDAO", "error while getting user tests for testid "+testId +" : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * Reads one attempt joined with its Test row; only the first matching row is used, and null is
     * returned when nothing matches or any step throws, including a StartTime string that does not
     * fit the pattern.
     */
    @Override
    public UserTestModel getUserTest(int id) {
        SQLiteDatabase DB = LearningUtil.getReadableDatabase(context,connector);
        Cursor cursor =null;
        try{
            String query = "select ut.Id, ut.UserId, ut.Status, ut.answers, t.value, t.StartTime "+
                    "from Test t "+
                    "inner join UserTestOffline ut on ut.testId = t.testId "+
                    "where ut.id = ?";
            cursor = DB.rawQuery(query, new String[]{String.valueOf(id)});

            while(cursor.moveToNext()){
                UserTestModel userT = new UserTestModel();
                userT.setTime(new Date());
                userT.setId(cursor.getInt(0));
                userT.setUserId(cursor.getInt(1));
                userT.setStatus(cursor.getInt(2));
                String answers = cursor.getString(3);
                // A null or empty Answers column leaves the model's answers unset instead of being
                // decoded.
                if(!TextUtils.isEmpty(answers)){
                    Type listType6 = new TypeToken<List<UserTestResultModel>>(){}.getType();
                    List<UserTestResultModel> result = JsonUtils.fromJson(answers, listType6);
                    userT.setAnswers(result);
                }
                String testX = cursor.getString(4);
                String start = cursor.getString(5);
                // The model's CreatedOn is taken from the test's StartTime, not from the attempt
                // row's own CreatedOn column.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = df.parse(start);
                userT.setCreatedOn(d);
                Type listType5 = new TypeToken<TestModel>(){}.getType();
                TestModel test = JsonUtils.fromJson(testX, listType5);
                userT.setTest(test);
                // Maximum marks and question count are copied from the decoded test so callers can
                // read them on the attempt itself.
                userT.setOutOf(test.getMarks());
                userT.setTotalQCnt(test.getNoOfQuestions());
                return userT;
            }

        }catch(Exception e){
            Log.e("UserTestOfflineDAO", "error while getting user test  "+id +" : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * Overwrites only the Answers JSON of the attempt whose Id matches; status and times stay as
     * they were.
     */
    @Override
    public void saveUserTest(UserTestModel userTest) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(id=?)";
        ContentValues cValues = new ContentValues();
        cValues.put("Answers", JsonUtils.toJson(userTest.getAnswers(), List.class));
        db.update("UserTestOffline",cValues,whereClause,new String[]{String.valueOf(userTest.getId())});
    }

    /**
     * Stores answers, average and total time, and sets status ASSESSMENT_EVALUATED in one update,
     * then sets the same status on the passed object and returns that same instance.
     */
    @Override
    public UserTestModel submitUserTest(UserTestModel userTest) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(id=?)";
        ContentValues cValues = new ContentValues();
        cValues.put("Answers", JsonUtils.toJson(userTest.getAnswers(), List.class));
        cValues.put("AvgTimeTaken",userTest.getAvgTimePerQuestion());
        cValues.put("TotalTimeTaken",userTest.getTotalTimeTaken());
        cValues.put("Status",Status.ASSESSMENT_EVALUATED.getStatus());
        db.update("UserTestOffline",cValues,whereClause,new String[]{String.valueOf(userTest.getId())});
        userTest.setStatus(Status.ASSESSMENT_EVALUATED.getStatus());
        return userTest;
    }

    /**
     * Only the status changes; answers already saved remain in the row.
     */
    @Override
    public void cancelUserTest(int id) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(id=?)";
        ContentValues cValues = new ContentValues();
        cValues.put("Status", Status.CANCELLED.getStatus());
        db.update("UserTestOffline",cValues,whereClause,new String[]{String.valueOf(id)});
    }


    /**
     * Lists an organisation's tests that have not yet ended, each paired with this user's attempt
     * when one exists.
     */
    @Override
    public List<UserTestModel> getUserTests(int userId, int orgId) {
        SQLiteDatabase DB = LearningUtil.getReadableDatabase(context,connector);
        // The first ? selects the given userId back as the second column, so rows with no attempt
        // still carry it. The left join keeps tests this user has not attempted, whose ut columns
        // come back null, and the where clause keeps only those or this user's own attempts. The
        // class-subject list is spliced into the text, not bound.
        String query = "select distinct ut.Id,?, ut.Status, ut.answers, t.value from Test t "+
                "left outer join UserTestOffline ut on ut.testId = t.testId and ut.userId = ? " +
                "where ((ut.userId is not null and ut.userId = ?) or ut.userId is null) "+
                "and t.EndTime > datetime('now','localtime') "+
                "and t.classSubjectId in ("+LearningUtil.getClassSubjectsStr() +") " +
                "and t.orgId=?";
        Cursor cursor =null;
        try{
            List<UserTestModel> userTests = new ArrayList<UserTestModel>();
            // The four bound values follow the four ? in order: the selected userId, the join
            // condition, the where clause, then orgId.
            cursor = DB.rawQuery(query, new String[]{String.valueOf(userId),String.valueOf(userId),String.valueOf(userId),String.valueOf(orgId)});
            Date currentDate = new Date();
            while(cursor.moveToNext()){
                UserTestModel userT = new UserTestModel();
                userT.setTime(currentDate);
                userT.setId(cursor.getInt(0));
                userT.setUserId(cursor.getInt(1));
                userT.setStatus(cursor.getInt(2));
                String answers = cursor.getString(3);
                if(!TextUtils.isEmpty(answers)){
                    Type listType6 = new TypeToken<List<UserTestResultModel>>(){}.getType();
                    List<UserTestResultModel> result = JsonUtils.fromJson(answers, listType6);
                    userT.setAnswers(result);
                }
                String testX = cursor.getString(4);
                Type listType5 = new TypeToken<TestModel>(){}.getType();
                TestModel test = JsonUtils.fromJson(testX, listType5);
                // Tests built from this local table are flagged as not online.
                test.setOnline(false);
                userT.setTest(test);
                userT.setOutOf(test.getMarks());
                userT.setTotalQCnt(test.getNoOfQuestions());
                userTests.add(userT);
            }
            return userTests;

        }catch(Exception e){
            Log.e("UserTestOfflineDAO", "error while getting user tests for userid "+userId +" : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        return null;
    }

    /**
     * Returns the id of an UNFINISHED attempt by the user among the given tests, or -1 when there
     * is none or the query fails.
     */
    @Override
    public int getRunningUserTestId(int userId, List<Integer> testIds) {
        SQLiteDatabase DB = LearningUtil.getReadableDatabase(context,connector);
        int status =  Status.UNFINISHED.getStatus();
        // One placeholder per test id; for testIds [7, 9] this gives "?,?" and the bound array
        // becomes [userId, status, "7", "9"].
        String placeholders= TextUtils.join(",", Collections.nCopies(testIds.size(), "?"));
        String query = "select distinct ut.Id from UserTestOffline ut where ut.userId = ? and ut.Status = ? and ut.testId in ("+placeholders+")";
        Cursor cursor =null;
        try{
            // The two leading slots hold userId and status, matching the two ? before the IN list.
            String[] pvals = new String[testIds.size()+2];
            pvals[0] = String.valueOf(userId);
            pvals[1] = String.valueOf(status);
            for(int i=0;i<testIds.size();i++){
                pvals[i+2] = String.valueOf(testIds.get(i));
            }
            cursor = DB.rawQuery(query, pvals);
            // Only the first row is read; with several unfinished attempts, which id comes back
            // depends on the row order SQLite yields.
            if(cursor.moveToNext()){
                return cursor.getInt(0);
            }
        }catch(Exception e){
            Log.e("UserTestOfflineDAO", "error while getting user tests for userid "+userId +" : " +e.getMessage(),e);
        }finally {
            if(cursor!=null) cursor.close();
        }
        return -1;
    }

    /**
     * Deletes the attempts of every user for the test, matched by testId rather than by attempt
     * id.
     */
    @Override
    public void deleteUserTestOffline(int testid) {
        SQLiteDatabase db = LearningUtil.getWritableDatabase(context,connector);
        String whereClause = "(testId=?)";
        int noOfRowsDeleted = db.delete("UserTestOffline",whereClause,new String[]{String.valueOf(testid)});
        Log.d("UserTestOfflineDAO", "no of rows deleted : "+noOfRowsDeleted);
    }
}
