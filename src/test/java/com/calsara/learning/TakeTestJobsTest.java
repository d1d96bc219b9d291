/*
 * Takes learning tests through the app's test screen and checks the result screen and the stored
 * attempt. Answers go in by calling the question page's JavaScript functions, and moves use the
 * Next, Save, Submit and Cancel buttons. take is the usual way in: sign in, wait, open Tests from
 * the drawer and pick "Take test" from a row's popup menu. question finds the web view of the page
 * now in the pager, url reads the testURL argument of the test fragment, and get fetches a path
 * with the stored token and parses the reply as a JSON object. finishRealNumbers is shared by the
 * result, solution and revision tests.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.adapter.UserTestPagerAdapter;
import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.fragments.UnknownQuestionsItemFragment;
import com.calsara.learning.fragments.UserTestFragment;
import com.calsara.learning.fragments.UserTestResultFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs D3 to D6: take a learning test (answer, save, submit, cancel), its result, a solution, revising 'don't know' questions. */
public class TakeTestJobsTest extends AppTest {

    /** The web view of the question showing now. */
    static View question(Activity screen) {
        // Goes through the adapter's current fragment, so it returns the question on screen; call
        // it again after every move.
        ViewPager pager = screen.findViewById(R.id.pager);
        return ((UserTestPagerAdapter) pager.getAdapter()).getCurrentFragment().getQuestionMathView();
    }

    /** The testURL of the test showing. */
    static String url(Activity screen) {
        // The address the server keeps this attempt under, so the tests can read back its answers,
        // status and metrics.
        return Host.fragment(screen, UserTestFragment.class).getArguments().getString("testURL");
    }

