/*
 * Tests of the app's background work against its SQLite store and a server reached through
 * Host.call. withWork runs before each test, and the tests call settleWork after signing in or
 * scheduling so that queued work finishes before any assertion. Two tests seed saved answers in
 * UserTestModel and UserTestGroup and use statuses to check that each ends with status 12, both
 * locally and on the server. Another test reads JobScheduler's job 1 and checks what the clean-up
 * removes. The last builds a version-4 learning.db by hand and checks that opening it rebuilds
 * every table.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.db.dao.SQLLiteUserTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestGroupDAO;
import com.calsara.learning.db.dao.SQLUserTestModelDAO;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.scheduler.jobs.CleanUserTestsJob;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs J3 (answer cleaners, device link), J4 (JobScheduler clean-up) and J6 (learning.db). */
public class BackgroundJobsTest extends AppTest {
    /**
     * Robolectric's application, used as the context for the DAOs, the database and the system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so that background work is set up before anything signs in.
     */
    @Before
    public void runWork() throws Exception {
        Host.withWork();
    }

    @Test
    public void signingInLinksTheDeviceAndResubmitsOrDropsSavedAnswers() throws Exception {
        Host.launch();
        // answers D10/D12 kept for tests that ended an hour ago and whose submission never arrived
        String ended = "{\"endTime\":\"" + new SimpleDateFormat("MMddyyyy HH:mm:ssZ").format(new Date(System.currentTimeMillis() - 3600000L)) + "\"}";
        Menus.loadMenus(app); // as the test screens that kept them had
        SQLUserTestModelDAO tests = new SQLUserTestModelDAO(app);
        // Four tests, 501 to 504, are each given one answer; createUserTest adds the row and
        // saveUserTest stores its answers.
        for (int id : new int[]{501, 502, 503, 504}) {
            UserTestModel ut = JsonUtils.fromJson("{\"id\":" + id + ",\"userId\":1,\"test\":" + ended
                    + ",\"answers\":[{\"questionId\":7101007,\"options\":[71]}]}", UserTestModel.class);
            tests.createUserTest(ut);
            tests.saveUserTest(ut);
        }
        SQLiteDatabase db = new DatabaseConnector(app).getWritableDatabase();
        // Test 504 gets status 18 and a CreatedOn eight days back; the final expected string lists
        // only 501 and 601, so rows 502 to 504 must be gone after sign-in.
        db.execSQL("update UserTestModel set Status=18, CreatedOn=datetime('now','localtime','-8 days') where UserTestId=?", new Object[]{504});
        // Group 601 holds one user test, 611, and shares the same one-hour-old end time.
        new SQLLiteUserTestGroupDAO(app).createUserTestGroup(JsonUtils.fromJson("{\"id\":601,\"testGroup\":" + ended
                + ",\"userTests\":[{\"id\":611,\"userId\":1}]}", UserTestGroupModel.class));

        Host.signIn("asha", "asha123");
        Host.settleWork();

        String uid = LearningUtil.getDeviceUID(app);
        // The verify call for this device's UID must report organisation 1 with linkUser true,
        // which shows that signing in linked the device.
        String device = Host.call("POST", "/assessment/devices/verify?deviceId=" + uid, null, null);
        assertTrue(device, device.contains("\"orgId\":1") && device.contains("\"linkUser\":true"));
        String token = LearningUtil.getToken(app);
        // Status 12 on the server for test 501 and group 601 matches the local statuses checked
        // below.
        assertTrue(Host.call("GET", "/assessment/usertests/501/status", token, null).contains("\"status\":12"));
        assertTrue(Host.call("GET", "/assessment/usertestgroups/601/status", token, null).contains("\"status\":12"));
        assertEquals("501=12 601=12", statuses(db));
    }

    @Test
    public void answersKeptByAPastSessionAreSentInAProcessWithNoScreen() throws Exception {
        Host.signIn("asha", "asha123");
        Host.settleWork();
        // answers D10/D12 kept for tests that ended an hour ago, and their cleaners left scheduled
        SQLiteDatabase db = new DatabaseConnector(app).getWritableDatabase();
        // These rows are inserted with raw SQL rather than through the DAOs; status 1 and an
        // EndTime one hour back in local time.
        db.execSQL("insert into UserTestModel (UserId, UserTestId, Status, Answers, EndTime) values (1, 501, 1, "
                + "'[{\"questionId\":7101007,\"options\":[71]}]', datetime('now','localtime','-1 hours'))");
        db.execSQL("insert into UserTestGroup (UserId, UserTestId, UserTestGroupId, Status, Answers, EndTime) "
                + "values (1, 611, 601, 1, '[]', datetime('now','localtime','-1 hours'))");
        // Everything after this point runs in a fresh process, so the jobs below run without any
        // screen from the sign-in.
        Host.newProcess();

        // Only scheduling the two jobs and settling the work moves the rows to status 12 here.
        LearningUtil.scheduleSubmitAndCleanTestModelJob(app);
        LearningUtil.scheduleSubmitAndCleanTestGroupJob(app);
        Host.settleWork();

        // A new DatabaseConnector is opened because the old handle belongs to the previous
        // process.
        assertEquals("501=12 601=12", statuses(new DatabaseConnector(app).getReadableDatabase()));
    }

