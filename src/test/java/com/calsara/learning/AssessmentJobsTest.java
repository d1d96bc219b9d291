/*
 * Exercises the assessment screens end to end: the dashboard widgets, practice and graded tests
 * taken online, a test imported for offline use, group tests, their scores, overall results and
 * linked tests. Most tests first create server state with direct calls that carry the current
 * token, then open screens from the drawer and compare the shown texts with known values. Helpers
 * find a widget's list, walk through the instructions into a running test and let another session
 * take the group test, so that scores exist. The get, question, tap and token helpers are shared
 * with TakeTestJobsTest.
 */
package com.calsara.learning;

import static com.calsara.learning.TakeTestJobsTest.get;
import static com.calsara.learning.TakeTestJobsTest.question;
import static com.calsara.learning.TakeTestJobsTest.tap;
import static com.calsara.learning.TakeTestJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.db.dao.SQLLiteTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.GroupTestDetailFragment;
import com.calsara.learning.fragments.LinkTestDetailFragment;
import com.calsara.learning.fragments.OverallResultsFragment;
import com.calsara.learning.fragments.TestDetailFragment;
import com.calsara.learning.fragments.UserTestGroupScoreFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs D2 and D9 to D14: the assessment dashboard, assessment tests online and offline, group tests, their scores and details. */
public class AssessmentJobsTest extends AppTest {

    /**
     * Looks up the list inside one widget; where widget and list share an id, as on the Tests
     * screen, findViewById on the view itself returns that same view.
     */
    private static RecyclerView rows(Activity screen, int widget, int list) {
        return screen.findViewById(widget).findViewById(list);
    }

    /** From a row's solve button through the instructions: tick "I Agree", start and confirm. */
    private static Activity start(View solve) {
        solve.performClick();
        Activity instructions = Host.settle();
        instructions.findViewById(R.id.ckb_condition).performClick();
        tap(instructions, R.id.btnCreateTestId);
        // The activity left after confirming the start dialog is the running test.
        return Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static JsonObject post(String path, String body) throws Exception {
        // Parses the reply as a JSON object, so a reply that is an array or plain text throws
        // here.
        return JsonParser.parseString(Host.call("POST", path, token(), body)).getAsJsonObject();
    }

    /** Another session of the student takes the Science Mock Exam, answering one question right. */
    private static void takeScienceMock() throws Exception {
        // Creating a user test group for group 301 returns the user tests to answer and the group
        // id.
        JsonObject group = post("/assessment/usertestgroups?testGroupId=301", null);
        String tests = "";
        for (com.google.gson.JsonElement t : group.getAsJsonArray("userTests")) {
            // Builds one entry per user test, and only test 211 gets an answer; for user tests 5
            // and 6 the string becomes {"id":5,"answers":[...]},{"id":6,"answers":[]}.
            int id = t.getAsJsonObject().get("id").getAsInt(), testId = t.getAsJsonObject().getAsJsonObject("test").get("id").getAsInt();
            tests += (tests.isEmpty() ? "" : ",") + "{\"id\":" + id + ",\"answers\":" + (testId == 211 ? "[{\"questionId\":211007,\"options\":[71]}]" : "[]") + "}";
        }
        // All user tests go in one post that submits the group for this session.
        post("/assessment/usertestgroups/" + group.get("id").getAsInt(), "{\"userTests\":[" + tests + "]}");
    }

    @Test
    public void d9TheDashboardShowsMyTestsGroupTestsAndScores() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // Starts and submits practice test 201 through the server, so the dashboard has an
        // evaluated practice test and a graded score to show.
        JsonObject practice = post("/assessment/usertests?testId=201", null);
        post("/assessment/usertests/" + practice.get("id").getAsInt(), "{\"answers\":[{\"questionId\":201001,\"options\":[11]}]}");
        Activity dash = Host.openFromDrawer(home, "Assessments");

        assertTrue(Host.fragment(dash, AssessmentDashboardFragment.class) != null);
        assertTrue(Host.texts(Host.listRow(rows(dash, R.id.widget_practice_tests, R.id.ptRV), "Algebra Practice Test")).contains("Evaluated"));
        View physics = Host.listRow(rows(dash, R.id.widget_actual_tests, R.id.ptRV), "Physics Unit Test 1");
        // The graded test row must show its question and mark count and offer the solve button.
        assertTrue(Host.texts(physics).contains("3 questions | 6 marks") && physics.findViewById(R.id.btnSolveTest).isShown());
        assertTrue(Host.listRow(rows(dash, R.id.widget_actual_tests, R.id.ptRV), "Chemistry Weekly Test") != null);
        assertTrue(Host.texts(Host.listRow(rows(dash, R.id.widget_stud_group_tests, R.id.gtRV), "Science Mock Exam")).contains("New"));
        View scores = Host.listRow(rows(dash, R.id.widget_practice_graded_scores, R.id.rvUserScores), "Algebra Practice Test");
        // The single answer posted above yields 4.0 out of 12.
        assertTrue(Host.texts(scores).contains("4.0/12"));
        // No group test has been taken yet, so the group score widget shows its empty text.
        assertTrue(Host.texts(dash.findViewById(R.id.widget_group_scores)).contains("No group test results yet."));
    }

