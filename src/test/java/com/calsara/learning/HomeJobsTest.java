/*
 * Robolectric tests that sign test accounts in through Host and then inspect the home activity:
 * the fragment on top, the drawer's group rows, header views, shown dialogs, toasts and the
 * TapTargetView overlay. The small helpers read the user preferences file, find the top fragment,
 * list drawer group names and return a view only while it is visible, so a null result means
 * hidden. Several tests call Host.later with a delay before checking, because the tour and resumed
 * tests are looked for only after that wait. Each test depends on the server data Host serves for
 * the named accounts.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.db.dao.SQLLiteTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.AssessmentUserTestFragment;
import com.calsara.learning.fragments.AssignmentListFragment;
import com.calsara.learning.fragments.ChapterFragmentGrid;
import com.calsara.learning.fragments.HelpFragment;
import com.calsara.learning.fragments.MyPALClassesFragment;
import com.calsara.learning.fragments.SettingsFragment;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.fragments.TestListFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs A10-A16 and B: the home screen, what it opens with, the account's validity, the tour, the banner, the drawer and logging out. */
public class HomeJobsTest extends AppTest {
    /**
     * Robolectric's application context, used for the preference reads and the DAOs below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads one key from the app's user preferences file; tests treat a null result as proof that
     * the key was cleared.
     */
    private String pref(String key) {
        return LearningUtil.getPreference(app, "com.learning.calsara.UserPrefrences", key);
    }

    /**
     * The cast is needed because the top fragment comes from the support fragment manager; a plain
     * Activity here would throw ClassCastException.
     */
    private static Fragment top(Activity a) {
        return LearningUtil.getTopFragment(((FragmentActivity) a).getSupportFragmentManager());
    }

