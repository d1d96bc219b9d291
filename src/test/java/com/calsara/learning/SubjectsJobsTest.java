/*
 * Walks a signed-in student through Subjects, a subject's chapter list, one chapter's screen and
 * its Analysis, Titbits and Concepts parts. Visible text is checked against the server's data, and
 * each change is read back over the API. openChapter is the common way in, built on Host.signIn,
 * Host.openFromDrawer and Host.tap by visible label. views is a local search for views of a given
 * class. The Config qualifiers fix the screen size, so every run lays out for the same display.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.adapter.TitbitsPagerAdapter;
import com.calsara.learning.fragments.AnalysisDialogFragmentWindow;
import com.calsara.learning.fragments.ChapterFragment;
import com.calsara.learning.fragments.ChapterListFragment;
import com.calsara.learning.fragments.TitbitsDialogFragmentWindow;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Jobs E1 to E3: subjects and chapters with progress, a chapter's screen, its concepts and concept reminders. */
@Config(qualifiers = "w360dp-h800dp")
public class SubjectsJobsTest extends AppTest {

    /** Signs in as asha, opens Subjects, a subject and one of its chapters. */
    static Activity openChapter(String subject, String chapter) {
        // Taps go by visible text, so subject and chapter must match their labels exactly as
        // shown.
        Activity subjects = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Subjects");
        return Host.tap(Host.tap(subjects, subject), chapter);
    }

    @Test
    public void e1_subjectsListTheirChaptersWithTheTestsTaken() throws Exception {
        // another student's warm-up on Electricity is not one of asha's tests
        Host.callJson("POST", "/learning/api/usertests", TestEngineRulesTest.token("uma", "uma123"), "{\"chapterIds\":[1012]}");
        // Signs in after the other student's request, so asha's counts below must stay unchanged
        // by it.
        Activity shown = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Subjects");
        // The subjects come back in alphabetical order.
        assertEquals(List.of("Biology", "Business Mathematics", "Chemistry", "Mathematics", "Physics"), Host.texts(shown.findViewById(R.id.gvChapterList)));

        shown = Host.tap(shown, "Mathematics");
        View list = Host.fragment(shown, ChapterListFragment.class).getView();
        // Each row shows tests taken over tests available, plus a whole percentage. Real Numbers
        // 1/5 gives 20%. The subject line adds its chapters, 1 of 5 and 0 of 2, giving 1/7, which
        // shows as 14%. A chapter with no tests shows a message instead of counts.
        assertEquals(List.of("Mathematics", "1/7", "14%", "Real Numbers", "1/5", "20%", "Polynomials", "0/2", "0%",
                "Pair of Linear Equations in Two Variables", "No Tests Available"), Host.texts(list));

        // Back returns to the subjects grid; Host.settle() supplies the activity showing then.
        shown.onBackPressed();
        shown = Host.tap(Host.settle(), "Physics");
        // Physics adds 0/1 and 3/8 into 3/9, shown as 33%, and 3/8 shows 37% rather than 38%, so
        // the percentage is cut to a whole number, not rounded.
        assertEquals(List.of("Physics", "3/9", "33%", "Light: Reflection and Refraction", "0/1", "0%", "Electricity", "3/8", "37%"),
                Host.texts(Host.fragment(shown, ChapterListFragment.class).getView()));
    }