    @Test
    public void d7DetailsOfAnAssessmentTestShowItsCategory() throws Exception {
        Activity dash = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Assessments");
        // The row's popup menu leads to the details screen.
        Host.listRow(rows(dash, R.id.widget_actual_tests, R.id.ptRV), "Physics Unit Test 1").findViewById(R.id.testPopupId).performClick();
        Activity details = Host.pickPopupItem("Test details");
        assertTrue(Host.fragment(details, TestDetailFragment.class) != null);
        String shown = Host.describe(details);
        // Each expected text must appear somewhere on the described screen; the failure message
        // names the one that is missing.
        for (String text : new String[]{"Physics Unit Test 1", "Class 10", "Graded test", "Term exam", "1- Electricity", "Medium"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void d10TakeAPracticeTestOnline() throws Exception {
        Activity dash = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Assessments");
        Host.listRow(rows(dash, R.id.widget_practice_tests, R.id.ptRV), "Algebra Practice Test").findViewById(R.id.btnSolveTest).performClick();
        Activity instructions = Host.settle();
        assertTrue(Host.describe(instructions).contains("30 mins"));
        // Starting before ticking "I Agree" is refused with a dialog.
        tap(instructions, R.id.btnCreateTestId);
        assertTrue(Host.dialogTexts().contains("Click on 'I Agree' to start the test"));
        instructions.findViewById(R.id.ckb_condition).performClick();
        tap(instructions, R.id.btnCreateTestId);
        Activity test = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Host.describe(test).contains("Algebra Practice Test"));
        // Answers go through the qapp object of the question page: updateUserAnswer with option id
        // 11 and the flag true.
        Host.callPage(question(test), "qapp", "updateUserAnswer", "11", true);
        tap(test, R.id.btnNext);
        Host.callPage(question(test), "qapp", "updateUserAnswer", "31", true);
        // Saving keeps the test open for later and confirms with a toast.
        tap(test, R.id.btnSave);
        assertEquals("Answers saved.", ShadowToast.getTextOfLatestToast());
        // back on the dashboard, the saved test is continued from its row
        Host.listRow(rows(Host.openFromDrawer(test, "Assessments"), R.id.widget_practice_tests, R.id.ptRV), "Algebra Practice Test").findViewById(R.id.btnContinueTest).performClick();
        // Waits 3000 ms so that the continued test runs long enough; the submitted totalTimeTaken
        // must then be at least 3 seconds.
        test = Host.later(3000);
        // Two Next taps reach the third question, past the two answered before the save.
        tap(test, R.id.btnNext);
        tap(test, R.id.btnNext);
        Host.callPage(question(test), "qapp", "updateUserAnswer", "51", true);
        tap(test, R.id.btnSubmit);
        Activity back = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Host.dialogTexts().contains("Your answers have been accepted."));
        assertTrue(Host.fragment(back, AssessmentDashboardFragment.class) != null);
        // Reads back the first user test the server lists under the ty=1 filter.
        JsonObject stored = JsonParser.parseString(Host.call("GET", "/assessment/usertests/forme?ty=1", token(), null)).getAsJsonArray().get(0).getAsJsonObject();
        // Status 12 and a score of 8.0 are expected after the three answers.
        assertEquals(12, stored.get("status").getAsInt());
        assertEquals(8.0, stored.get("score").getAsDouble(), 0);
        // the seconds spent on the continued test are submitted and shown with its score
        int seconds = stored.get("totalTimeTaken").getAsInt();
        assertTrue(stored.toString(), seconds >= 3);
        // The score row must show the same seconds, so a stored 4 appears as "4 secs".
        assertTrue(Host.texts(Host.listRow(rows(back, R.id.widget_practice_graded_scores, R.id.rvUserScores), "Algebra Practice Test")).contains(seconds + " secs"));
    }

    @Test
    public void d10ATestThatHasNotStartedCountsDownToItsStart() throws Exception {
        Activity dash = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Assessments");
        Host.listRow(rows(dash, R.id.widget_actual_tests, R.id.ptRV), "Chemistry Weekly Test").findViewById(R.id.btnSolveTest).performClick();
        Activity instructions = Host.settle();
        // The test has not started yet, so the countdown layout is shown in place of the start
        // button.
        assertTrue(instructions.findViewById(R.id.timeLeftLayout).isShown());
        assertFalse(instructions.findViewById(R.id.btnCreateTestId).isShown());
    }

    @Test
    public void d11TakeAnImportedTestOffline() throws Exception {
        // A second student signs in; the test inserted next exists only in the device database.
        Activity home = Host.signIn("uma", "uma123");
        Context app = RuntimeEnvironment.getApplication();
        // what the import (job J5) leaves on the device: the test as the server sends it
        new SQLLiteTestDAO(app).insertTest(JsonUtils.fromJson(Host.call("GET", "/assessment/tests/204", token(), null), TestModel.class));
        Activity dash = Host.openFromDrawer(home, "Assessments");
        // start walks through the instructions into the offline test.
        Activity test = start(Host.listRow(rows(dash, R.id.widget_actual_tests, R.id.ptRV), "Electricity Offline Test").findViewById(R.id.btnSolveTest));

        Host.callPage(question(test), "qapp", "updateUserAnswer", "81", true);
        tap(test, R.id.btnNext);
        // The second question is numerical and is answered through updateNumericalAnswer with
        // false and the text 3.
        Host.callPage(question(test), "qapp", "updateNumericalAnswer", false, "3");
        tap(test, R.id.btnSubmit);
        Activity back = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        // The offline path confirms with a toast rather than the server's dialog.
        assertEquals("Test submitted.", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(Host.listRow(rows(back, R.id.widget_actual_tests, R.id.ptRV), "Electricity Offline Test")).contains("Evaluated"));
        // The submission is stored on the device for test 204 with status 12 and both answers.
        UserTestModel stored = new SQLLiteUserTestOfflineDAO(app).getOfflineAnswers(204).get(0);
        assertEquals(12, stored.getStatus().intValue());
        assertEquals(2, stored.getAnswers().size());
        // Nothing reached the server, so its score list stays empty.
        assertEquals("[]", Host.call("GET", "/assessment/userscores", token(), null));
    }

    @Test
    public void d12TakeAGroupTestThenViewItsAnswers() throws Exception {
        Activity dash = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Assessments");
        // The group test has its own solve button in the group tests widget.
        Activity test = start(Host.listRow(rows(dash, R.id.widget_stud_group_tests, R.id.gtRV), "Science Mock Exam").findViewById(R.id.solveGroupTest));
        assertTrue(Host.describe(test).contains("Physics - Section A"));
        Host.callPage(question(test), "qapp", "updateUserAnswer", "71", true);
        // Three Next taps move from the Physics section to Chemistry Section B.
        for (int i = 0; i < 3; i++) tap(test, R.id.btnNext);
        assertTrue(Host.describe(test).contains("Chemistry - Section B"));
        Host.callPage(question(test), "qapp", "updateUserAnswer", "112", true);
        tap(test, R.id.btnSubmit);
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.dialogTexts().contains("Your answers have been accepted."));
        // After the submit, the group score widget must list the exam at 4.0/16.
        assertTrue(Host.texts(Host.listRow(rows(Host.settle(), R.id.widget_group_scores, R.id.rvUserScores), "Science Mock Exam")).contains("4.0/16"));

        // On the Tests screen the switch shows group tests, whose popup leads to the answers view.
        Activity tests = tap(Host.openFromDrawer(Host.settle(), "Tests"), R.id.groupTestSwitch);
        Host.listRow(rows(tests, R.id.recyclerView, R.id.recyclerView), "Science Mock Exam").findViewById(R.id.gtPopupId).performClick();
        Activity answers = Host.pickPopupItem("View results");
        // The answers view shows the correct answers and the result button.
        assertTrue(Host.page(question(answers)).contains("Correct answer"));
        assertTrue(answers.findViewById(R.id.btnViewResult).isShown());
    }