    private static List<String> drawerRows(Activity home) {
        ExpandableListView list = home.findViewById(R.id.expandableListView);
        List<String> names = new ArrayList<>();
        // Only group rows are collected, never their children, so the expected drawer list names
        // top-level menus only.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            names.add(((MenuModel) list.getExpandableListAdapter().getGroup(g)).getName());
        }
        return names;
    }

    /**
     * INVISIBLE and GONE both give null, so callers can assertNull for hidden views and chain
     * calls on visible ones; an id absent from the layout throws NullPointerException at
     * getVisibility.
     */
    private static View visible(Activity a, int id) {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v : null;
    }

    @Test
    public void homeShowsTheUserTheDrawerAndTheDashboard() {
        Activity home = Host.signIn("asha", "asha123");

        assertTrue(top(home) instanceof StudentDashboardFragment);
        assertEquals("Asha", ((TextView) home.findViewById(R.id.nav_header_user_name)).getText().toString());
        assertEquals(Arrays.asList("Dashboard", "Assessments", "Tests", "Assignments", "Subjects", "Live classes",
                "Preferences", "Help", "Log out"), drawerRows(home));
        // The expected text is formatted from the stored user object with the d MMM yyyy pattern,
        // so the check follows whatever validity the server returned.
        assertEquals(new SimpleDateFormat("d MMM yyyy").format(LearningUtil.getUser(app).getValidUpTo()),
                ((TextView) visible(home, R.id.myUserValidUptoDate)).getText().toString());
        assertTrue(((ImageView) visible(home, R.id.nav_org_icon)).getDrawable() != null);
        // This account is far from expiry, so the renew link stays hidden, unlike the account in
        // the next test.
        assertNull(visible(home, R.id.renewAccount));
        // No dialog of any kind is shown, and no update notice appears among the window's texts.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(Host.texts(home.getWindow().getDecorView()).contains("An update has been downloaded."));
    }

    @Test
    public void fewDaysLeftWarnsAndTheRenewLinkTellsHow() {
        Activity home = Host.signIn("ravi", "ravi123");

        // Every shown dialog is searched, because the organisation banner can be shown alongside
        // the warning.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> Host.texts(d.getWindow().getDecorView()).contains("Your account expires in 4 days.")));
        // If the link were hidden, visible would return null and this call would fail with
        // NullPointerException.
        visible(home, R.id.renewAccount).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(
                "To renew your account, ask your teacher or write to support@learning.example with your registered mobile number."));
    }

    @Test
    public void theOrganisationBannerShowsAndOpensItsLink() {
        Host.signIn("ravi", "ravi123");

        // The banner is the first shown dialog that is not a framework AlertDialog, which
        // separates it from the expiry warning; get throws if there is none.
        Dialog banner = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof android.app.AlertDialog))
                .findFirst().get();
        // The banner's image is expected as the first child of the dialog's content frame.
        ImageView image = (ImageView) ((ViewGroup) banner.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(image.getDrawable() != null);
        image.performClick();
        // Robolectric records started activities instead of launching them, so the next one is the
        // view intent fired by the tap.
        Intent opened = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://learning.example/offers", opened.getDataString());
        // The tap also dismisses the banner.
        assertFalse(banner.isShowing());
    }

    /** Taps the spot the tour highlights. */
    private static void tapTour(Activity a) throws Exception {
        // The tour overlay is taken as the last child of the decor view, the topmost one.
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View tour = decor.getChildAt(decor.getChildCount() - 1);
        // targetBounds is a private field of TapTargetView, read by reflection; if it is renamed,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field bounds = TapTargetView.class.getDeclaredField("targetBounds");
        bounds.setAccessible(true);
        Rect target = (Rect) bounds.get(tour);
        // The down event is placed at the centre of the highlighted target before performClick, so
        // the click lands on the target.
        tour.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, target.centerX(), target.centerY(), 0));
        tour.performClick();
    }

    private static boolean touring(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // True only while a TapTargetView is the topmost decor child; once the last step is tapped
        // it is gone.
        return decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView;
    }

    @Test
    public void theTourRunsOnTheFirstVisitOnly() throws Exception {
        Host.signIn("asha", "asha123");
        // The first tour step is looked for after a 4000 ms wait.
        Activity home = Host.later(4000);

        assertTrue(touring(home));
        tapTour(home); // the dashboard's card of the chapter's concepts
        home = Host.later(1000);
        // Second step, again after a 1000 ms wait.
        assertTrue(touring(home));
        tapTour(home);
        home = Host.later(1000);
        // The third step is shown with the navigation drawer open.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertTrue(touring(home));
        tapTour(home);
        home = Host.later(1000);
        // After three taps no overlay remains, a closing toast is shown and the drawer is closed
        // again.
        assertFalse(touring(home));
        assertEquals("You are all set.", ShadowToast.getTextOfLatestToast());
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // Logging out and signing in again with the same account brings no tour, so the record of
        // the first visit survives logout.
        Host.openFromDrawer(home, "Log out");
        Host.signIn("asha", "asha123");
        assertFalse(touring(Host.later(4000)));
    }

    @Test
    public void aScreenTheTeacherSetOpensWithTheOtherMenusLocked() {
        // This account opens on the assessment dashboard, with the floating button and the bell
        // hidden.
        Activity home = Host.signIn("kiran", "kiran123");

        assertTrue(top(home) instanceof AssessmentDashboardFragment);
        assertNull(visible(home, R.id.fab));
        assertNull(visible(home, R.id.notificationIcon));
        // A locked menu only shows a toast; the fragment on top does not change.
        home = Host.openFromDrawer(home, "Tests");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This menu is available again after "));
        assertTrue(top(home) instanceof AssessmentDashboardFragment);
        // Help stays open, as do Preferences and Log out
        home = Host.openFromDrawer(home, "Help");
        assertTrue(top(home) instanceof HelpFragment);
    }

    @Test
    public void aRunningTestIsResumedOnReachingHome() {
        Host.signIn("neha", "neha123");
        // The test this account has running is reopened on its own after a 600 ms wait.
        Activity home = Host.later(600);

        assertTrue(top(home) instanceof AssessmentUserTestFragment);
    }

    @Test
    public void anOfflineTestBegunHereOrAGroupTestIsResumedToo() throws Exception {
        Host.signIn("uma", "uma123");
        // what D11 leaves on the device: the imported test, begun and not finished
        new SQLLiteTestDAO(app).insertTest(JsonUtils.fromJson(Host.call("GET", "/assessment/tests/204", pref("token"), null), TestModel.class));
        new SQLLiteUserTestOfflineDAO(app).createUserTest(21, 204);
        // Closing and relaunching makes home check at start for the unfinished test just written
        // to the local store, user 21 on test 204.
        Host.closeApp();
        Host.launch();
        Activity home = Host.later(600);

        // isOnline false shows that the resumed test came from the local store.
        assertFalse(((AssessmentUserTestFragment) top(home)).isOnline());
        assertTrue(Host.describe(home).contains("Electricity Offline Test"));

        Host.openFromDrawer(home, "Log out");
        Host.signIn("asha", "asha123");
        // asha begins the Science Mock Exam on another of her devices
        Host.call("POST", "/assessment/usertestgroups?testGroupId=301", pref("token"), null);
        Host.closeApp();
        Host.launch();
        home = Host.later(600);

        // The cast throws ClassCastException if any other screen is on top.
        AssessmentUserTestFragment group = (AssessmentUserTestFragment) top(home);
        assertTrue(group.isGroupTest() && group.isOnline());
        assertTrue(Host.describe(home).contains("Science Mock Exam"));
    }

    @Test
    public void loggingOutFromTheDrawerEndsTheSession() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // The token is kept before logout so the server can be asked about it afterwards.
        String token = pref("token");

        Activity shown = Host.openFromDrawer(home, "Log out");

        assertTrue(shown instanceof LoginActivity);
        // Both the token and the stored user details are cleared from preferences.
        assertNull(pref("token"));
        assertNull(pref("user_details"));
        // The server now reports the old token's session as expired, so logout also ended it on
        // the server.
        assertTrue(Host.call("POST", "/learning/api/token_verify", token, null).contains("Your session has expired"));
        // Signing in again from the same login screen still reaches home.
        assertTrue(Host.signIn(shown, "asha", "asha123") instanceof HomePageActivity);
    }

    @Test
    public void aSessionEndedElsewhereLogsOutAtTheNextCall() throws Exception {
        Host.signIn("asha", "asha123");
        // Ends the session on the server without the app knowing.
        Host.call("POST", "/learning/api/logout", pref("token"), null);

        // Rotating recreates the activity, and its next server call finds the session ended and
        // returns to login with the token cleared.
        Activity shown = Host.rotate();

        assertTrue(shown instanceof LoginActivity);
        assertNull(pref("token"));
    }

    @Test
    public void theDrawerOpensEachScreenAndBackReturns() {
        Activity home = Host.signIn("asha", "asha123");
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, and this is what opens the drawer
        // here.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        home = Host.later(500);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // Each row pairs a drawer label with the fragment class expected on top; Dashboard is
        // last, so the loop ends where it began.
        Object[][] rows = {{"Assessments", AssessmentDashboardFragment.class}, {"Tests", TestListFragment.class},
                {"Assignments", AssignmentListFragment.class}, {"Subjects", ChapterFragmentGrid.class},
                {"Live classes", MyPALClassesFragment.class}, {"Preferences", SettingsFragment.class},
                {"Help", HelpFragment.class}, {"Dashboard", StudentDashboardFragment.class}};
        for (Object[] row : rows) {
            home = Host.openFromDrawer(home, (String) row[0]);
            assertEquals(row[1], top(home).getClass());
        }
        // After a choice the drawer is closed.
        assertFalse(((DrawerLayout) Host.later(500).findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        // Back pops screens in reverse order of opening: from Dashboard to Help, then to
        // Preferences.
        home.onBackPressed();
        assertTrue(top(Host.settle()) instanceof HelpFragment);
        home.onBackPressed();
        assertTrue(top(Host.settle()) instanceof SettingsFragment);
    }
}
