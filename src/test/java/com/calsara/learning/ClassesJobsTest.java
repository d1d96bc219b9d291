/*
 * Robolectric tests of live classes: the class list for a chosen calendar day, joining the
 * classroom, raising and lowering the hand, a classroom test, live questions, case studies, and
 * class details with a note download. Each test signs in as asha and moves through the app with
 * Host. It checks the screen through shown(), the text dump of the top activity, and the server's
 * state through server() or Host.call with the user's token. The static helpers pick, server,
 * fragment, token and joinTodaysClass are shared with other test classes; AssignmentsJobTest
 * imports pick, server and fragment.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.fragments.ClassRoomDashboardFragment;
import com.calsara.learning.fragments.TestInstructionFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.Config;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Jobs G1 to G5: MyPAL classes by date, the classroom (tests, scores, hand, questions, case studies), class details. */
public class ClassesJobsTest extends AppTest {

    @Test
    public void g1ClassesOfTheChosenDay() throws Exception {
        Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Live classes");
        // Today's list shows the mirrors class without a day being chosen.
        assertTrue(shown().contains("Light: mirrors and lenses"));

        // day(1) produces tomorrow's calendar cell text, so tapping it swaps the list to
        // tomorrow's classes.
        Host.tap(day(1));
        assertTrue(shown().contains("Electricity: Ohm's law"));
        assertFalse(shown().contains("Light: mirrors and lenses"));
        Host.tap("Join");
        assertEquals("The class has not started yet.", Host.dialogMessage());
        // After the "not started" dialog the user stays on the class list.
        assertTrue(shown().contains("MyPALClassesFragment"));
    }