    @Test
    public void d2d13GroupTestsAllAndMineAndTheScoreWithSections() throws Exception {
        Activity tests = tap(Host.openFromDrawer(Host.signIn("asha", "asha123"), "Tests"), R.id.groupTestSwitch);
        // Before the exam is taken, the all-tests list shows it as not attended and the student's
        // own list is empty.
        assertTrue(Host.texts(Host.listRow(rows(tests, R.id.recyclerView, R.id.recyclerView), "Science Mock Exam")).contains("Not attended"));
        tap(tests, R.id.myTests);
        assertTrue(Host.describe(tests), Host.describe(tests).contains("No group tests."));

        // Another session takes the exam; switching to all tests and back reloads the student's
        // own list so that the exam appears.
        takeScienceMock();
        tap(tests, R.id.allTestsTV);
        tap(tests, R.id.myTests);
        Host.listRow(rows(tests, R.id.recyclerView, R.id.recyclerView), "Science Mock Exam").findViewById(R.id.gtPopupId).performClick();
        Activity score = Host.pickPopupItem("View group test result");
        assertTrue(Host.fragment(score, UserTestGroupScoreFragment.class) != null);
        String shown = Host.describe(score);
        // The score screen shows the subject initials P and C with the total 4.0/16, then one
        // right answer and three left unanswered.
        assertTrue(shown, shown.contains("P | C | ") && shown.contains("4.0/16"));
        assertEquals("1", ((android.widget.TextView) score.findViewById(R.id.rightAnsId)).getText().toString());
        assertEquals("3", ((android.widget.TextView) score.findViewById(R.id.notAnsId)).getText().toString());

        tap(score, R.id.details);
        // The details list splits the total by subject: Physics 4.0/8 plus Chemistry 0.0/8 gives
        // 4.0/16.
        assertTrue(Host.texts(Host.listRow((RecyclerView) score.findViewById(R.id.groupTestRV), "Physics")).contains("4.0/8"));
        assertTrue(Host.texts(Host.listRow((RecyclerView) score.findViewById(R.id.groupTestRV), "Chemistry")).contains("0.0/8"));
        tap(score, R.id.sectionWiseScore);
        // The section-wise dialog lists Section-A under Physics at 4.0/8.
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().containsAll(java.util.Arrays.asList("Section-A", "Physics", "4.0/8")));
    }

    @Test
    public void d8d14GroupTestOverallResultsDetailsAndLinkedTests() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // The exam is taken first, so the overall results have an entry for this student.
        takeScienceMock();
        Activity tests = tap(Host.openFromDrawer(home, "Tests"), R.id.groupTestSwitch);
        Host.listRow(rows(tests, R.id.recyclerView, R.id.recyclerView), "Science Mock Exam").findViewById(R.id.gtPopupId).performClick();
        Activity results = Host.pickPopupItem("Overall results");
        assertTrue(Host.fragment(results, OverallResultsFragment.class) != null);
        // The student who took the exam is listed by name.
        assertTrue(Host.describe(results), Host.describe(results).contains("Asha Rao"));
        assertEquals("16", ((android.widget.TextView) results.findViewById(R.id.or_marksId)).getText().toString());

        tests = Host.openFromDrawer(results, "Tests");
        tap(tests, R.id.groupTestSwitch);
        Host.listRow(rows(tests, R.id.recyclerView, R.id.recyclerView), "Science Mock Exam").findViewById(R.id.gtPopupId).performClick();
        Activity details = Host.pickPopupItem("Class details");
        assertTrue(Host.fragment(details, GroupTestDetailFragment.class) != null);
        // Class details list both subjects and the 60-minute duration.
        assertTrue(Host.describe(details).contains("Physics, Chemistry") && Host.describe(details).contains("60 min"));
        // Tapping a linked test's content area opens that test's own detail screen.
        Host.listRow(rows(details, R.id.gtd_linkedTestsRV, R.id.gtd_linkedTestsRV), "Science Mock: Chemistry").findViewById(R.id.testContentLayout).performClick();
        Activity linked = Host.settle();
        assertTrue(Host.fragment(linked, LinkTestDetailFragment.class) != null);
        String shown = Host.describe(linked);
        // The linked test shows its subject, published state, parent group and the class with its
        // division.
        assertTrue(shown, shown.contains("Chemistry") && shown.contains("Published") && shown.contains("Science Mock Exam") && shown.contains("Class 10: 10 A"));
    }
}