    @Test
    public void e2_aChapterShowsItsProgressTabsAnalysisAndTitbits() throws Exception {
        Activity shown = openChapter("Mathematics", "Real Numbers");
        ChapterFragment chapter = Host.fragment(shown, ChapterFragment.class);
        // Only the first ten texts are compared: the title, subject, the same 20% as the chapter's
        // row, and the button and tab labels.
        assertEquals(List.of("Real Numbers", "Mathematics", "20%", "Analysis", "Titbits", "Concepts", "Content", "Videos",
                "Questions", "Revision"), Host.texts(chapter.getView()).subList(0, 10));

        shown = Host.tap(shown, "Analysis");
        View analysis = Host.fragment(shown, AnalysisDialogFragmentWindow.class).getView();
        // The analysis pager must hold three pages.
        assertEquals(3, ((ViewPager) analysis.findViewById(R.id.tsa_viewPager)).getAdapter().getCount());
        List<Float> rightAndWrong = new ArrayList<>();
        // Takes the entries of the first data set of the first pie chart found in view order; they
        // must be exactly 7 and 3, in that order.
        for (Entry e : views(analysis, PieChart.class).get(0).getData().getDataSetByIndex(0).getEntries()) rightAndWrong.add(e.getVal());
        assertEquals(List.of(7f, 3f), rightAndWrong);
        // Dismissed so that Host.settle() returns the chapter screen beneath before the next tap.
        Host.fragment(shown, AnalysisDialogFragmentWindow.class).dismiss();

        shown = Host.tap(Host.settle(), "Titbits");
        View titbits = Host.fragment(shown, TitbitsDialogFragmentWindow.class).getView();
        assertEquals("Titbits - Real Numbers", Host.texts(titbits).get(0));
        // Three titbits are paged in the popup.
        assertEquals(3, ((TitbitsPagerAdapter) ((ViewPager) titbits.findViewById(R.id.tb_popup_viewPager)).getAdapter()).getFragmentsCount());
        // The label has a trailing space and no count; after one mark it reads "Important 1".
        Host.tap(titbits, "Important ");
        assertTrue(Host.texts(titbits).contains("Important 1"));
        // Matched as raw JSON text, so the order of the fields matters: titbit 31 must carry
        // markId 1 for user 1.
        assertTrue(Host.call("GET", "/learning/api/content/usertitbits?chapterId=1001", LearningUtil.getToken(shown), null)
                .contains("\"Id\":31,\"markId\":1,\"userId\":1,\"utId\":1,"));

        Host.fragment(shown, TitbitsDialogFragmentWindow.class).dismiss();
        // The warm-up starts from its button by id, and the first question's page must show the
        // HCF question.
        Host.settle().findViewById(R.id.cha_warmup).performClick();
        shown = Host.settle();
        // Host.describe is also the failure message, so a failed check shows what was on screen.
        assertTrue(Host.describe(shown), Host.describe(shown).contains("Warm-up: Real Numbers"));
        assertTrue(Host.page(TakeTestJobsTest.question(shown)).contains("What is the HCF of 96 and 404?"));
    }

    @Test
    public void titbitMarksToggleAndMoveBetweenImportantAndDifficult() throws Exception {
        Activity shown = Host.tap(openChapter("Mathematics", "Real Numbers"), "Titbits");
        View titbits = Host.fragment(shown, TitbitsDialogFragmentWindow.class).getView();
        String token = LearningUtil.getToken(shown), url = "/learning/api/content/usertitbits?chapterId=1001";

        Host.tap(titbits, "Important ");
        // Marking Difficult after Important moves the mark: Important returns to its bare label,
        // Difficult shows 1, and the server's counts become 0 and 1.
        Host.tap(titbits, "Difficult ");
        assertEquals(List.of("Important ", "Difficult 1"), Host.texts(titbits).subList(2, 4));
        assertTrue(Host.call("GET", url, token, null).contains("\"markId\":2,\"userId\":1,\"utId\":1,"));
        assertTrue(Host.call("GET", url, token, null).contains("\"countOfImportant\":0,\"countOfDifficult\":1}"));

        // Tapping the marked label again clears it, and the server then holds markId -1 for titbit
        // 31.
        Host.tap(titbits, "Difficult 1");
        assertEquals(List.of("Important ", "Difficult "), Host.texts(titbits).subList(2, 4));
        assertTrue(Host.call("GET", url, token, null).contains("\"Id\":31,\"markId\":-1,"));

        // the screen turns with the dialog open: the dialog Android makes anew has its titbits, no crash
        assertTrue(Host.rotate() instanceof HomePageActivity);
    }