    @Test
    public void g2JoinTheClassroomRaiseAndLowerTheHand() throws Exception {
        Activity home = joinTodaysClass();
        assertTrue(shown().contains("Classroom tests (1)"));
        // Joining records attendance on event 101.
        assertTrue(server("/assessment/events/101").contains("\"attended\":true"));

        home.findViewById(R.id.fabRaiseHand).performClick();
        Host.settle();
        // The regex matches a JSON array of exactly one object whose id is a string of digits,
        // which is the raised hand.
        assertTrue(server("/assessment/events/101/doubts/").matches("\\[\\{\"id\":\"\\d+\"}]"));
        home.findViewById(R.id.fabRaiseHand).performClick();
        Host.settle();
        // A second press straight after the first only gets this toast asking the user to wait.
        assertEquals("Please wait a few seconds.", ShadowToast.getTextOfLatestToast());

        Host.openFromDrawer(Host.top(), "Live classes");
        Host.tap(Host.rowOf("Light: mirrors and lenses"), "Join");
        home.findViewById(R.id.fabRaiseHand).performClick();
        Host.settle();
        // After rejoining, pressing again lowers the hand and empties the event's doubts list.
        assertEquals("[]", server("/assessment/events/101/doubts/"));

        Host.tap(Host.rowOf("Mirrors quiz"), "Start");
        assertTrue(fragment(TestInstructionFragment.class) != null);
        // The condition checkbox is ticked before the test is created.
        Host.top().findViewById(R.id.ckb_condition).performClick();
        TakeTestJobsTest.tap(Host.top(), R.id.btnCreateTestId);
        // answerDialog returns the activity shown after confirming, here the test screen whose
        // question view is read below.
        Activity test = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.page(TakeTestJobsTest.question(test)).contains("A concave mirror forms a real image when the object is"));
        Host.choose(TakeTestJobsTest.question(test), 800211);
        TakeTestJobsTest.tap(test, R.id.btnSubmit);
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.dialogTexts().contains("Your answers have been accepted."));
    }

    @Test
    public void anEndedClassOpensReadOnlyWithItsScores() throws Exception {
        Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Live classes");
        // day(-1) is yesterday's cell, where the ended revision class is listed.
        Host.tap(day(-1));
        Host.tap(Host.rowOf("Real numbers revision"), "Activities");
        ClassRoomDashboardFragment classroom = fragment(ClassRoomDashboardFragment.class);
        assertTrue(classroom.isReadOnly());
        // A read-only classroom hides the raise-hand button.
        assertFalse(Host.top().findViewById(R.id.fabRaiseHand).isShown());
        assertTrue(shown().contains("Real numbers quiz"));
        assertTrue(shown().contains("4.0/5"));
        // Opening an ended class does not mark the user as attended.
        assertTrue(server("/assessment/events/103").contains("\"attended\":false"));
    }

    @Test
    public void aClassTheTeacherHasNotStartedCannotBeJoined() throws Exception {
        Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Live classes");
        Host.tap(Host.rowOf("Chemical reactions"), "Join");
        assertEquals("The class has not started yet.", Host.dialogMessage());
        // The refused join leaves event 104 unattended.
        assertTrue(server("/assessment/events/104").contains("\"attended\":false"));
    }

    @Test
    public void g3AnswerALiveQuestion() throws Exception {
        joinTodaysClass();
        // The live question card is found as the row holding the Submit text.
        View card = Host.rowOf("Submit");
        Host.tap(card, "Submit");
        // Submitting with no option chosen only shows this toast.
        assertEquals("Please select option", ShadowToast.getTextOfLatestToast());

        // The correct answer is not shown before the user answers.
        assertFalse(Host.page(card.findViewById(R.id.mathViewQuestion)).contains("The correct answer is"));
        Host.choose(card.findViewById(R.id.mathViewQuestion), 70012);
        Host.tap(card, "Submit");
        assertTrue(server("/assessment/events/101/usereventquestions").contains("\"optionId\":70012"));
        RecyclerView questions = Host.top().findViewById(R.id.rv_classroom_questions);
        // After answering, the first question's sbQuestion is hidden. The text after the first
        // "The correct answer is" must name 30 degrees; split(...)[1] is that text.
        assertFalse(questions.getChildAt(0).findViewById(R.id.sbQuestion).isShown());
        String page = Host.page(questions.getChildAt(0).findViewById(R.id.mathViewQuestion));
        assertTrue(page, page.contains("The correct answer is") && page.split("The correct answer is")[1].contains("30 degrees"));
    }

    @Test
    public void g4SaveThenSubmitACaseStudy() throws Exception {
        joinTodaysClass();
        Host.tap("Solve case study");
        // The case study opens in a DialogFragment, so its views are searched inside the dialog
        // window's decor view.
        View dialog = dialogFragment().getDialog().getWindow().getDecorView();
        RecyclerView questions = dialog.findViewById(R.id.rv_case_study_questions);
        Host.choose(Host.item(questions, 0).findViewById(R.id.mathViewQuestion), 71011);
        Host.tap(dialog, "Save");
        assertEquals("Answers saved successfully", ShadowToast.getTextOfLatestToast());
        // POSTing this attempt URL with the user's token returns the saved attempt for case study
        // 651 in event 101.
        String attempt = "/assessment/usercasestudies?caseStudyId=651&eventId=101&typeId=1";
        // Save stores the answer to the first question only, option 71011 for question 7101.
        assertTrue(Host.call("POST", attempt, token(), null).contains("\"answers\":[{\"questionId\":7101,\"options\":[71011]}]"));

        Host.choose(Host.item(questions, 1).findViewById(R.id.mathViewQuestion), 71022);
        Host.tap(dialog, "Submit");
        assertEquals("Case Study Submitted Successfully", Host.dialogMessage());
        String result = Host.call("POST", attempt, token(), null);
        // After Submit the attempt has status 10 and scores 1 out of 2 with the second answer
        // added.
        assertTrue(result, result.contains("\"status\":10") && result.contains("\"score\":1") && result.contains("\"outOf\":2"));

        Host.tap("Solve case study");
        // A case study that was already submitted reopens without its Submit button.
        assertFalse(dialogFragment().getDialog().findViewById(R.id.btnSubmit).isShown());
    }

    @Test
    public void g5ClassDetailsAndItsNotes() throws Exception {
        Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Live classes");
        Host.rowOf("Light: mirrors and lenses").findViewById(R.id.testPopupId).performClick();
        pick("Class details");
        String details = shown();
        for (String s : new String[]{"Class 10", "Physics", "Reflection at plane and spherical mirrors.", "ON", "Mirrors and lenses",
                "Light: Reflection and Refraction", "Laws of reflection"}) {
            // Each detail has to appear as a line of its own, indented by two spaces, in the
            // describe dump.
            assertTrue(s, details.contains("\n  " + s + "\n"));
        }
        Host.rowOf("Spherical mirrors");

        // The storage permission is granted on the shadow application before the download is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.rowOf("Mirrors and lenses").findViewById(R.id.downloadPopup).performClick();
        Host.settle();
        // The positive button confirms the download prompt that follows the tap.
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        // Exactly one DownloadManager request is made.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        // The request points at the app's configured base URL plus the note's server path.
        assertEquals(Config.getProperty("learning.app.url") + "/static/notes/light-mirrors.pdf", download.getUri().toString());
        // The raw token is sent as the Authorization header.
        assertTrue(download.getRequestHeaders().contains(Pair.create("Authorization", token())));
        // The saved name comes from the topic with spaces replaced by underscores, so "Mirrors and
        // lenses" becomes Mirrors_and_lenses.pdf in Download.
        assertTrue(download.getDestination().toString().endsWith("/Download/Mirrors_and_lenses.pdf"));
        // The server really serves a PDF at that path, starting with %PDF.
        assertEquals("%PDF", Host.call("GET", "/static/notes/light-mirrors.pdf", token(), null).substring(0, 4));
    }

    // ---- helpers

    /** Picks the entry with this title in the pop-up menu just opened. */
    static void pick(String title) {
        // ShadowPopupMenu keeps the most recently shown menu, so pick has to run right after the
        // click that opened it.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            // contentEquals compares the title as a CharSequence, so titles that are not Strings
            // still match.
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                // The item listener is called directly, then settle lets the chosen screen appear.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                Host.settle();
                return;
            }
        }
        // Fails the test when no entry has the given title.
        throw new AssertionError("No menu entry " + title);
    }

    /**
     * Signs in, opens Live classes and joins today's mirrors class, returning the activity shown
     * after Join.
     */
    static Activity joinTodaysClass() {
        Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Live classes");
        return Host.tap(Host.rowOf("Light: mirrors and lenses"), "Join");
    }

    /** The calendar cell of today plus this many days. */
    private static String day(int offset) {
        // DAY_OF_MONTH arithmetic on Calendar rolls over month and year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Weekday abbreviation, unpadded day number and month abbreviation go on three lines in
        // the default locale, matching the calendar cell's text.
        return new SimpleDateFormat("EEE\nd\nMMM", Locale.getDefault()).format(c.getTime());
    }

    private static String shown() {
        return Host.describe(Host.top());
    }

    static String token() {
        // The token the app saved at sign-in; server and the download check both use it as is.
        return LearningUtil.getToken(RuntimeEnvironment.getApplication());
    }

    static String server(String path) throws Exception {
        // A GET to the server with the signed-in user's token, returning the response body as
        // text.
        return Host.call("GET", path, token(), null);
    }

    static <T> T fragment(Class<T> type) {
        // Only the top activity's own fragments are searched, not child fragments; the top
        // activity has to be a FragmentActivity or the cast throws.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) Host.top()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // null means no fragment of that type is attached.
        return null;
    }

    private static DialogFragment dialogFragment() {
        return fragment(DialogFragment.class);
    }
}