    /**
     * Lists every row of both answer tables as "id=status", ordered by id and separated by spaces;
     * for rows (501,12) and (601,12) it returns "501=12 601=12", and empty tables give "".
     */
    private static String statuses(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery("select UserTestId, Status from UserTestModel union all "
                + "select UserTestGroupId, Status from UserTestGroup order by 1", null)) {
            while (c.moveToNext()) sb.append(sb.length() == 0 ? "" : " ").append(c.getInt(0)).append('=').append(c.getInt(1));
        }
        return sb.toString();
    }

    @Test
    public void theCleanUpJobDeletesTheUsersExpiredTestsFromTheNextStartOn() throws Exception {
        Host.signIn("asha", "asha123");
        Host.settleWork();
        // WorkManager's own job ids start at 0 and hold id 1 during the first start, so the app's
        // job 1 is scheduled from the next start of the app on.
        Host.newProcess();
        Host.launch();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getPendingJob looks the job up by id 1, which is scheduled only from the second start,
        // as the comment above explains.
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(CleanUserTestsJob.class.getName(), job.getService().getClassName());
        assertEquals("asha", job.getExtras().getString("userName"));
        // The clean-up repeats and is kept across reboots.
        assertTrue(job.isPeriodic() && job.isPersisted());

        SQLLiteUserTestDAO userTests = new SQLLiteUserTestDAO(app);
        // persist stores test 7 for asha through the DAO, while rows 8 and 9 are inserted directly
        // with fixed past CreatedOn and EndsOn values.
        userTests.persist(7, "asha");
        SQLiteDatabase db = new DatabaseConnector(app).getWritableDatabase();
        for (Object[] row : new Object[][]{{8, "asha"}, {9, "ravi"}}) {
            ContentValues v = new ContentValues();
            v.put("Id", (Integer) row[0]);
            v.put("User", (String) row[1]);
            v.put("CreatedOn", "2024-01-01 10:00:00");
            v.put("EndsOn", "2024-01-02 10:00:00");
            db.insert("UserTest", null, v);
        }
        // Row 9 exists for ravi, yet getId still returns -1 for him.
        assertEquals(-1, userTests.getId("ravi"));

        Host.runScheduledJobs();

        // After the job runs, asha keeps test 7, her expired row 8 is deleted, and ravi's row 9
        // stays because the job's extras name only asha.
        assertEquals(7, userTests.getId("asha"));
        assertEquals("[7, 9]", ids(db));
    }

    /**
     * Returns the UserTest ids in List.toString form, for example "[7, 9]".
     */
    private static String ids(SQLiteDatabase db) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("select Id from UserTest order by Id", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids.toString();
    }

    @Test
    public void theDatabaseHasItsTablesAndAnUpgradeStartsThemAfresh() {
        // An older learning.db at version 4, with a two-column UserTest holding row 5 for asha, is
        // created before the app first opens the file.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("learning.db"), null);
        old.execSQL("create table UserTest (Id INTEGER PRIMARY KEY, User TEXT)");
        old.execSQL("insert into UserTest values (?, ?)", new Object[]{5, "asha"});
        old.setVersion(4);
        old.close();

        // Opening the file through the DAO upgrades it, and -1 shows that row 5 did not survive.
        assertEquals(-1, new SQLLiteUserTestDAO(app).getId("asha"));

        SQLiteDatabase db = new DatabaseConnector(app).getReadableDatabase();
        // The connector's version is 5, so the version-4 file went through an upgrade.
        assertEquals(5, db.getVersion());
        StringBuilder tables = new StringBuilder();
        // Android's metadata table and SQLite's internal tables are left out; names are sorted and
        // each is followed by a space, which is why the expected string ends in one.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'android%' "
                + "and name not like 'sqlite%' order by name", null)) {
            while (c.moveToNext()) tables.append(c.getString(0)).append(' ');
        }
        assertEquals("ContestLastAnswered Device FeedbackTime Test User UserTest UserTestGroup UserTestModel UserTestOffline ",
                tables.toString());
        try (Cursor c = db.rawQuery("select * from UserTest", null)) {
            assertEquals(0, c.getCount());
            // UserTest is rebuilt empty with four columns, CreatedOn and EndsOn being new.
            assertEquals("[Id, User, CreatedOn, EndsOn]", java.util.Arrays.toString(c.getColumnNames()));
        }
        // The upgrade leaves no transaction open on the connection.
        assertFalse(db.inTransaction());
    }
}
