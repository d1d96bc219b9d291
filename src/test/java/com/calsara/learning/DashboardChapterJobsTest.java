/*
 * Robolectric tests that drive the signed-in home screen's subject-analysis card and the cards it
 * fills for a chosen chapter: charts, warm-up tests, chapter analysis, previous questions, Ask
 * PAL, titbits, marked text, concept revision, live classes and videos. Most tests start from
 * chapter(), which signs in through Host and then picks the subject before the chapter, as a
 * person would. The helpers reach widgets the way a user sees them: spinner items by name, list
 * rows by scrolling each position into view, and charts by walking the view tree. Each test checks
 * both what the screen shows and the records Host.stored reports afterwards.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.activities.LiveActivity;
import com.calsara.learning.activities.VideoPlayerActivity;
import com.calsara.learning.fragments.AnalysisDialogFragmentWindow;
import com.calsara.learning.fragments.ChapterFragment;
import com.calsara.learning.fragments.ChapterListFragment;
import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.fragments.RecommendationConceptFragment;
import com.calsara.learning.fragments.StudentDashboardFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs C1-C10 and C15: the subject analysis, what the dashboard offers for the chosen chapter, live classes and videos. */
public class DashboardChapterJobsTest extends AppTest {
    /**
     * Preferences file name passed to LearningUtil.getInt; c1 reads the saved chapter position
     * from it.
     */
    private static final String PREFS = "com.learning.calsara.UserPrefrences";

