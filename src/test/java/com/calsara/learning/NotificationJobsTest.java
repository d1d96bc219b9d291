/*
 * Robolectric tests of the unread badge and the notification list reached from the home screen's
 * bell. Static helpers read the stored unread count (-1 when none is saved), the badge view's
 * visibility, and the class of the fragment filling the main content frame. The assertions compare
 * these before and after the list is opened or a row is tapped.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.NotificationsFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs H1 and H2: the unread badge, the notification list and a row's target screen. */
public class NotificationJobsTest extends AppTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The -1 default separates "no count saved" from a stored 0.
     */
    static int storedCount() {
        return LearningUtil.getInt(app(), "com.learning.calsara.UserPrefrences", "notifications_count", -1);
    }

    /**
     * Returns a visibility int, compared against the View constants.
     */
    static int badge(Activity home) {
        return home.findViewById(R.id.notificationsCount).getVisibility();
    }

    static Class<?> screen(Activity activity) {
        // findFragmentById returns null when nothing fills main_content, and getClass then throws
        // NullPointerException.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_content).getClass();
    }

    /** Closes the app before the server stops, so its receivers (kept by the process-wide LocalBroadcastManager) go too. */
    @Test
    public void h1UnreadNotificationsShowTheBadge() {
        Activity home = Host.signIn("asha", "asha123");

        // notifications 1 (class 10) and 2 (10 A) ask to be marked read; 3 and 6 do not, 4 and 5 are for others
        assertEquals(2, storedCount());
        assertEquals(View.VISIBLE, badge(home));
    }

    @Test
    public void h1NothingUnreadHidesTheBadge() {
        Activity home = Host.signIn("ravi", "ravi123");

        assertEquals(0, storedCount());
        assertEquals(View.GONE, badge(home));
    }

    @Test
    public void h2TheBellListsHerNotificationsAndARowOpensItsScreen() {
        Activity home = Host.signIn("asha", "asha123");
        home.findViewById(R.id.notificationIcon).performClick();
        Activity shown = Host.settle();

        // Opening the list stores a count of 0 and hides the badge.
        assertEquals(0, storedCount());
        assertEquals(View.GONE, badge(shown));
        List<String> texts = Host.texts(shown.getWindow().getDecorView());
        assertTrue(texts.contains("The school is closed on Friday."));
        // scrolls down to the oldest
        ((RecyclerView) shown.findViewById(R.id.notificationsRV)).scrollToPosition(3);
        texts.addAll(Host.texts(Host.settle().getWindow().getDecorView()));
        assertTrue(texts.contains("A new test on Polynomials is ready."));
        assertTrue(texts.contains("Read the synopsis of Real Numbers before Monday."));
        // Rows meant for other users never appear in her list.
        assertFalse(texts.contains("A new test on Electricity is ready."));
        assertFalse(texts.contains("A new test on Motion is ready."));

        // Tapping a test row switches the main content to the assessment dashboard.
        shown = Host.tap(shown, "A new test on Polynomials is ready.");
        assertEquals(AssessmentDashboardFragment.class, screen(shown));
    }

    @Test
    public void h2AClassroomRowOpensNothingAndAGeneralOneItsImage() {
        Activity home = Host.signIn("asha", "asha123");
        home.findViewById(R.id.notificationIcon).performClick();
        Activity shown = Host.settle();

        // A classroom row leaves the notification list in place.
        shown = Host.tap(shown, "A test was added to the class.");
        assertEquals(NotificationsFragment.class, screen(shown));
        // a GENERAL notification opens only its image, over the list
        Dialog before = ShadowDialog.getLatestDialog();
        shown = Host.tap(shown, "The school is closed on Friday.");
        assertEquals(NotificationsFragment.class, screen(shown));
        // The latest dialog must be a new one, still showing over the list.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