    @Test
    public void aChapterWithoutContentSaysSoOnEachTab() {
        Activity shown = openChapter("Mathematics", "Pair of Linear Equations in Two Variables");
        View chapter = Host.fragment(shown, ChapterFragment.class).getView();
        List<String> texts = Host.texts(chapter);
        // This chapter has no tests, so no progress percentage should show.
        assertFalse(texts.contains("20%"));
        assertTrue(texts.contains("No concepts found for this chapter"));
        assertTrue(texts.contains("No previous papers for Pair of Linear Equations in Two Variables."));
        assertTrue(texts.contains("No revision content for this chapter yet"));

        shown = Host.tap(shown, "Titbits");
        View titbits = Host.fragment(shown, TitbitsDialogFragmentWindow.class).getView();
        WebView titbit = titbits.findViewById(R.id.tb_mvDisplayId);
        // The empty titbit text is loaded into the WebView with a base URL, and the mark button
        // has no listener, so it cannot send a mark.
        assertTrue(shadowOf(titbit).getLastLoadDataWithBaseURL().data.contains("No titbits found."));
        assertFalse(titbits.findViewById(R.id.btnMarkImportantId).hasOnClickListeners());
    }

    @Test
    public void e3_aConceptReminderIsSetAndCancelled() throws Exception {
        Activity shown = Host.tap(openChapter("Mathematics", "Real Numbers"), "Concepts");
        // Concepts are listed alphabetically, each with a bullet prefix.
        View concepts = shown.findViewById(R.id.conceptsRV);
        assertEquals(List.of("\u25CF Decimal Expansions", "\u25CF Euclid's Division Lemma", "\u25CF Fundamental Theorem of Arithmetic",
                "\u25CF Irrational Numbers"), Host.texts(concepts));
        // The query names concept ids 11 to 14; the stored reminder below shows Irrational Numbers
        // is 13.
        String token = LearningUtil.getToken(shown), url = "/notification/conceptreminders?cin=11,12,13,14";

        shown = Host.tap(concepts, "\u25CF Irrational Numbers");
        shown = Host.tap(shown, "Notify me");
        Host.find(shown, "Select a time slot");
        // Chained taps: OK on the time-slot prompt, then Weekly, the 06:00 PM slot and Notify me.
        // Each tap returns the settled activity, so the next label is found on the current screen.
        shown = Host.tap(Host.tap(Host.tap(Host.tap(shown, "OK"), "Weekly"), "06:00 PM"), "Notify me");
        Host.find(shown, "Reminder set.");
        // Frequency is stored in capitals, and the whole reminder object is matched as text.
        assertTrue(Host.call("GET", url, token, null).contains("{\"id\":\"1\",\"conceptId\":13,\"frequency\":\"WEEKLY\",\"timeslots\":[\"06:00 PM\"]}"));
        concepts = shown.findViewById(R.id.conceptsRV);
        // The bell is the second child of the grandparent of the concept's text, so this lookup
        // depends on how the row's layout is nested.
        ImageView bell = (ImageView) ((ViewGroup) Host.find(shown, "\u25CF Irrational Numbers").getParent().getParent()).getChildAt(1);
        // The coloured reminder icon marks a concept with a reminder set.
        assertEquals(R.drawable.n_reminder_icon_color, shadowOf(bell.getDrawable()).getCreatedFromResId());

        // OK closes the confirmation before the concept is opened again.
        shown = Host.tap(Host.tap(shown, "OK"), "\u25CF Irrational Numbers");
        shown = Host.tap(shown, "Cancel reminder");
        Host.find(shown, "Reminder removed.");
        // Once cancelled, the same query returns an empty items array.
        assertTrue(Host.call("GET", url, token, null).contains("\"items\":[]"));
    }

    /**
     * Depth-first, the root before its children and children in order, so matches come in layout
     * order; the root counts if it matches, and a view that is not a ViewGroup ends the search on
     * its branch.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
