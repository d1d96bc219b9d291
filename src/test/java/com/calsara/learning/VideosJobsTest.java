/*
 * Robolectric tests of the video features: the classroom video list and its filters, the players,
 * recorded classes with their attendance and follow-up test, and Ask PAL programmes. The tests tap
 * shown texts through Host and find list rows by their text. They check the URL loaded in each
 * player's web view and read back what the server recorded, through server() and Host.stored.
 * openPlayer and page are small helpers shared by the programme and player tests.
 */
package com.calsara.learning;

import static com.calsara.learning.ClassesJobsTest.fragment;
import static com.calsara.learning.ClassesJobsTest.server;
import static com.calsara.learning.ClassesJobsTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.calsara.learning.activities.MicroLearningVideoPlayerActivity;
import com.calsara.learning.activities.VideoPlayerActivity;
import com.calsara.learning.fragments.SpeakerDescriptionFragment;
import com.calsara.learning.fragments.UserTestFragment;
import com.calsara.learning.fragments.VideoListFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Jobs F1 to F3: browse and filter videos, watch a video or a recorded class (attendance, follow-up test), programmes. */
public class VideosJobsTest extends AppTest {

    @Test
    public void f1ClassroomVideosFilteredBySubjectChapterAndConcept() throws Exception {
        Host.signIn("asha", "asha123");
        Host.tap("Classroom videos");
        // The tap must have brought up the video list fragment.
        assertNotNull(fragment(VideoListFragment.class));
        String list = Host.describe(Host.top());
        assertTrue(list.contains("The mirror formula | Physics"));
        assertTrue(list.contains("Refraction through a glass slab | Physics"));
        // Before filtering, these two videos are not listed.
        assertFalse(list.contains("Series circuits (10 B)"));
        assertFalse(list.contains("Ohm's law in five minutes"));

        Host.tap("Filters");
        // Host.later advances the main looper by one second in 16 ms frames, drawing the top
        // window at each frame, and then settles. Only after that are the filter rows tapped.
        Host.later(1000);
        // Subject, chapter and concept are chosen in that order before the filters are applied.
        Host.tap("Physics");
        Host.tap("Light: Reflection and Refraction");
        Host.tap("Spherical mirrors");
        Host.tap("Apply");
        list = Host.describe(Host.top());
        assertTrue(list.contains("The mirror formula | Physics"));
        // Only the video for the chosen concept remains; the other Physics video is gone.
        assertFalse(list.contains("Refraction through a glass slab | Physics"));
    }

    @Test
    public void f2WatchAVideo() throws Exception {
        Host.signIn("asha", "asha123");
        Host.tap("Classroom videos");
        // Tapping the row's video view starts the player, and settle opens it and returns it as
        // the top screen.
        Host.rowOf("The mirror formula | Physics").findViewById(R.id.video_url).performClick();
        Activity player = Host.settle();
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals("https://www.youtube.com/embed/mirrorFormula1?enablejsapi=1", page(player));
        String shown = Host.describe(player);
        assertTrue(shown.contains("The mirror formula | Physics | Light: Reflection and Refraction | "));
        assertTrue(shown.contains("Deriving 1/v + 1/u = 1/f with ray diagrams."));
        // The concepts block is checked only up to its first entry and separator.
        assertTrue(shown.contains("Concepts\nSpherical mirrors | "));
    }

    @Test
    public void f2WatchARecordedClassThenTakeItsTest() throws Exception {
        Host.signIn("asha", "asha123");
        // The recorded class is tapped on the screen shown right after sign-in.
        Host.rowOf("Recorded class: refraction").findViewById(R.id.video_url).performClick();
        Activity player = Host.settle();
        assertEquals("https://www.youtube.com/embed/refraction01?enablejsapi=1", page(player));
        // Opening the class marks attendance on the server.
        assertTrue(server("/assessment/events/201").contains("\"attended\":true"));
        // Only the hour and minute part of the countdown is checked.
        assertTrue(Host.describe(player).contains("Time left: 00 : 39 : "));

        Host.tap("Solve test");
        // Host keeps a finished activity until settle drops it. returnResult pops the player and
        // hands its result to the screen beneath.
        Host.returnResult();
        String attempt = server("/assessment/tests/5504/usertest");
        // "-1" from this path counts as no attempt, so an attempt must exist.
        assertFalse(attempt.equals("-1"));
        UserTestFragment test = fragment(UserTestFragment.class);
        // The fragment's testURL is built from the attempt id that the server holds.
        assertEquals("/learning/api/usertests/" + attempt, test.getArguments().getString("testURL"));
    }

