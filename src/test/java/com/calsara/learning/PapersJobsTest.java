/*
 * Robolectric tests, run on a 360 by 800 dp screen, of a chapter's previous question papers and of
 * revising chosen concepts. They reach screens through helpers of other test classes in the
 * package, read on-screen texts with Host.texts, tap by label with Host.tap, and confirm the marks
 * saved on the server with the PAPERS query.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;


import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.fragments.MainRevisionFragment;
import com.calsara.learning.fragments.SPRDisplayFragment;
import com.calsara.learning.fragments.SPRFragment;
import com.calsara.learning.fragments.revision.RevisionListFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** Jobs E6 and E8: previous question papers (marks, error reports) and revising chosen concepts. */
@Config(qualifiers = "w360dp-h800dp")
public class PapersJobsTest extends AppTest {
    /**
     * Asks for the chapter's first ten papers with no concept filter; each entry carries the
     * user's mark and its totals.
     */
    private static final String PAPERS = "/learning/api/content/previousqp?conceptIds=&chapterId=1001&offset=1&limit=10";

    @Test
    public void e6_aPreviousQuestionIsMarkedAndAnErrorInItReported() throws Exception {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Questions");
        View papers = Host.fragment(shown, SPRFragment.class).getView();
        assertEquals(List.of("1", "2", "3", "4"), Host.texts(papers.findViewById(R.id.rvPageNo)));
        View question = ContentJobsTest.page(papers, 0, SPRDisplayFragment.class).getView();
        // The question's texts in screen order; the last two are the mark buttons, whose labels
        // gain a count.
        assertEquals(List.of("Euclid's Division Lemma", "Easy", "Knowledge", "CBSE 2019", "Important ", "Difficult "), Host.texts(question));
        String token = LearningUtil.getToken(shown);

        Host.tap(question, "Important ");
        Host.tap(question, "Difficult ");
        // After tapping Important then Difficult, only Difficult is counted, and the server shows
        // marked 2 with one difficult mark.
        assertEquals(List.of("Important ", "Difficult 1"), Host.texts(question).subList(4, 6));
        assertTrue(Host.call("GET", PAPERS, token, null).contains("\"userSPRId\":1,\"marked\":2,\"totalImportantMarked\":0,\"totalDifficultMarked\":1}"));
        Host.tap(question, "Difficult 1");
        // Tapping the marked button again clears it: marked -1 and zero totals.
        assertTrue(Host.call("GET", PAPERS, token, null).contains("\"userSPRId\":1,\"marked\":-1,\"totalImportantMarked\":0,\"totalDifficultMarked\":0}"));

        question.findViewById(R.id.spr_tvErrorQuestion).performClick();
        // Submitting the error form with no box ticked only shows a prompt.
        shown = Host.tap(Host.settle(), "Submit");
        assertEquals(List.of("Please select the checkboxes..!", "OK"), Host.dialogTexts());
        // After OK, the question-error box is ticked.
        shown = Host.tap(Host.tap(shown, "OK"), "Error in the question");
        // a second box ticked and unticked leaves the first one's report to send
        shown = Host.tap(Host.tap(shown, "Error in the solution"), "Error in the solution");
        ((EditText) Host.find(shown, "Error in the question").getRootView().findViewById(R.id.etErrQsnDesc)).setText("225 is printed as 252");
        // The report goes out with the description typed into the dialog's field, found through
        // the root view of one of its labels.
        shown = Host.tap(shown, "Submit");
        assertEquals(List.of("Thank you. The error has been reported.", "OK"), Host.dialogTexts());
    }

    @Test
    public void eachQuestionShowsItsDifficultyBandAndExam() {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Questions");
        View papers = Host.fragment(shown, SPRFragment.class).getView();
        // On each page, text 1 is the difficulty and text 3 the exam; a question from no exam
        // shows a fallback label.
        String[][] expected = {{"Easy", "CBSE 2019"}, {"Medium", "CBSE 2020"}, {"Difficult", "CBSE 2018"}, {"Easy", "Not in any exam"}};
        for (int i = 0; i < expected.length; i++) {
            // Each page is opened by tapping its number before it is read.
            Host.tap(papers.findViewById(R.id.rvPageNo), String.valueOf(i + 1));
            List<String> texts = Host.texts(ContentJobsTest.page(papers, i, SPRDisplayFragment.class).getView());
            assertEquals(List.of(expected[i][0], expected[i][1]), List.of(texts.get(1), texts.get(3)));
        }
    }

    @Test
    public void e8_chosenConceptsAreRevisedTogether() {
        Activity shown = Host.signIn("asha", "asha123");
        Spinner subjects = shown.findViewById(R.id.sa_subSpinner);
        // Selects the subject by its label; if no item matches, the spinner keeps its current
        // choice.
        for (int i = 0; i < subjects.getCount(); i++) {
            if (subjects.getItemAtPosition(i).toString().equals("Mathematics")) subjects.setSelection(i);
        }
        View concepts = Host.settle().findViewById(R.id.chapterConceptsRV);
        assertEquals(List.of("Decimal Expansions", "Euclid's Division Lemma", "Fundamental Theorem of Arithmetic", "Irrational Numbers"),
                Host.texts(concepts));
        Host.tap(concepts, "Decimal Expansions");
        shown = Host.tap(Host.tap(concepts, "Irrational Numbers"), "Revise");
        // Two chosen concepts are refused; a third one lets revision open.
        assertEquals(List.of("Select at least 3 concepts.", "OK"), Host.dialogTexts());
        Host.tap(shown, "OK");
        shown = Host.tap(Host.tap(concepts, "Euclid's Division Lemma"), "Revise");

        View revise = Host.fragment(shown, ChapterRCFragment.class).getView();
        // The first seven texts are the chapter, the subject, three tab labels, then the video
        // titles of the chosen concepts.
        assertEquals(List.of("Real Numbers", "Mathematics", "Videos", "Questions", "Revision",
                "Euclid's division algorithm | Mathematics", "Irrational numbers | Mathematics"), Host.texts(revise).subList(0, 7));
        View papers = Host.fragment(shown, SPRFragment.class).getView();
        // Only three question pages remain for the chosen concepts, the second one on Irrational
        // Numbers.
        assertEquals(List.of("1", "2", "3"), Host.texts(papers.findViewById(R.id.rvPageNo)));
        assertEquals("Irrational Numbers", Host.texts(ContentJobsTest.page(papers, 1, SPRDisplayFragment.class).getView()).get(0));
        // html reads the content of the revision view on the first revision page.
        String titbits = ContentJobsTest.html(ContentJobsTest.page(Host.fragment(shown, MainRevisionFragment.class).getView(), 0,
                RevisionListFragment.class).getView().findViewById(R.id.revisionView));
        assertTrue(titbits.contains("For the HCF, apply the division lemma") && titbits.contains("A fraction in lowest terms terminates"));
        // Not every tidbit of the chapter is included.
        assertTrue(!titbits.contains("HCF x LCM"));
    }
}
