/*
 * Robolectric tests for the dashboard's counsellor card, quick question card, the quick question
 * dialog of the floating button, and the daily contest with its spin game. Answers are picked
 * through Host.choose on a question's WebView, with option() choosing a right or wrong option id
 * from the question model. Screens are located by searching fragment managers recursively, so
 * fragments nested in dialogs or cards are found too. Results are checked through shown texts,
 * text colors, visibility and the records Host.stored reports.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.fragments.QuestionFragment;
import com.calsara.learning.fragments.QuestionFragmentNew;
import com.calsara.learning.fragments.QuestionSolutionFragment;
import com.calsara.learning.fragments.QuickQuestionDialogFragmentWindow;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.fragments.game.SpinningGameFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.Question;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs C11-C14: the dashboard's counsellor card, quick question, daily contest and spin game, and the quick question of the floating button. */
public class DashboardJobsTest extends AppTest {

    /**
     * Depth-first search that returns the first Spinner at or under the view, or null when there
     * is none.
     */
    private static Spinner spinnerIn(View v) {
        if (v instanceof Spinner) return (Spinner) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Spinner s = spinnerIn(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** The fragment of this type showing on the top screen, also inside other fragments (a dialog, a card). */
    static <T extends Fragment> T shown(Class<T> type) {
        return find(((FragmentActivity) Host.top()).getSupportFragmentManager(), type);
    }

    /**
     * Each fragment is checked before its own children and before the next sibling, so a match in
     * an earlier subtree wins. Fragments that are not added are skipped together with their
     * children. Returns null when nothing matches.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** A right or a wrong option of the question, as a person who knows the answer would pick. */
    private static int option(Question q, boolean right) {
        // An option counts as right when getIsCorrect is 1; the first matching option's id is
        // returned, and an AssertionError is thrown when the question has no option of that kind.
        for (Option o : q.getOptions()) if ((o.getIsCorrect() == 1) == right) return o.getId();
        throw new AssertionError("no such option");
    }

    private static WebView page(Fragment questionFragment) {
        return questionFragment.getView().findViewById(R.id.mathViewQuestion);
    }

    /**
     * Resolves a color resource to its int value so it can be compared with getCurrentTextColor.
     */
    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void askTheCounsellorAQuestionOrForACall() throws Exception {
        Activity home = Host.signIn("asha", "asha123");

        // Opens the remarks dialog, whose third type is "Study plan".
        home.findViewById(R.id.ib_tvRemarks).performClick();
        Dialog post = ShadowDialog.getLatestDialog();
        Spinner types = spinnerIn(post.findViewById(R.id.ic_dropdDownWrapper));
        assertEquals("Study plan", types.getItemAtPosition(2).toString());
        types.setSelection(2);
        // Submitting with empty remarks is refused, and nothing is stored.
        post.findViewById(R.id.ibp_btnSubmit).performClick();
        assertEquals("Please enter the remarks..!", Host.dialogTexts().get(0));
        assertEquals("[]", Host.stored("counsels"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) post.findViewById(R.id.ibp_etRemarks)).setText("How should I revise for the term exam?");
        // With remarks entered, the dialog closes and a confirmation follows.
        post.findViewById(R.id.ibp_btnSubmit).performClick();
        Host.settle();
        assertFalse(post.isShowing());
        assertEquals("Your request has been sent.", Host.dialogTexts().get(0));

        // The call request asks first whether the mobile number may be shared; it is sent only
        // after the positive button.
        home.findViewById(R.id.ib_btnSubmit).performClick();
        assertEquals("Your mobile number will be shared with the counsellor. Continue?", Host.dialogTexts().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Your request has been sent.", Host.dialogTexts().get(0));
        String stored = Host.stored("counsels");
        // The typed request is stored with typeId 3 and the call request with typeId 1 and fixed
        // remarks text.
        assertTrue(stored, stored.contains("\"userId\":1,\"typeId\":3,\"remarks\":\"How should I revise for the term exam?\""));
        assertTrue(stored, stored.contains("\"userId\":1,\"typeId\":1,\"remarks\":\"Request for telephonic\""));
    }

    @Test
    public void answerTheQuickQuestionCard() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        View card = home.findViewById(R.id.widget_quickquestion);
        // The card's question fragment is nested, so it is found through the recursive search.
        QuestionFragment shownQ = shown(QuestionFragment.class);
        Question q = shownQ.getQuestion();
        assertTrue(shadowOf(page(shownQ)).getLastLoadDataWithBaseURL().data.contains(q.getDescription()));

        // Submitting before choosing an option is refused.
        home.findViewById(R.id.questionSubmitBtnId).performClick();
        assertEquals("Select an option", Host.dialogTexts().get(0));
        ShadowDialog.getLatestDialog().dismiss();

        Host.choose(page(shownQ), option(q, true));
        home.findViewById(R.id.questionSubmitBtnId).performClick();
        Host.settle();
        TextView verdict = home.findViewById(R.id.questionAnsId);
        // A right answer shows the verdict in new_blue_1; a wrong one in the floating dialog uses
        // new_peach_1.
        assertEquals(color(R.color.new_blue_1), verdict.getCurrentTextColor());
        assertEquals(Arrays.asList("Quick question", "Any Subject", verdict.getText().toString(), "Check solution", "Next"), Host.texts(card));
        assertTrue(Host.stored("quickAnswers").contains("\"questionId\":" + q.getId() + ",\"options\":[" + option(q, true) + "],\"correct\":true"));

        home.findViewById(R.id.qq_questionCheckSolBtn).performClick();
        Host.settle();
        String solution = shadowOf(page(shownQ)).getLastLoadedUrl();
        // The solution is pushed into the same WebView through a javascript: URL.
        assertTrue(solution, solution.startsWith("javascript:updateSolution(") && solution.contains(">Solution<"));

        home.findViewById(R.id.questionNextBtn).performClick();
        Host.settle();
        // Next loads a question with a different id.
        assertNotEquals(q.getId(), shown(QuestionFragment.class).getQuestion().getId());

        Spinner subjects = spinnerIn(home.findViewById(R.id.qq_chapDropdownWrapper));
        assertEquals("Any Subject", subjects.getItemAtPosition(0).toString());
        for (int i = 0; i < subjects.getCount(); i++) if (subjects.getItemAtPosition(i).toString().equals("Chemistry")) subjects.setSelection(i);
        Host.settle();
        // Picking Chemistry saves subject id 113 and shows a question from chapter 1021.
        assertEquals("113", LearningUtil.getPreference(home, "com.learning.calsara.UserPrefrences", "QQ_SEL_SUB_ID"));
        assertEquals(1021, shown(QuestionFragment.class).getQuestion().getChapterId());
    }

    @Test
    public void quickQuestionFromTheFloatingButton() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        home.findViewById(R.id.fab).performClick();
        Host.settle();
        QuickQuestionDialogFragmentWindow dialog = shown(QuickQuestionDialogFragmentWindow.class);
        View window = dialog.getView();
        ViewGroup grid = window.findViewById(R.id.queSubGridLayoutId);
        // The dialog's grid lists "Any subject" first, then the subjects.
        assertEquals("Any subject", Host.texts(grid).get(0));
        assertTrue(Host.texts(grid).containsAll(Arrays.asList("Biology", "Chemistry", "Mathematics", "Physics")));

        Host.tap(grid, "Biology");
        // Biology has no questions, so the submit button is hidden.
        assertTrue(Host.texts(window).contains("No questions in this chapter."));
        assertEquals(View.GONE, window.findViewById(R.id.questionSubmitBtnId).getVisibility());

        Host.tap(grid, "Physics");
        QuestionFragment shownQ = find(dialog.getChildFragmentManager(), QuestionFragment.class);
        Question q = shownQ.getQuestion();
        // A Physics question comes from chapter 1011 or 1012.
        assertTrue(Arrays.asList(1011, 1012).contains(q.getChapterId()));
        Host.choose(page(shownQ), option(q, false));
        window.findViewById(R.id.questionSubmitBtnId).performClick();
        Host.settle();
        assertEquals(color(R.color.new_peach_1), ((TextView) window.findViewById(R.id.questionAnsId)).getCurrentTextColor());
        assertTrue(Host.stored("quickAnswers").contains("\"questionId\":" + q.getId() + ",\"options\":[" + option(q, false) + "],\"correct\":false"));

        window.findViewById(R.id.questionCheckSolBtn).performClick();
        Host.settle();
        // The solution opens as a fragment inside the dialog.
        assertTrue(find(dialog.getChildFragmentManager(), QuestionSolutionFragment.class).isVisible());

        window.findViewById(R.id.btnClose).performClick();
        Host.settle();
        // Close removes the dialog fragment, so the search finds nothing.
        assertNull(shown(QuickQuestionDialogFragmentWindow.class));
    }

    @Test
    public void answerTheDailyContestThenSpinForPointsAndThePrize() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        TextView cash = home.findViewById(R.id.myPalCashPoints);
        // "0" is prefixed so an empty points text parses as 0; "25" becomes "025", which is 25.
        int before = Integer.parseInt("0" + cash.getText().toString().trim());
        home.findViewById(R.id.gameImg).performClick();
        Host.settle();
        QuestionFragmentNew contest = shown(QuestionFragmentNew.class);
        // A right contest answer leads to the spin game.
        Host.choose(page(contest), option(contest.getQuestion(), true));

        assertEquals(Arrays.asList("Today's prize: A geometry box", "Prize", "↑", "MyPal cash", "Spins left today: 2", "Spin"),
                Host.texts(shown(SpinningGameFragment.class).getView()));
        home.findViewById(R.id.spinBtn).performClick();
        // Time is moved on by 3500 ms so the spin has finished before points are read.
        Host.later(3500);
        // The first spin adds 10 points, stored as a GAME reward for the contest question.
        assertEquals(before + 10, Integer.parseInt(cash.getText().toString()));
        assertTrue(Host.stored("rewards").contains("\"userId\":1,\"rewardGroup\":\"GAME\",\"refId\":" + contest.getQuestion().getActualQId() + ",\"points\":10.0"));

        home.findViewById(R.id.spinBtn).performClick();
        // The second spin wins the prize and uses the last spin, so the button is disabled.
        Host.later(3500);
        assertEquals("Congratulations! You won today's prize: A geometry box", Host.dialogTexts().get(0));
        assertTrue(Host.stored("prizes").contains("\"winnerUserId\":1"));
        assertTrue(Host.texts(shown(SpinningGameFragment.class).getView()).contains("Spins left today: 0"));
        assertFalse(home.findViewById(R.id.spinBtn).isEnabled());

        home.onBackPressed();
        Host.settle();
        // Reopening the game the same day goes straight to the spin screen, with the button still
        // disabled.
        home.findViewById(R.id.gameImg).performClick();
        Host.settle();
        assertTrue(shown(SpinningGameFragment.class).isVisible());
        assertFalse(home.findViewById(R.id.spinBtn).isEnabled());
    }

    @Test
    public void twoWrongContestAnswersEndTheGameForTheDay() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        home.findViewById(R.id.gameImg).performClick();
        Host.settle();
        QuestionFragmentNew contest = shown(QuestionFragmentNew.class);
        // The first wrong answer allows one more try.
        Host.choose(page(contest), option(contest.getQuestion(), false));
        assertEquals("Wrong answer. Try once more.", Host.dialogTexts().get(0));
        ShadowDialog.getLatestDialog().dismiss();

        // A second wrong answer returns to the dashboard and hides the game card.
        Host.choose(page(contest), option(contest.getQuestion(), false));
        assertEquals("Wrong answer again.", Host.dialogTexts().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(shown(StudentDashboardFragment.class).isVisible());
        assertEquals(View.GONE, home.findViewById(R.id.widget_game).getVisibility());
    }
}