    static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return Host.settle();
    }

    static String token() {
        // The token the app saved at sign-in, so the server sees the same user as the screens do.
        return LearningUtil.getToken(RuntimeEnvironment.getApplication());
    }

    static JsonObject get(String path) throws Exception {
        // Throws if the reply is not a JSON object, so use it only on paths that answer with one.
        return JsonParser.parseString(Host.call("GET", path, token(), null)).getAsJsonObject();
    }

    /** Signs in, opens Tests from the drawer and takes the named test from its row menu. */
    static Activity take(String user, String pass, String testName) {
        // The activity signIn returns is not needed; the screen is taken up again after the wait
        // below.
        Host.signIn(user, pass);
        // home shows its first screen 500 ms after the running-test reply, long before a person opens a menu
        Activity list = Host.openFromDrawer(Host.later(600), "Tests");
        // Finds the row by its test name and opens its popup menu through the row's own button.
        Host.listRow((RecyclerView) list.findViewById(R.id.recyclerView), testName).findViewById(R.id.testPopupId).performClick();
        return Host.pickPopupItem("Take test");
    }

    /** Takes Real Numbers Practice and submits it with every answer right. */
    private static Activity finishRealNumbers() throws Exception {
        Activity test = take("asha", "asha123", "Real Numbers Practice");
        // Picks 11, 21 and 32 on the first three questions with Next after each, then 45 as the
        // fourth question's number; all four right gives the 4.0/4 that d4 checks.
        for (String option : new String[]{"11", "21", "32"}) {
            Host.callPage(question(test), "qapp", "updateUserAnswer", option, true);
            tap(test, R.id.btnNext);
        }
        Host.callPage(question(test), "qapp", "updateNumericalAnswer", false, "45");
        tap(test, R.id.btnSubmit);
        // Answering yes to the submit question returns the result screen.
        return Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void d3AnswerSaveAndSubmitATest() throws Exception {
        Activity test = take("asha", "asha123", "Real Numbers Practice");
        assertTrue(Host.describe(test).contains("Submit on the last question"));
        assertTrue(Host.page(question(test)).contains("What is the HCF of 96 and 404?"));
        Host.callPage(question(test), "qapp", "updateUserAnswer", "11", true);
        tap(test, R.id.btnNext);
        Host.callPage(question(test), "qapp", "updateUserAnswer", "22", true);
        // Save sends the two answers so far, and the server must then hold two.
        tap(test, R.id.btnSave);
        assertEquals("Answers saved.", ShadowToast.getTextOfLatestToast());
        String url = url(test);
        assertEquals(2, get(url).getAsJsonArray("answers").size());

        // Two Next presses go from question 2 to question 4, the last one.
        tap(test, R.id.btnNext);
        tap(test, R.id.btnNext);
        // from the last question back to the first on the strip: Next shows again
        Host.tap(test.findViewById(R.id.rvPageNo), "1");
        // Jumping from the last question back to the first must bring the Next button back.
        assertTrue(test.findViewById(R.id.btnNext).isShown());
        Host.tap(test.findViewById(R.id.rvPageNo), "4");
        // Returns to question 4 to give its number, leaving question 3 unanswered.
        Host.callPage(question(test), "qapp", "updateNumericalAnswer", false, "45");
        tap(test, R.id.btnSubmit);
        // Question 3 is the one left open, so one question is counted as unanswered.
        assertTrue(Host.dialogTexts().contains("1 questions are not answered. Submit anyway?"));
        Activity result = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        String shown = Host.describe(result);
        // Worked score: 11 is right on question 1, 22 is wrong on question 2, question 3 is blank
        // and 45 is right on question 4. That makes 2 right, 1 wrong and 2.0 out of 4.
        assertTrue(shown, Host.fragment(result, UserTestResultFragment.class) != null && shown.contains("2.0/4"));
        assertEquals("2", ((android.widget.TextView) result.findViewById(R.id.rightAnsId)).getText().toString());
        assertEquals("1", ((android.widget.TextView) result.findViewById(R.id.wrongAnsId)).getText().toString());
        // Status 10 is stored once the test is submitted; a cancelled one holds 8, as the next
        // test checks.
        assertEquals(10, get(url).get("status").getAsInt());
        // every question's seconds are stored, the one open at submit included, and their sum is shown
        int sum = 0;
        for (JsonElement m : get(url).getAsJsonArray("metrics")) {
            assertTrue(m.toString(), m.getAsJsonObject().get("timeSpent").getAsInt() > 0);
            sum += m.getAsJsonObject().get("timeSpent").getAsInt();
        }
        // Time taken is the sum of every metric's timeSpent followed by " secs".
        assertEquals(sum + " secs", ((android.widget.TextView) result.findViewById(R.id.timeTakenId)).getText().toString());
    }

    @Test
    public void d3CancelATestAndTheServerMarksItCancelled() throws Exception {
        Activity test = take("asha", "asha123", "Polynomials Quick Check");
        String url = url(test);
        // This test runs against a timer.
        assertTrue(Host.describe(test).contains("Time left"));
        tap(test, R.id.btnCancel);
        assertTrue(Host.dialogTexts().contains("Do you want to cancel the test?"));
        Activity home = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Host.describe(home), Host.fragment(home, StudentDashboardFragment.class) != null);
        // Cancelling ends on the dashboard and the server stores status 8.
        assertEquals(8, get(url).get("status").getAsInt());
    }

    @Test
    public void d3ASelfLearnerGivesCollegeDetailsBeforeSubmitting() throws Exception {
        // ravi, a self learner, must give college details before the submit question appears.
        Activity test = take("ravi", "ravi123", "Number Systems Practice");
        Host.callPage(question(test), "qapp", "updateUserAnswer", "121", true);
        tap(test, R.id.btnNext);
        tap(test, R.id.btnSubmit);
        // The college form is the newest AlertDialog when Submit is pressed.
        android.app.AlertDialog form = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.collegeName)).setText("City College");
        form.findViewById(R.id.submitCollegeDetail).performClick();
        Host.settle();
        // With only the name filled, the place field gets an error and the server still has no
        // college detail.
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.collegePlace)).getError().toString());
        assertFalse(get("/learning/api/userdetails").get("collegeDetailExists").getAsBoolean());

        ((EditText) form.findViewById(R.id.collegePlace)).setText("Pune");
        form.findViewById(R.id.submitCollegeDetail).performClick();
        Host.settle();
        assertTrue(get("/learning/api/userdetails").get("collegeDetailExists").getAsBoolean());
        // Once stored, the usual submit question follows, counting one unanswered of the two.
        assertTrue(Host.dialogTexts().contains("1 questions are not answered. Submit anyway?"));
    }

    @Test
    public void d4TheResultShowsChartsConceptsAndRelatedTests() throws Exception {
        Activity result = finishRealNumbers();
        String shown = Host.describe(result);
        assertTrue(shown, shown.contains("4.0/4") && shown.contains("Euclid's Division Lemma") && shown.contains("Real Numbers: HCF and LCM"));
        assertEquals(3, ((ViewPager) result.findViewById(R.id.resultsChartPager)).getAdapter().getCount());

        // Kept before leaving the result, to compare with the result reloaded from the server.
        String time = ((android.widget.TextView) result.findViewById(R.id.timeTakenId)).getText().toString();
        // Check answers reopens the questions with their correct answers shown.
        Activity check = tap(result, R.id.btnCheckAnswer);
        assertTrue(Host.page(question(check)).contains("Correct answer"));
        result = tap(check, R.id.btnViewResult);
        assertTrue(Host.describe(result).contains("4.0/4"));
        // the server's result has the time taken that the app sent
        assertEquals(time, ((android.widget.TextView) result.findViewById(R.id.timeTakenId)).getText().toString());

        // Solving the related test opens a new test whose stored attempt refers to test 106.
        Activity related = tap(result, R.id.rt_solveBtnId);
        assertTrue(Host.describe(related), Host.describe(related).contains("Real Numbers: HCF and LCM"));
        assertEquals(106, get(url(related))
                .getAsJsonObject("test").get("id").getAsInt());
    }

    @Test
    public void d5SeeTheSolutionOfAQuestion() throws Exception {
        Activity result = finishRealNumbers();
        tap(result, R.id.btnCheckAnswer);
        // After submission each question offers a solution link.
        assertTrue(Host.page(question(result)).contains("Check solution"));
        Host.callPage(question(result), "qapp", "getSolution");
        // After the page asks for the solution, its text holds an updateSolution( call carrying
        // the server's solution.
        assertTrue(Host.page(question(result)), Host.page(question(result)).contains("updateSolution(") && Host.page(question(result)).contains("So the HCF is 4."));
    }

    @Test
    public void d6ReviseTheQuestionsAnsweredDontKnow() throws Exception {
        Activity test = tap(finishRealNumbers(), R.id.btn_warmup_again);
        assertTrue(Host.describe(test), Host.describe(test).contains("Warm-up: Real Numbers"));
        assertTrue(Host.page(question(test)).contains("I don't know"));
        // Marks the first question as don't know, then three Next presses reach the fourth
        // question, where Submit is pressed.
        Host.callPage(question(test), "qapp", "updateDontKnow", true);
        for (int i = 0; i < 3; i++) tap(test, R.id.btnNext);
        tap(test, R.id.btnSubmit);
        Activity result = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        // The revision button opens the chapter's revision screen for concepts of unknown
        // questions.
        Activity revise = tap(result, R.id.rc_uqConcpetRevision);
        assertTrue(Host.fragment(revise, ChapterRCFragment.class) != null);
        ((TabLayout) revise.findViewById(R.id.chap_rc_tabLayout)).getTabAt(3).select();
        Host.settle();
        String page = Host.page(Host.fragment(revise, UnknownQuestionsItemFragment.class).getQuestionMathView());
        // The revised question shows with its correct answer.
        assertTrue(page, page.contains("What is the HCF of 96 and 404?") && page.contains("The correct answer is"));
    }
}