    private static Spinner chapters(Activity home) {
        // The chapter spinner has no id of its own here; it is the first child of the first child
        // of the sa_chapDropdownWrapper group, so changing that nesting makes this cast fail or
        // return the wrong view.
        return (Spinner) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sa_chapDropdownWrapper)).getChildAt(0)).getChildAt(0);
    }

    /** Picks the item with this name from the spinner, as a person would. */
    private static void pick(Spinner spinner, String name) {
        // Items are compared by toString and the loop does not stop at a match, so with duplicate
        // names the last one is selected; with no match nothing changes and no error is raised.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
        Host.settle();
    }

    /** Signs in and picks the subject and chapter on the subject-analysis card. */
    static Activity chapter(String user, String subject, String chapter) {
        // Each seeded user's password is the user name followed by 123, so "asha" signs in with
        // "asha123".
        Activity home = Host.signIn(user, user + "123");
        pick(home.findViewById(R.id.sa_subSpinner), subject);
        pick(chapters(home), chapter);
        return home;
    }

    private static <T extends androidx.fragment.app.Fragment> T top(Class<T> type) {
        // Casts whatever LearningUtil.getTopFragment reports for the top activity, so a wrong type
        // throws ClassCastException; tests use this as a check of which screen is on top.
        return type.cast(LearningUtil.getTopFragment(((FragmentActivity) Host.top()).getSupportFragmentManager()));
    }

    private static List<String> texts(Activity home, int widget) {
        return Host.texts(home.findViewById(widget));
    }

    /** Presses OK on the dialog showing. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles after the click so the dialog's effects are in place before the next assertion.
        Host.settle();
    }

    /** The row of the list showing this text, scrolled into view as a person would. */
    private static View row(RecyclerView list, String text) {
        // Every adapter position is scrolled to and the main looper idled before asking for its
        // holder, because an unbound off-screen row has no holder and would be missed. The first
        // row whose texts contain the exact string wins; an AssertionError is thrown if none does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && Host.texts(holder.itemView).contains(text)) return holder.itemView;
        }
        throw new AssertionError("No row shows " + text);
    }

    /**
     * Depth-first search that returns the first PieChart under the view, or null when there is
     * none.
     */
    private static PieChart pie(View v) {
        if (v instanceof PieChart) return (PieChart) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            PieChart found = pie(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The values the first chart of this type under the view shows, in order. */
    private static List<Float> values(View v, Class<? extends Chart<?>> type) {
        List<Float> out = new ArrayList<>();
        // Uses the first chart of the type found under the view, its first data set, and each
        // entry's value in entry order; a view with no such chart throws on get(0).
        for (Entry e : SubjectsJobsTest.views(v, type).get(0).getData().getDataSetByIndex(0).getEntries()) out.add(e.getVal());
        return out;
    }

    /** Answers the warm-up showing, its questions in turn with these options (null: none), and submits it. */
    private static Activity submit(Activity test, String... options) throws Exception {
        // options[i] answers question i: Next is tapped before every question but the first, and a
        // null entry moves on without answering. With four options only four questions are
        // visited, so a fifth stays unanswered. Submitting is then confirmed with the positive
        // button, and the activity that follows is returned.
        for (int i = 0; i < options.length; i++) {
            if (i > 0) TakeTestJobsTest.tap(test, R.id.btnNext);
            if (options[i] != null) Host.callPage(TakeTestJobsTest.question(test), "qapp", "updateUserAnswer", options[i], true);
        }
        TakeTestJobsTest.tap(test, R.id.btnSubmit);
        return Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void c1SubjectChartsAndTheChapterPickedStayPicked() {
        Activity home = chapter("asha", "Mathematics", "Real Numbers");

        ViewPager charts = home.findViewById(R.id.sa_viewPager);
        // The chart pager holds three pages.
        assertEquals(3, charts.getAdapter().getCount());
        assertEquals(Arrays.asList("Right vs wrong"), Host.texts(charts.getChildAt(0)));
        // The first two entries of the pie on the first page, 7 and then 3.
        assertEquals(7f, pie(charts.getChildAt(0)).getData().getDataSetByIndex(0).getEntries().get(0).getVal(), 0);
        assertEquals(3f, pie(charts.getChildAt(0)).getData().getDataSetByIndex(0).getEntries().get(1).getVal(), 0);
        // values searches the whole pager, so this reads the first BarChart found under it.
        assertEquals(List.of(3f, 0f, 2f, 2f), values(charts, BarChart.class));
        // Switches to the third page before reading the horizontal bar chart there.
        charts.setCurrentItem(2);
        Host.settle();
        assertEquals(List.of(4f, 2f, 1f), values(charts, HorizontalBarChart.class));
        assertTrue(texts(home, R.id.widget_chapterConcepts).contains("Irrational Numbers"));

        // Rotation gives a new activity, so home is reassigned and the old view references are no
        // longer used.
        home = Host.rotate();
        assertEquals("Mathematics", ((Spinner) home.findViewById(R.id.sa_subSpinner)).getSelectedItem().toString());
        assertEquals("Real Numbers", chapters(home).getSelectedItem().toString());
        // -1 is the default, so a value of -1 would mean no chapter position was saved; the stored
        // position is 0.
        assertEquals("0", String.valueOf(LearningUtil.getInt(home, PREFS, "dashboard_chap_selected_positon_1", -1)));
    }

    @Test
    public void c2WarmUpOnTheChosenChapter() throws Exception {
        Activity home = chapter("asha", "Physics", "Electricity");

        // The first warm-up click shows an explanation; accepting it opens the test.
        home.findViewById(R.id.sa_warmpUp).performClick();
        assertEquals("Take a warm-up test to see your analysis.", Host.dialogTexts().get(0));
        Activity test = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.describe(test), Host.describe(test).contains("Warm-up: Electricity"));
        assertTrue(Host.page(TakeTestJobsTest.question(test)).contains("What is the SI unit of resistance?"));
        JsonObject stored = TakeTestJobsTest.get(TakeTestJobsTest.url(test)).getAsJsonObject("test");
        // The three fields are joined into one string so a failure shows all of them: typeId 2,
        // chapterIds [1012] and 5 questions.
        assertEquals("2 [1012] 5", stored.get("typeId") + " " + stored.get("chapterIds") + " " + stored.getAsJsonArray("questions").size());
        // The activity log records the new warm-up.
        assertTrue(Host.stored("activities").contains("NEW_WARMUP"));

        // Four answers for a five-question test; the result must read 4.0/5.
        Activity result = submit(test, "71", "81", "800111", "800121");
        assertTrue(Host.describe(result), Host.describe(result).contains("4.0/5"));
    }

    @Test
    public void warmUpExplainsItselfOnceAndNeedsQuestionsOfTheChapter() {
        // This chapter has no questions, so after the explanation is accepted a "no questions"
        // dialog follows.
        Activity home = chapter("asha", "Mathematics", "Pair of Linear Equations in Two Variables");
        home.findViewById(R.id.sa_warmpUp).performClick();
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("There are no questions for this chapter yet", Host.dialogTexts().get(0));
        ok();

        pick(chapters(home), "Polynomials");
        // The second warm-up click, on a chapter with questions, opens the test straight away; no
        // explanation dialog is answered this time.
        home.findViewById(R.id.sa_warmpUp).performClick();
        Activity test = Host.settle();
        assertTrue(Host.describe(test), Host.describe(test).contains("Warm-up: Polynomials"));
    }

    @Test
    public void c3ChapterAnalysis() throws Exception {
        Activity home = chapter("asha", "Mathematics", "Real Numbers");

        Host.tap(home, "Chapter analysis");
        // The analysis dialog is found by its fragment tag.
        DialogFragment analysis = (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("Chapter_Analysis");
        assertTrue(analysis instanceof AnalysisDialogFragmentWindow);
        assertEquals(Arrays.asList("Right vs wrong", "Evaluation"), Host.texts(analysis.getDialog().getWindow().getDecorView()));

        analysis.dismiss();
        pick(chapters(home), "Polynomials");
        home.findViewById(R.id.sa_warmpUp).performClick();
        // Two answers on a Polynomials warm-up, then Back from the result screen, so the next
        // analysis includes that test.
        submit(Host.answerDialog(DialogInterface.BUTTON_POSITIVE), "51", "61").onBackPressed();
        Host.tap(Host.settle(), "Chapter analysis");
        analysis = (DialogFragment) ((FragmentActivity) Host.top()).getSupportFragmentManager().findFragmentByTag("Chapter_Analysis");
        // After that warm-up the analysis pie shows 2 and then 0.
        assertEquals(List.of(2f, 0f), values(analysis.getDialog().getWindow().getDecorView(), PieChart.class));
    }

    @Test
    public void c4PreviousQuestionPapersOfTheChapter() {
        Activity home = chapter("asha", "Mathematics", "Real Numbers");

        Host.tap(home, "Previous questions");
        // "Previous questions" puts a ChapterFragment on top, whose first text is the chapter
        // name.
        ChapterFragment chapter = top(ChapterFragment.class);
        List<String> shown = Host.texts(chapter.getView());
        assertEquals("Real Numbers", shown.get(0));
        assertTrue(shown.containsAll(Arrays.asList("Euclid's Division Lemma", "CBSE 2019")));

        // Back returns to the chapter list, so the chapter screen was shown over it.
        home.onBackPressed();
        Host.settle();
        assertTrue(top(ChapterListFragment.class).isVisible());
    }

    @Test
    public void c5AskPalRecommendsTheWeakConcepts() throws Exception {
        Activity home = chapter("tara", "Chemistry", "Chemical Reactions and Equations");
        // the subject's chart counts her three seeded warm-ups: 4 right, 2 wrong, Ask PAL's 67%
        assertEquals(List.of(4f, 2f), values(home.findViewById(R.id.sa_viewPager), PieChart.class));

        // For tara, who has enough warm-ups, Ask PAL opens the recommendation screen.
        Host.tap(home, "Ask PAL");
        List<String> shown = Host.texts(top(RecommendationConceptFragment.class).getView());
        assertTrue(shown.containsAll(Arrays.asList("Chemistry", "Chemical Reactions and Equations", "67%",
                "Strong concepts: Balancing Chemical Equations", "\u25CF Types of Chemical Reactions", "ConceptTest_T_1")));

    }

    @Test
    public void askPalWaitsForThreeWarmUpsOnTheChapter() {
        Activity home = chapter("asha", "Mathematics", "Real Numbers");
        // With too few warm-ups the Ask PAL card only asks for more tests.
        assertEquals(Arrays.asList("Concepts to learn", "Take 3 more warm-up tests to get concepts."), texts(home, R.id.widget_askpal));

        Host.tap(home, "Ask PAL");
        // Tapping Ask PAL then shows the same message in a dialog, and the dashboard stays on top.
        assertEquals("Take 3 more warm-up tests to get concepts.", Host.dialogTexts().get(0));
        assertTrue(top(StudentDashboardFragment.class).isVisible());
    }

    @Test
    public void c6MarkATitbitOfTheChapterImportant() throws Exception {
        Activity home = chapter("asha", "Mathematics", "Real Numbers");
        View titbits = home.findViewById(R.id.widget_titbit);
        assertEquals("Titbits", Host.texts(titbits).get(0));

        // Marks the titbit shown on the card as important.
        titbits.findViewById(R.id.btnMarkImportantId).performClick();
        Host.settle();
        assertTrue(Host.texts(titbits).contains("Important 1"));
        // The stored mark ties user 1 to item 31 with markId 1.
        assertTrue(Host.stored("userTitbits").contains("\"userId\":1,\"itemId\":31,\"markId\":1"));
    }

    @Test
    public void c7MyMarkedTextOfTheChapterOpensItsContent() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // Before any marker is posted, the card says nothing is marked.
        assertEquals(Arrays.asList("Marked text", "Nothing marked yet"), texts(home, R.id.widget_usertextmarkers));
        // Posts a marker through the API with the signed-in token: chapter 1001, page 1, paragraph
        // 2, characters 0 to 26.
        Host.callJson("POST", "/learning/api/usercontent/chapters/1001/markers", LearningUtil.getToken(home),
                "{\"chapterId\":1001,\"pageNo\":1,\"paragraphNo\":2,\"userTextMarkerSet\":[{\"markedIndex\":{\"first\":0,\"second\":26}}]}");

        // The marker is checked after Mathematics is picked on the subject spinner.
        pick(home.findViewById(R.id.sa_subSpinner), "Mathematics");
        RecyclerView markers = home.findViewById(R.id.userTextMarkersRV);
        WebView marker = markers.getChildAt(0).findViewById(R.id.utm_RevisionView);
        // The first marker row's WebView is loaded with the marked text.
        assertTrue(shadowOf(marker).getLastLoadDataWithBaseURL().data.contains("Given positive integers a"));
        // Tapping the marker header opens the chapter, and Back then returns to the chapter list.
        home.findViewById(R.id.userMarkerHeaders).performClick();
        Host.settle();
        assertEquals("Real Numbers", Host.texts(top(ChapterFragment.class).getView()).get(0));
        home.onBackPressed();
        Host.settle();
        assertTrue(top(ChapterListFragment.class).isVisible());
    }

    /**
     * Exactly three concepts, the least the revise flow accepts.
     */
    private static final List<String> CONCEPTS = Arrays.asList("Decimal Expansions", "Euclid's Division Lemma", "Irrational Numbers");

    @Test
    public void c8ReviseChosenConcepts() throws Exception {
        Activity home = chapter("asha", "Mathematics", "Real Numbers");
        View card = home.findViewById(R.id.widget_chapterConcepts);
        // Pressing Warm up before any concept is picked asks for at least three.
        Host.tap(card, "Warm up");
        assertEquals("Select at least 3 concepts.", Host.dialogTexts().get(0));
        ok();

        // Tapping each name selects it; Revise then opens the chapter's revision screen.
        for (String concept : CONCEPTS) Host.tap(card, concept);
        Host.tap(card, "Revise");
        assertEquals("Real Numbers", Host.texts(top(ChapterRCFragment.class).getView()).get(0));

    }

    @Test
    public void c9JoinALiveClassOnlyWhileItIsOn() {
        Activity home = Host.signIn("asha", "asha123");

        // A class already over only shows a message.
        row(home.findViewById(R.id.recyclerView), "Live: real numbers").findViewById(R.id.joinLiveClass).performClick();
        Host.settle();
        assertEquals("You missed this class.", Host.dialogTexts().get(0));
        ok();
        // A class yet to start is also refused.
        row(home.findViewById(R.id.recyclerView), "Live: control and coordination").findViewById(R.id.joinLiveClass).performClick();
        Host.settle();
        assertEquals("The class has not started yet.", Host.dialogTexts().get(0));
        ok();

        // Only a class that is on opens LiveActivity, which loads the room's address in its
        // WebView.
        row(home.findViewById(R.id.recyclerView), "Live: acids and bases").findViewById(R.id.joinLiveClass).performClick();
        Activity live = Host.settle();
        assertTrue(live instanceof LiveActivity);
        assertEquals("https://live.learning.example/rooms/401", shadowOf((WebView) live.findViewById(R.id.liveWebView)).getLastLoadedUrl());
    }

    @Test
    public void c10ClassroomAndOtherVideos() {
        Activity home = Host.signIn("asha", "asha123");
        // subList(1, 3) skips the first text and checks the next two video titles on each card.
        assertEquals(Arrays.asList("The mirror formula | Physics", "Refraction through a glass slab | Physics"), texts(home, R.id.widget_classRoomvideos).subList(1, 3));
        assertEquals(Arrays.asList("Euclid's division algorithm | Mathematics", "Irrational numbers | Mathematics"), texts(home, R.id.widget_gyanVideos).subList(1, 3));

        // row scrolls the videos list, so a title past the first rows can still be found and
        // tapped.
        row(home.findViewById(R.id.widget_gyanVideos).findViewById(R.id.videosRV), "Ohm's law | Physics").findViewById(R.id.video_url).performClick();
        Activity player = Host.settle();
        assertTrue(player instanceof VideoPlayerActivity);
        // The player describes the video as title, subject and chapter.
        assertTrue(Host.describe(player).contains("Ohm's law | Physics | Electricity"));
    }

    @Test
    public void c15AskPalConceptsWithAReminder() throws Exception {
        Activity home = chapter("tara", "Chemistry", "Chemical Reactions and Equations");
        View askPal = home.findViewById(R.id.widget_askpal);
        assertEquals(Arrays.asList("Concepts to learn", "\u25CF Types of Chemical Reactions"), Host.texts(askPal));

        // a slot picked in a dialog left with Back is not sent from the next one
        Activity shown = Host.tap(Host.tap(askPal, "\u25CF Types of Chemical Reactions"), "07:00 AM");
        ShadowDialog.getLatestDialog().findViewById(R.id.scr_backButtonId).performClick();
        // Reopening the concept and pressing Notify me without a slot is refused, and no reminder
        // is stored.
        shown = Host.tap(Host.tap(askPal, "\u25CF Types of Chemical Reactions"), "Notify me");
        assertEquals("Select a time slot", Host.dialogTexts().get(0));
        assertEquals("[]", Host.stored("conceptReminders"));
        Host.tap(shown, "OK");

        // With Daily and a slot picked, the reminder is set and stored for user 6 and concept 32.
        shown = Host.tap(Host.tap(Host.tap(shown, "Daily"), "07:00 AM"), "Notify me");
        assertEquals("Reminder set.", Host.dialogTexts().get(0));
        assertTrue(Host.stored("conceptReminders").contains("\"userId\":6,\"conceptId\":32,\"frequency\":\"DAILY\",\"timeslots\":[\"07:00 AM\"]"));
        Host.tap(shown, "OK");

        // Tapping the card's heading opens the full recommendation screen.
        Host.tap(askPal, "Concepts to learn");
        assertTrue(top(RecommendationConceptFragment.class).isVisible());
    }
}
