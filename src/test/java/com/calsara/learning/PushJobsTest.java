/*
 * Sends push messages through the Host harness and checks what the app does with each: which
 * notification it posts (channel, title, text), which screen a tap opens, and how the stored
 * unread count, the home badge and the server's unread count change. Each payload is a query
 * string whose act field picks the handling, and extra fields such as id, cids or logout steer it.
 * Notifications are read back from the system NotificationManager, and the helpers app, badge,
 * screen and storedCount are shared from NotificationJobsTest. Most tests sign in first because
 * the token, the unread queries and the pushes all need a session.
 */
package com.calsara.learning;

import static com.calsara.learning.NotificationJobsTest.app;
import static com.calsara.learning.NotificationJobsTest.badge;
import static com.calsara.learning.NotificationJobsTest.screen;
import static com.calsara.learning.NotificationJobsTest.storedCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.ChapterFragment;
import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** Jobs H3-H7, J1 and J2: push messages, the notifications they post, and where a tap leads. */
public class PushJobsTest extends AppTest {
    /**
     * The app's notification service, read for the active notifications and the channels; JUnit
     * builds a new instance per test, so each test gets it afresh.
     */
    private final NotificationManager manager = app().getSystemService(NotificationManager.class);

    /**
     * Fails unless exactly one notification is showing, so any test that reads a notification
     * through this also proves nothing extra was posted.
     */
    private Notification posted() {
        assertEquals(1, manager.getActiveNotifications().length);
        return manager.getActiveNotifications()[0].getNotification();
    }

    /**
     * Returns the server's raw reply for the signed-in token, so tests compare it with the string
     * "0", not a number; the query parameters are sent as they stand.
     */
    private String unreadOnServer() throws Exception {
        return Host.call("GET", "/notification/notifications/count?cln=-1,10&di=-1,3", LearningUtil.getToken(app()), null);
    }