    @Test
    public void aRecordedClassThatIsOverIsNotPlayed() throws Exception {
        Host.signIn("asha", "asha123");
        Host.rowOf("Recorded class: electric power").findViewById(R.id.video_url).performClick();
        Activity player = Host.settle();
        assertTrue(Host.describe(player).contains("This class is over."));
        // page returns null here because the web view loaded no URL at all.
        assertEquals(null, page(player));
        // For a class that is over, attendance is recorded as false.
        assertTrue(server("/assessment/events/202").contains("\"attended\":false"));
    }

    @Test
    public void f3AProgrammeFromAskPal() throws Exception {
        Activity home = DashboardChapterJobsTest.chapter("tara", "Chemistry", "Chemical Reactions and Equations");
        Host.tap(home, "Ask PAL");
        View row = Host.rowOf("Reactions around us");
        assertTrue(Host.texts(row).containsAll(Arrays.asList("Farhan Ali", "Types of Chemical Reactions")));

        Host.tap(row, "I am interested");
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the dialog reports success and the server holds a subscriber row for
        // programme 703 and user 6.
        assertEquals("Your interest has been noted.", Host.dialogMessage());
        assertTrue(Host.stored("subscribers").contains("\"masterClassId\":\"703\",\"userId\":6"));
        // The row is looked up again, and its interest button must now be disabled.
        assertFalse(Host.rowOf("Reactions around us").findViewById(R.id.btnIamInterest).isEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.rowOf("Reactions around us").findViewById(R.id.notesAttachment).performClick();
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        DownloadManager.Request download = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        // The first DownloadManager request must point at the notes file under the app URL.
        assertEquals(Config.getProperty("learning.app.url") + "/static/notes/reactions-around-us.pdf", shadowOf(download).getUri().toString());
        // The server must serve that path as a file that starts with "%PDF".
        assertEquals("%PDF", Host.call("GET", "/static/notes/reactions-around-us.pdf", token(), null).substring(0, 4));

        Host.tap(Host.rowOf("Reactions around us"), "Farhan Ali");
        View speaker = Host.fragment(Host.top(), SpeakerDescriptionFragment.class).getView();
        assertTrue(Host.texts(speaker).containsAll(Arrays.asList("Mr. Farhan Ali", "A chemist who shows reactions with kitchen materials.")));
        // The speaker page plays its own introduction video.
        assertEquals("https://www.youtube.com/embed/farhanIntro2?enablejsapi=1", Host.page(speaker.findViewById(R.id.videoView)));

        Host.top().onBackPressed();
        Host.settle();
        Activity player = openPlayer();
        assertEquals("https://www.youtube.com/embed/reactionsMl703?enablejsapi=1", page(player));
        assertTrue(Host.describe(player).contains("Reactions around us\n  Concepts: Types of Chemical Reactions\n"));
        // The player shows the interest already given, with its button disabled.
        assertFalse(player.findViewById(R.id.btnIamInterest).isEnabled());
    }

    @Test
    public void interestInAProgrammeIsTakenOnce() throws Exception {
        Activity home = DashboardChapterJobsTest.chapter("tara", "Chemistry", "Chemical Reactions and Equations");
        Host.tap(home, "Ask PAL");
        Activity player = openPlayer();
        // Interest is registered on the server before the tap in the player.
        Host.call("POST", "/assessment/masterclasses/703/subscribers", token(), null);

        Host.tap(player, "I am interested");
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You have already shown interest in this programme", Host.dialogMessage());
        // Splitting on "masterClassId" gives one more piece than there are matches, so a single
        // stored row gives 2 pieces, and 2 minus 1 equals 1.
        assertEquals(1, Host.stored("subscribers").split("masterClassId").length - 1);
    }

    /** Opens the player from the programme's thumbnail in Ask PAL. */
    private static Activity openPlayer() {
        Host.rowOf("Reactions around us").findViewById(R.id.mlpVideoUrl).performClick();
        Activity player = Host.settle();
        // The assertion guarantees that callers get the programme player and not the classroom
        // player.
        assertTrue(player instanceof MicroLearningVideoPlayerActivity);
        return player;
    }

    private static String page(Activity player) {
        // Unlike Host.page, this returns null rather than "" when nothing was loaded, and it
        // ignores any HTML data the view was given.
        return shadowOf((WebView) player.findViewById(R.id.videoView)).getLastLoadedUrl();
    }
}
