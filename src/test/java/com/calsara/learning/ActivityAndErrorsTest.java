/*
 * Drives the app end to end: it signs a user in, acts on screens and checks what the server
 * recorded. One test reads the activity log, one forces a crash on the main thread and looks for
 * the error report on the server and its web hook, and one covers a failed sign-in, a good sign-in
 * and logout from the drawer.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs J7 (user activity log), J8 (error reports after a crash) and J9 (background login and logout). */
public class ActivityAndErrorsTest extends AppTest {
    /**
     * The running application, used to read the saved session token.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theHomeScreenAndTheBellAreLoggedForTheUser() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        home.findViewById(R.id.notificationIcon).performClick();
        Host.settle();

        String log = Host.call("GET", "/activity/activities", LearningUtil.getToken(app), null);
        assertTrue(log, log.contains("\"action\":\"HOME_PAGE\",\"app\":\"Learning\""));
        assertTrue(log, log.contains("\"action\":\"NOTIFICATION_BTN_CLK\""));
        // Keeps only the first trackingId captured by the group. Splitting with limit -1 keeps
        // trailing empty parts, so the piece count minus one is the number of occurrences: two
        // entries share one id.
        String tracking = log.replaceAll(".*?\"trackingId\":\"([^\"]+)\".*", "$1");
        assertEquals(2, log.split(tracking, -1).length - 1);
        // A token the server does not know must be refused with its session-expired message.
        assertTrue(Host.call("GET", "/activity/activities", "expired", null).contains("session has expired"));
    }

    @Test
    public void aCrashRestartsTheAppWhichReportsTheErrorToTheServerAndItsWebhook() throws Exception {
        Host.signIn("asha", "asha123");

        // After the crash the app must restart on the home screen.
        Activity after = Host.crashOnMainThread(() -> {
            throw new IllegalStateException("the dashboard lost its data");
        });

        assertTrue(after instanceof HomePageActivity);
        String errors = Host.call("GET", "/learning/api/client_errors", null, null);
        // userId 1 ties the report to the signed-in user; the text starts with the exception class
        // and message.
        assertTrue(errors, errors.contains("\"userId\":1,\"text\":\"java.lang.IllegalStateException: the dashboard lost its data"));
        String slack = Host.call("GET", "/hooks/slack", null, null);
        assertTrue(slack, slack.contains("\"title\":\"app = learning | from = asha | org = 1 | ver = 47 | model = "));
        assertTrue(slack, slack.contains("the dashboard lost its data"));
    }

    @Test
    public void signingInAndOutRunInTheBackgroundService() throws Exception {
        Activity login = Host.signIn("asha", "wrong");
        assertTrue(login instanceof LoginActivity);
        assertTrue(Host.describe(login), Host.texts(login.getWindow().getDecorView()).contains("Invalid user name or password"));

        Activity home = Host.signIn("asha", "asha123");
        String token = LearningUtil.getToken(app);
        assertTrue(home instanceof HomePageActivity);

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        Host.settle();
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // Finds the "Log out" group and selects it first so that it scrolls into view; getChildAt
        // takes a position relative to the first visible row.
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            if ("Log out".equals(((MenuModel) drawer.getExpandableListAdapter().getGroup(i)).getName())) {
                int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                drawer.setSelection(flat);
                Host.settle();
                drawer.performItemClick(drawer.getChildAt(flat - drawer.getFirstVisiblePosition()), flat, drawer.getItemIdAtPosition(flat));
            }
        }
        Activity shown = Host.settle();

        assertTrue(Host.describe(shown), shown instanceof LoginActivity);
        // Logout clears the stored token, and the server no longer accepts the old one.
        assertEquals(null, LearningUtil.getToken(app));
        assertTrue(Host.call("POST", "/learning/api/token_verify", token, null).contains("session has expired"));
    }
}