    /** Closes the app before the server stops, so its receivers (kept by the process-wide LocalBroadcastManager) go too. */
    @Test
    public void h3APushedNotificationOpensItsTargetAndIsMarkedRead() throws Exception {
        Host.signIn("asha", "asha123");
        // Host.push returns the activity in front after delivery, here the home screen with its
        // badge.
        Activity home = Host.push("act=user_notification&id=1");
        // Notification 1 takes the stored count to 3; after the tap it and the badge both fall to
        // zero.
        assertEquals(3, storedCount());
        assertEquals(View.VISIBLE, badge(home));
        Notification n = posted();
        assertEquals("USER_NOTIFICATION", n.getChannelId());
        assertEquals("Synopsis", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the synopsis of Real Numbers before Monday.", n.extras.getString(Notification.EXTRA_TEXT));

        // The tap opens the chapter screen for Real Numbers and marks the message read both
        // locally and on the server.
        Activity shown = Host.tapNotification();

        assertEquals(ChapterFragment.class, screen(shown));
        assertTrue(Host.texts(shown.getWindow().getDecorView()).contains("Real Numbers"));
        assertEquals(0, storedCount());
        assertEquals(View.GONE, badge(shown));
        assertEquals("0", unreadOnServer());
    }

    @Test
    public void h3ATapWhileTheAppIsClosedStartsItOnTheTarget() throws Exception {
        Host.signIn("asha", "asha123");
        // The app is closed before the push, so the tap must start it from nothing and still land
        // on the target of notification 2.
        Host.closeApp();
        Host.push("act=user_notification&id=2");

        Activity shown = Host.tapNotification();

        assertTrue(shown instanceof HomePageActivity);
        assertEquals(AssessmentDashboardFragment.class, screen(shown));
        assertEquals("0", unreadOnServer());
    }

    @Test
    public void h4AConceptReminderOpensTheRevisionOfItsConcepts() throws Exception {
        Host.signIn("asha", "asha123");
        // cids and cnames carry the concept ids and names, and the notification text shows cnames
        // exactly as sent.
        Host.push("act=concept_reminder&cids=7,8&cnames=Euclid's lemma, HCF");
        Notification n = posted();
        assertEquals("CONCEPT_REMINDER", n.getChannelId());
        assertEquals("Concept reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to revise: Euclid's lemma, HCF", n.extras.getString(Notification.EXTRA_TEXT));

        assertEquals(ChapterRCFragment.class, screen(Host.tapNotification()));
    }

    @Test
    public void h5APopUpNotificationOpensTheAppAndALogoutOneSignsOut() throws Exception {
        Host.signIn("asha", "asha123");
        // Kept before the logout push, since after it getToken returns null and the old token
        // could not be checked.
        String token = LearningUtil.getToken(app());
        // showNotification uses the NEW_TEST channel, with its title and text taken from
        // notification_title and notification_desc.
        Host.push("act=showNotification&notification_title=Holiday&notification_desc=No classes on Friday.");
        Notification n = posted();
        assertEquals("NEW_TEST", n.getChannelId());
        assertEquals("Holiday", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No classes on Friday.", n.extras.getString(Notification.EXTRA_TEXT));
        // the payload has no target: the tap brings the app forward and pops the message up
        assertEquals(StudentDashboardFragment.class, screen(Host.tapNotification()));
        assertEquals("No classes on Friday.", Host.dialogMessage());
        // The second message is pushed with the app closed; the tap must restart it and still show
        // the pop-up.
        Host.closeApp();
        Host.push("act=showNotification&notification_title=Exam week&notification_desc=No classes on Monday.");
        assertEquals(StudentDashboardFragment.class, screen(Host.tapNotification()));
        assertEquals("No classes on Monday.", Host.dialogMessage());

        // With logout=true the sign-out happens on delivery with no tap: the app goes to the login
        // screen and the saved token is cleared.
        Activity shown = Host.push("act=showNotification&notification_title=Signed out"
                + "&notification_desc=Please sign in again.&logout=true");

        assertTrue(shown instanceof LoginActivity);
        assertNull(LearningUtil.getToken(app()));
        // The server refuses the token held before the logout, so the session ended on both sides.
        assertTrue(Host.call("POST", "/learning/api/token_verify", token, null).contains("session has expired"));
    }

    @Test
    public void h6AClassroomPushIsPassedToTheOpenClassroom() throws Exception {
        ClassesJobsTest.joinTodaysClass();
        // the class's test is taken in another session; the teacher's push has the classroom show it
        String token = LearningUtil.getToken(app());
        // Starts test 5501 for the user, takes the new attempt's id from the JSON reply, then
        // submits it with no answers.
        String id = JsonParser.parseString(Host.call("POST", "/assessment/usertests?testId=5501", token, null)).getAsJsonObject().get("id").getAsString();
        Host.call("POST", "/assessment/usertests/" + id, token, "{\"answers\":[]}");

        // Notification 6 is the teacher's push; with the classroom open it refreshes the quiz's
        // row instead of posting anything.
        Host.push("act=user_notification&id=6");

        assertTrue(Host.texts(Host.rowOf("Mirrors quiz")).contains("Evaluated"));
        // it is not shown and does not count as unread
        assertEquals(0, manager.getActiveNotifications().length);
        assertEquals(2, storedCount());
    }

    @Test
    public void h7TheServerSendsTheUserToTheAssessmentDashboard() throws Exception {
        Host.signIn("asha", "asha123");
        // The lock time is shown to the minute in 12-hour form with an am/pm marker.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
        // 30 * 60000L is 1,800,000 ms, the 30 minutes the push asks for; times taken before and
        // after handling let the check pass even if the minute turns in between.
        String before = time.format(new Date(System.currentTimeMillis() + 30 * 60000L));
        Host.push("act=nav_scr&preference=ASSESSMENT_DASHBOARD&minutes=30");
        // Lets the app act on the push before the activity in front is read.
        Activity shown = Host.later(500);
        String after = time.format(new Date(System.currentTimeMillis() + 30 * 60000L));

        assertEquals(AssessmentDashboardFragment.class, screen(shown));
        String note = ((TextView) shown.findViewById(R.id.screen_note)).getText().toString();
        assertTrue(note, note.equals("Other screens are locked until " + before + ".")
                || note.equals("Other screens are locked until " + after + "."));
        // While other screens are locked, the notification icon is hidden.
        assertEquals(View.GONE, shown.findViewById(R.id.notificationIcon).getVisibility());
    }

    @Test
    public void j1TheServiceShowsAndCountsOnlyWhatAMessageAsksFor() throws Exception {
        Host.signIn("asha", "asha123");
        // These maps go straight to the messaging service: one with no act and one with an unknown
        // act, and neither posts anything.
        Host.deliver(Collections.emptyMap());
        Host.deliver(Collections.singletonMap("act", "unknown"));
        assertEquals(0, manager.getActiveNotifications().length);

        // notification 3 is shown, with its picture, but does not ask to be marked read
        Host.push("act=user_notification&id=3");

        assertEquals("General", posted().extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(posted().extras.getParcelable(Notification.EXTRA_PICTURE));
        // As with notification 6, the stored count stays at 2, so notification 3 adds no unread.
        assertEquals(2, storedCount());
    }

    @Test
    public void j1ARenewedPushTokenIsSentToTheServer() throws Exception {
        Host.signIn("asha", "asha123");
        // The Firebase token in use before renewal, kept so that it can be shown to be dead
        // afterwards.
        String old = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();

        Host.renewPushToken();

        // A push sent straight to the server under the old token finds no device, which proves the
        // renewed token replaced it on the server.
        assertTrue(Host.call("POST", "/notification/push", null, "token=" + old + "&act=user_notification&id=3")
                .contains("No device has this push token"));
        Host.push("act=user_notification&id=3");
        assertEquals("The school is closed on Friday.", posted().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void j2TheHomeScreenCreatesTheNotificationChannels() {
        // Signing in opens the home screen, which must by then have created all three channels
        // with these names and this description.
        Host.signIn("asha", "asha123");

        assertEquals("New tests", manager.getNotificationChannel("NEW_TEST").getName());
        assertEquals("Concept reminders", manager.getNotificationChannel("CONCEPT_REMINDER").getName());
        assertEquals("Messages", manager.getNotificationChannel("USER_NOTIFICATION").getName());
        assertEquals("Messages for you", manager.getNotificationChannel("USER_NOTIFICATION").getDescription());
    }
}
