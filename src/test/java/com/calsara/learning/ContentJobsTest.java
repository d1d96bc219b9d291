/*
 * Robolectric tests, run at a fixed 360x800 dp screen, of reading a chapter, marking its text, its
 * videos and its revision pages. Chapters are opened through SubjectsJobsTest.openChapter, and
 * page() pulls fragments out of a layout's ViewPager adapter. html() reads the last HTML loaded
 * into a WebView. mark() imitates a touch, a selection and the Mark action through the page's
 * JavaScript bridge, and the markers saved on the server are fetched from MARKERS and compared as
 * exact JSON.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.activities.VideoPlayerActivity;
import com.calsara.learning.adapter.BasePagerAdapter;
import com.calsara.learning.fragments.ChapterContentFragment;
import com.calsara.learning.fragments.MainRevisionFragment;
import com.calsara.learning.fragments.SPRDisplayFragment;
import com.calsara.learning.fragments.TabChapterContentFragment;
import com.calsara.learning.fragments.TitbitsDialogFragmentWindow;
import com.calsara.learning.fragments.VideoListFragment;
import com.calsara.learning.fragments.revision.RevisionListFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;

/** Jobs E4, E5 and E7: reading a chapter and marking its text, the chapter's videos, revising the chapter. */
@Config(qualifiers = "w360dp-h800dp")
public class ContentJobsTest extends AppTest {
    /**
     * Server path of the saved markers for chapter 1001, whose JSON is compared as exact text in
     * each test.
     */
    private static final String MARKERS = "/learning/api/usercontent/chapters/1001/markers";

    /** Marks text as a person does: touches the paragraph, selects the text in it, taps Mark on the selection bar. */
    static void mark(WebView page, int paragraph, String selected) throws Exception {
        // The page's "js" bridge object; setParagraph is called through reflection with
        // setAccessible, setting the paragraph index that a touch would set.
        Object js = shadowOf(page).getJavascriptInterface("js");
        Method touched = js.getClass().getDeclaredMethod("setParagraph", int.class);
        touched.setAccessible(true);
        touched.invoke(js, paragraph);
        // Starting a floating action mode gives the selection bar whose Mark item is triggered
        // next.
        ActionMode selection = page.startActionMode(null, ActionMode.TYPE_FLOATING);
        selection.getMenu().performIdentifierAction(R.id.markId, 0);
        // The page returns the selection as a JSON string, so the text is wrapped in quotes before
        // it is handed to the evaluated-JavaScript callback.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + selected + "\"");
        Host.settle();
    }

    /** The pager page at this position inside a fragment's layout. */
    static <T> T page(View fragment, int position, Class<T> type) {
        // The fragment's view has to contain R.id.pager with a BasePagerAdapter, and getItem
        // returns the pager's fragment at that zero-based position.
        return type.cast(((BasePagerAdapter) ((ViewPager) fragment.findViewById(R.id.pager)).getAdapter()).getItem(position));
    }

    static String html(WebView view) {
        // Returns the data of the last loadDataWithBaseURL call on the view.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void e4_aChapterIsReadAndItsTextMarked() throws Exception {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Content");
        View content = Host.fragment(shown, TabChapterContentFragment.class).getView();
        // The page-number list shows six pages for this chapter.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), Host.texts(content.findViewById(R.id.rvPageNo)));
        WebView first = page(content, 0, ChapterContentFragment.class).getPageContentView();
        assertTrue(html(first).contains(">Given positive integers a and b, there are unique integers q and r with a = bq + r"));

        mark(first, 2, "unique integers q and r");
        // Marking reloads paragraph 2 through markHtml, with the selection wrapped in a highlight
        // span.
        assertEquals("javascript:markHtml(2,'Given positive integers a and b, there are <span class=\"highlight\">unique integers q and r"
                + "</span> with a = bq + r, where r is at least 0 and smaller than b.')", shadowOf(first).getLastLoadedUrl());
        String token = LearningUtil.getToken(shown);
        // The server holds a single marker, id 1, with exactly the selected text.
        assertEquals("[{\"id\":1,\"chapterId\":1001,\"markedText\":\"unique integers q and r\"}]", Host.call("GET", MARKERS, token, null));

        shown.onBackPressed();
        // Going back and reopening the chapter gives a fresh content page with no marks applied
        // yet.
        shown = Host.tap(Host.tap(Host.settle(), "Real Numbers"), "Content");
        first = page(Host.fragment(shown, TabChapterContentFragment.class).getView(), 0, ChapterContentFragment.class).getPageContentView();
        // Finishing the page load makes the app apply the saved markers again, visible in the
        // reloaded URL.
        shadowOf(first).getWebViewClient().onPageFinished(first, "about:blank");
        assertTrue(shadowOf(first).getLastLoadedUrl().contains("there are <span class=\"highlight\">unique integers q and r</span> with"));
    }

