/*
 * Covers the rewards screen and the feedback pop-up. For rewards, the tests read the points total
 * on the home screen, open the catalog, redeem through a confirm dialog and check the server's
 * totals and redemptions, including a redeem refused because another session spent the points
 * first. For feedback, the due time lives in SQLLiteFeedbackTimeDAO, keyed by user, module key and
 * chapter; tests seed or move that time to control when the pop-up appears, then read what the
 * server saved. Dialog buttons are pressed with SettingsJobsTest.clickDialog, which acts on the
 * latest dialog shown.
 */
package com.calsara.learning;

import static com.calsara.learning.SettingsJobsTest.clickDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.db.dao.SQLLiteFeedbackTimeDAO;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs I6 and I8: MyPal cash points, the product catalog and redeeming; the feedback pop-up. */
public class RewardsJobsTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000; it is a long, so the multiples used in the time checks
     * stay in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Application context, used for the DAO and for reading the saved token.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void i6SeeMyPalCashAndRedeemAProduct() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // The account starts with 90 points.
        assertEquals("90", points(home));
        home.findViewById(R.id.myPalCashLayout).performClick();
        Host.settle();
        List<String> texts = Host.texts(home.findViewById(R.id.main_content));
        // 90 earned is 30 from games plus 60 from tests.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Earned: 90", "Games", "30", "Tests", "60", "You need 60 more points")));
        // Nothing has been redeemed yet, so the redemptions section is hidden.
        assertFalse(home.findViewById(R.id.redemptionsLayout).isShown());
        assertFalse(product(home, "Science kit").findViewById(R.id.redeemBtn).isEnabled());

        product(home, "Notebook set").findViewById(R.id.redeemBtn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.texts(home.findViewById(R.id.main_content)).containsAll(Arrays.asList("Redeemed.", "Request id: RDM00001")));
        // The Notebook set costs 50: 90 - 50 = 40, shown locally and confirmed by the server's
        // total.
        assertEquals("40", points(home));
        assertTrue(Host.call("GET", "/gamification/rewards/total", LearningUtil.getToken(app), null).contains("\"points\":40.0"));

        home.findViewById(R.id.myPalCashLayout).performClick();
        Host.settle();
        assertTrue(Host.texts(home.findViewById(R.id.redemptionsLayout)).containsAll(Arrays.asList("Redeemed: 50", "Notebook set")));
        // back on the redemption's screen, its points are not taken off again
        home.onBackPressed();
        Host.settle();
        assertTrue(Host.texts(home.findViewById(R.id.main_content)).contains("Redeemed."));
        assertEquals("40", points(home));
    }

    @Test
    public void i6ARedeemIsRefusedWhenThePointsAreGone() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        home.findViewById(R.id.myPalCashLayout).performClick();
        Host.settle();
        // meanwhile asha redeems the geometry box on another device
        String token = Host.call("POST", "/learning/api/auth", null, "userName=asha&passWord=asha123").replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        Host.call("POST", "/gamification/rewards/redemptions", token, "{\"productCatalogId\": \"P2\"}");

        product(home, "Notebook set").findViewById(R.id.redeemBtn).performClick();
        // The first attempt is cancelled, then the redeem is tried again and confirmed.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        product(home, "Notebook set").findViewById(R.id.redeemBtn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(Host.texts(home.findViewById(R.id.main_content)).contains("You need 40 more points for Notebook set"));
        // The refused redeem takes nothing off the total the app shows.
        assertEquals("90", points(home));
        String redeemed = Host.call("GET", "/gamification/rewards/redemptions", token, null);
        assertTrue(redeemed, redeemed.contains("Geometry box") && !redeemed.contains("Notebook set"));
    }

    @Test
    public void i8RateAFeatureInTheFeedbackPopUp() throws Exception {
        // the home screen's Ask PAL rating is due
        feedbackTimes().saveFeedbackTime("asha", "askpal-1", "-1", System.currentTimeMillis() - DAY);
        Host.signIn("asha", "asha123");
        Dialog popUp = feedbackPopUp();
        assertTrue(Host.texts(popUp.getWindow().getDecorView()).contains("How useful is Ask PAL?"));

        ((RecyclerView) popUp.findViewById(R.id.ratingsRV)).getChildAt(0).performClick();
        Host.settle();
        assertTrue(Host.texts(popUp.getWindow().getDecorView()).containsAll(Arrays.asList("Poor", "The concepts were not useful.", "What went wrong?", "Too hard")));
        ((RecyclerView) popUp.findViewById(R.id.reasonsRV)).getChildAt(0).performClick();
        popUp.findViewById(R.id.ratingSubmit).performClick();
        Host.settle();

        assertFalse(popUp.isShowing());
        String saved = Host.call("GET", "/feedback/ratings/askpal", LearningUtil.getToken(app), null);
        assertTrue(saved, saved.contains("\"rating\":\"1\"") && saved.contains("\"reasons\":[1]") && saved.contains("\"chapterId\":-1"));
        long next = feedbackTimes().getFeedbackTime("asha", "askpal-1", "-1") - System.currentTimeMillis();
        // The next due time must lie between 3 days less a minute and 5 days ahead; a time 4 days
        // out, 345,600,000 ms, would pass.
        assertTrue(next > 3 * DAY - 60000 && next <= 5 * DAY);
    }

    @Test
    public void i8ThePopUpWaitsItsTurnAndClosingItSendsNoRating() throws Exception {
        Host.signIn("asha", "asha123");
        // With nothing stored, the first sign-in shows no pop-up and only schedules one more than
        // two days ahead.
        assertEquals(null, feedbackPopUp());
        assertTrue(feedbackTimes().getFeedbackTime("asha", "askpal-1", "-1") > System.currentTimeMillis() + 2 * DAY);

        // days later, the app starts again
        feedbackTimes().updateFeedbackTime("asha", "askpal-1", "-1", System.currentTimeMillis() - 1000);
        Host.newProcess();
        Host.launch();
        feedbackPopUp().findViewById(R.id.feedbackClose).performClick();
        Host.settle();

        String saved = Host.call("GET", "/feedback/ratings/askpal", LearningUtil.getToken(app), null);
        // Closing stores a record for the module but with no rating field.
        assertTrue(saved, saved.contains("\"module\":\"askpal\"") && !saved.contains("\"rating\""));
    }

    /** The home screen asks for feedback 2 s after it opens; the pop-up showing then, or null. */
    private static Dialog feedbackPopUp() {
        // Running the main looper two seconds forward fires the delayed request, and settle lets
        // what follows finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();
        // Scans every dialog shown in the test and keeps one still showing that holds the ratings
        // list, since other dialogs may have opened first.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ratingsRV) != null) {
                return dialog;
            }
        }
        return null;
    }

    private SQLLiteFeedbackTimeDAO feedbackTimes() {
        return new SQLLiteFeedbackTimeDAO(app);
    }

    private static String points(Activity home) {
        return ((TextView) home.findViewById(R.id.myPalCashLayout).findViewById(R.id.myPalCashPoints)).getText().toString();
    }

    /** The catalog's card of this product. */
    private static View product(Activity home, String name) {
        ViewGroup details = home.findViewById(R.id.rewardDetailsLayout);
        // The catalog list is the last child of the details layout.
        RecyclerView catalog = (RecyclerView) details.getChildAt(details.getChildCount() - 1);
        // A RecyclerView's children are only its laid-out rows, so a product not yet bound to a
        // row is not found here.
        for (int i = 0; i < catalog.getChildCount(); i++) {
            if (Host.texts(catalog.getChildAt(i)).contains(name)) {
                return catalog.getChildAt(i);
            }
        }
        throw new AssertionError("No product " + name);
    }
}
