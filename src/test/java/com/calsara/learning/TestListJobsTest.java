/*
 * Robolectric tests of the app's test list screen, driven through Host much as a person would use
 * it. Each test signs in, opens "Tests" from the drawer, and finds rows by their exact text in the
 * screen's RecyclerView. rowMenu opens a row's popup menu and picks an item from it. Some tests
 * first change server state with Host.call, using the session token, before the list is opened.
 * They then check the screens that follow and the server's replies.
 */
package com.calsara.learning;

import static com.calsara.learning.TakeTestJobsTest.get;
import static com.calsara.learning.TakeTestJobsTest.question;
import static com.calsara.learning.TakeTestJobsTest.tap;
import static com.calsara.learning.TakeTestJobsTest.token;
import static com.calsara.learning.TakeTestJobsTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.adapter.PaginationAdapter;
import com.calsara.learning.fragments.OverallResultsFragment;
import com.calsara.learning.fragments.TestDetailFragment;
import com.calsara.learning.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Jobs D1, D7, D8: the test list (all and mine, filter, paging, row menus), test details, overall results. */
public class TestListJobsTest extends AppTest {

    /**
     * Looked up again on every call, so each check sees whatever adapter the list holds at that
     * moment.
     */
    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /** Opens the row menu of the named test and picks an item from it. */
    static Activity rowMenu(Activity screen, String test, String item) {
        // listRow returns null when no row shows the text, so a missing test ends here with a
        // NullPointerException.
        Host.listRow(list(screen), test).findViewById(R.id.testPopupId).performClick();
        // Host.pickPopupItem reads the popup menu shown last, which is the one this tap opened.
        return Host.pickPopupItem(item);
    }

    @Test
    public void d1BrowseFilterAndTakeATest() throws Exception {
        Activity tests = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Tests");
        View row = Host.listRow(list(tests), "Real Numbers Practice");
        assertTrue(Host.texts(row).containsAll(java.util.Arrays.asList("1", "Mathematics", "New")));
        assertTrue(Host.listRow(list(tests), "Chemical Reactions Graded Test") != null);
        // Both of these tests must be absent from this user's list.
        assertNull(Host.listRow(list(tests), "Number Systems Practice"));
        assertNull(Host.listRow(list(tests), "Algebra Practice Test"));

        tap(tests, R.id.filterId);
        PopupWindow filters = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExpandableListView groups = filters.getContentView().findViewById(R.id.filtersExpandableListId);
        groups.expandGroup(1);
        // Settling runs the main looper after the group is expanded and before its child views are
        // looked up.
        Host.settle();
        groups.findViewById(63).performClick();
        filters.getContentView().findViewById(R.id.filtersApplyBtn).performClick();
        Host.settle();
        // After Apply, the screen must show the count of chosen filters and the list must hold
        // exactly one row.
        assertTrue(Host.describe(tests).contains("Filters(1)"));
        assertEquals(1, list(tests).getAdapter().getItemCount());

        Activity test = rowMenu(tests, "Chemical Reactions Graded Test", "Take test");
        assertTrue(Host.describe(test).contains("Chemical Reactions Graded Test"));
        // The started test's URL is fetched again, and its JSON must name test 104.
        assertEquals(104, get(url(test)).getAsJsonObject("test").get("id").getAsInt());
    }

    @Test
    public void d1MyTestsPageThroughFiftyOneWarmUps() throws Exception {
        Activity tests = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Tests");
        // Fifty-one user tests are created on the server before "My tests" is opened.
        for (int i = 0; i < 51; i++) {
            Host.call("POST", "/learning/api/usertests", token(), "{\"chapterIds\":[1002],\"typeId\":2,\"displayAnswers\":1}");
        }
        tap(tests, R.id.myTests);
        PaginationAdapter rows = (PaginationAdapter) list(tests).getAdapter();
        assertEquals(51, rows.getItemCount());
        // The 51st row (index 50) is counted but has no name yet.
        assertNull(rows.getItem(50).getName());
        list(tests).scrollToPosition(50);
        Host.settle();
        // Scrolling to that row and settling fills in its name while the count stays at 51.
        assertEquals(51, rows.getItemCount());
        assertEquals("Warm-up: Polynomials", rows.getItem(50).getName());
    }

    @Test
    public void d1RetakeAnUnfinishedTestAndViewTheResultOfAFinishedOne() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // Test 103 is started outside the app, and its URL is kept to compare with the one the app
        // reopens.
        String started = com.google.gson.JsonParser.parseString(Host.call("POST", "/learning/api/usertests", token(), "{\"testId\":103}"))
                .getAsJsonObject().get("testURL").getAsString();
        // One saved answer (option 71 to question 7) leaves the attempt unfinished.
        Host.call("PUT", started, token(), "{\"qsnAnswers\":[{\"questionId\":7,\"options\":[71]}]}");
        Activity tests = Host.openFromDrawer(home, "Tests");
        assertTrue(Host.texts(Host.listRow(list(tests), "Electricity Basics")).contains("Unfinished"));

        Activity test = rowMenu(tests, "Electricity Basics", "Retake test");
        assertEquals(started, url(test));
        // The reopened page must show the earlier answer already ticked.
        assertTrue(Host.page(question(test)).contains("value=71  checked"));
        tap(test, R.id.btnNext);
        tap(test, R.id.btnNext);
        tap(test, R.id.btnSubmit);
        // Submitting asks for confirmation, and the positive button finishes the attempt.
        Host.answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);

        tests = Host.openFromDrawer(test, "Tests");
        Activity answers = rowMenu(tests, "Electricity Basics", "View results");
        assertTrue(Host.describe(answers).contains("Result"));
        assertTrue(Host.page(question(answers)).contains("Correct answer"));
    }

    @Test
    public void d7TestDetailsOfAListedTest() throws Exception {
        Activity tests = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Tests");
        Activity details = rowMenu(tests, "Chemical Reactions Graded Test", "Test details");
        assertTrue(Host.fragment(details, TestDetailFragment.class) != null);
        String shown = Host.describe(details);
        for (String text : new String[]{"Chemistry", "1- Chemical Reactions and Equations", "Difficult", "Graded test", "Unit test", "0 users", "New"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void d8OverallResultsOfATest() throws Exception {
        Activity tests = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Tests");
        Host.listRow(list(tests), "Polynomials Quick Check").findViewById(R.id.testPopupId).performClick();
        // This menu is opened directly rather than through rowMenu, because nothing is picked; its
        // titles must not include "Overall results".
        assertTrue(Host.describe(tests), !menuTitles().contains("Overall results"));

        Activity results = rowMenu(tests, "Real Numbers Practice", "Overall results");
        assertTrue(Host.fragment(results, OverallResultsFragment.class) != null);
        String shown = Host.describe(results);
        // The assertion message is the whole screen text, so a failure shows what was actually
        // displayed.
        assertTrue(shown, shown.contains("Meera Iyer") && shown.contains("3.0"));
        assertEquals("4", ((android.widget.TextView) results.findViewById(R.id.or_marksId)).getText().toString());
    }

    /**
     * Returns the titles of the popup menu shown last, in menu order.
     */
    static java.util.List<String> menuTitles() {
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) titles.add(popup.getMenu().getItem(i).getTitle().toString());
        return titles;
    }
}