    @Test
    public void pagesAfterTheFifthComeInTheNextSegment() {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Content");
        View content = Host.fragment(shown, TabChapterContentFragment.class).getView();
        Host.tap(content.findViewById(R.id.rvPageNo), "6");
        // Tapping page "6" moves the pager to index 5, and that page holds text from the next
        // segment.
        assertEquals(5, ((ViewPager) content.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(html(page(content, 5, ChapterContentFragment.class).getPageContentView()).contains("So 13/3125 terminates"));
    }

    @Test
    public void overlappingMarksMergeAndAMarkInsideAnotherAddsNothing() throws Exception {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Content");
        WebView first = page(Host.fragment(shown, TabChapterContentFragment.class).getView(), 0, ChapterContentFragment.class)
                .getPageContentView();
        String token = LearningUtil.getToken(shown);

        mark(first, 2, "unique integers q and r");
        mark(first, 2, "integers q and r with a = bq");
        String merged = "[{\"id\":2,\"chapterId\":1001,\"markedText\":\"unique integers q and r with a = bq\"}]";
        // Two overlapping marks merge into one marker covering both, and it is stored under the
        // new id 2.
        assertEquals(merged, Host.call("GET", MARKERS, token, null));

        mark(first, 2, "q and r");
        mark(first, 2, "words the paragraph does not have");
        // A mark lying inside the merged one, and text the paragraph lacks, leave the markers
        // unchanged.
        assertEquals(merged, Host.call("GET", MARKERS, token, null));
    }

    @Test
    public void markWithNoParagraphTouchedMarksNothingAndQuotedTextIsMarked() throws Exception {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Content");
        WebView second = page(Host.fragment(shown, TabChapterContentFragment.class).getView(), 1, ChapterContentFragment.class)
                .getPageContentView();
        String token = LearningUtil.getToken(shown);

        // Mark is tapped without setParagraph being called first and without the selection
        // callback.
        second.startActionMode(null, ActionMode.TYPE_FLOATING).getMenu().performIdentifierAction(R.id.markId, 0);
        Host.settle();
        // No paragraph was touched, so nothing is saved.
        assertEquals("[]", Host.call("GET", MARKERS, token, null));

        // the page hands the selection back JSON-encoded, its quotes escaped
        mark(second, 1, "the \\\"greatest common divisor\\\"");
        // The escaped quotes in the selection are stored as they arrived.
        assertEquals("[{\"id\":1,\"chapterId\":1001,\"markedText\":\"the \\\"greatest common divisor\\\"\"}]",
                Host.call("GET", MARKERS, token, null));
    }

    @Test
    public void e5_theVideosTabShowsTheChaptersVideos() {
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Videos");
        View videos = Host.fragment(shown, VideoListFragment.class).getView().findViewById(R.id.videolistRV);
        assertEquals(List.of("Euclid's division algorithm | Mathematics", "Irrational numbers | Mathematics", "Prime factorisation | Mathematics"),
                Host.texts(videos));

        ((View) Host.find(shown, "Irrational numbers | Mathematics").getParent()).findViewById(R.id.video_url).performClick();
        // settle returns the new top activity, the player, which was given the chosen video as a
        // serialized extra with id "72".
        shown = Host.settle();
        assertTrue(shown instanceof VideoPlayerActivity);
        assertEquals("72", ((VideoModel) shown.getIntent().getSerializableExtra("video")).getId());
    }

    @Test
    public void e7_revisionGathersWhatWasMarkedAndAMarkIsTakenOff() throws Exception {
        // A titbit is marked Difficult, a question Important and some text is marked, so that
        // revision has something from each source.
        Activity shown = Host.tap(SubjectsJobsTest.openChapter("Mathematics", "Real Numbers"), "Titbits");
        Host.tap(Host.fragment(shown, TitbitsDialogFragmentWindow.class).getView(), "Difficult ");
        Host.fragment(shown, TitbitsDialogFragmentWindow.class).dismiss();
        shown = Host.tap(Host.settle(), "Questions");
        Host.tap(Host.fragment(shown, SPRDisplayFragment.class).getView(), "Important ");
        shown = Host.tap(shown, "Content");
        mark(page(Host.fragment(shown, TabChapterContentFragment.class).getView(), 0, ChapterContentFragment.class).getPageContentView(),
                2, "unique integers q and r");

        shown.onBackPressed();
        shown = Host.tap(Host.tap(Host.settle(), "Real Numbers"), "Revision");
        View revision = Host.fragment(shown, MainRevisionFragment.class).getView();
        // Revision has four pager pages.
        assertEquals(4, ((ViewPager) revision.findViewById(R.id.pager)).getAdapter().getCount());
        // Page 0 lists the difficult titbit with its heading in the given colour.
        assertTrue(html(page(revision, 0, RevisionListFragment.class).getView().findViewById(R.id.revisionView))
                .contains("<div style=\"color:#DE6262\">Euclid's Division Lemma</div><hr/><div>For the HCF, apply the division lemma"));
        WebView markers = page(revision, 1, RevisionListFragment.class).getView().findViewById(R.id.revisionView);
        // Page 1 lists the marked text under element id ch_rev_1, matching marker id 1.
        assertTrue(html(markers).contains("id=\"ch_rev_1\">unique integers q and r<div>"));
        ((ViewPager) revision.findViewById(R.id.pager)).setCurrentItem(2);
        // The pager was moved to page 2 just above, so it has to settle before that page's view is
        // read.
        Host.settle();
        assertEquals("Euclid's Division Lemma", Host.texts(page(revision, 2, SPRDisplayFragment.class).getView()).get(0));
        // The third text on page 3 is the Summary heading.
        assertEquals("Summary", Host.texts(page(revision, 3, SPRDisplayFragment.class).getView()).get(2));

        // The markers page's "qapp" bridge receives unmark(1, 1001), marker 1 of chapter 1001,
        // through reflection as the page's own script would call it.
        Object qapp = shadowOf(markers).getJavascriptInterface("qapp");
        Method unmark = qapp.getClass().getDeclaredMethod("unmark", int.class, int.class);
        unmark.setAccessible(true);
        unmark.invoke(qapp, 1, 1001);
        // The confirmation is answered with OK before the page update and the server are checked.
        shown = Host.tap(Host.settle(), "OK");
        // The page is told to drop item '1', and the server's marker list is then empty.
        assertEquals("javascript:updateChaRevContList('1')", shadowOf(markers).getLastLoadedUrl());
        assertEquals("[]", Host.call("GET", MARKERS, LearningUtil.getToken(shown), null));
    }
}
