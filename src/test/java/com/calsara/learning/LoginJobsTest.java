/*
 * Robolectric tests of the login screen: a good sign-in, a wrong or empty password, an expired
 * account, and a newly registered account that must take a placement test before reaching home.
 * After signing in through Host, they check the screen shown and what was saved in the user
 * preferences file that the other screens read.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.activities.RegistrationTestActivity;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs A3-A5: sign in, the user's data stored for the other screens, and the placement test a new user takes. */
public class LoginJobsTest extends AppTest {
    /**
     * Application context used to read the saved preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the stored value for key, or null when nothing was saved, as after a failed sign-in.
     */
    private String pref(String key) {
        return LearningUtil.getPreference(app, "com.learning.calsara.UserPrefrences", key);
    }

    @Test
    public void signingInOpensHomeWithTheUsersDataStored() throws Exception {
        Activity home = Host.signIn("asha", "asha123");

        assertTrue(home instanceof HomePageActivity);
        // The saved token is still accepted by the server and belongs to the user who just signed
        // in.
        assertTrue(Host.call("GET", "/learning/api/userdetails", pref("token"), null).contains("\"name\":\"asha\""));
        // The user is read back and parsed from preferences, so the division id shows structured
        // data was stored, not only raw text.
        assertEquals(3, LearningUtil.getUser(app).getUserDetails().getDivisionId());
        // Each key holds the JSON of one server reply, so a substring check shows the matching
        // data was saved.
        assertTrue(pref("settings").contains("\"enable.mypal.classroom\":\"true\""));
        assertTrue(pref("org_divisions").contains("10 A"));
        assertTrue(pref("usr_subs").contains("Real Numbers"));
        assertTrue(pref("all_subs").contains("Class 9"));
        assertTrue(pref("ast_usr_subs").contains("Electricity"));
        assertTrue(pref("counsel_type").contains("Call me back"));
        assertTrue(pref("counsel_reply_count").contains("\"replyCount\":0"));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldKeepsTheLoginScreen() {
        Activity login = Host.signIn("asha", "wrong");

        assertTrue(login instanceof LoginActivity);
        // A rejected password shows the error text, hides the renew link and saves no token.
        assertEquals("Invalid user name or password", ((TextView) login.findViewById(R.id.loginErrId)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.renewAccount).getVisibility());
        assertNull(pref("token"));

        ((EditText) login.findViewById(R.id.password)).setText("");
        // With the password emptied, the click stays on the login screen: the field shows its own
        // error and the earlier server message is cleared.
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(Host.settle() instanceof LoginActivity);
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.loginErrId)).getText().toString());
    }

    @Test
    public void anExpiredAccountIsShownHowToRenew() {
        Activity login = Host.signIn("meera", "meera123");

        // An expired account gets its own message and the renew link, whose tap opens a dialog
        // with the renewal steps.
        assertEquals("Your account has expired. Please renew it to continue.",
                ((TextView) login.findViewById(R.id.loginErrId)).getText().toString());
        login.findViewById(R.id.renewAccount).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(
                "To renew your account, ask your teacher or write to support@learning.example with your registered mobile number."));
    }

    @Test
    public void aNewUserTakesThePlacementTestAfterSigningInThenGoesHome() throws Exception {
        // Registers a new account through the server, then verifies it with the one-time code the
        // test server last issued for that number.
        String reg = "{\"name\":\"Tara Sen\",\"mobileNo\":\"9123456780\",\"email\":\"tara@example.com\",\"classId\":9,"
                + "\"password\":\"tara123\",\"cPassword\":\"tara123\"}";
        Host.callJson("POST", "/learning/api/signup", reg);
        Host.callJson("POST", "/learning/api/verify_otp",
                "{\"mobileNo\":\"9123456780\",\"otp\":\"" + Host.server.lastOtp("9123456780") + "\"}");

        // Signing in with the mobile number opens the placement test instead of home.
        Activity test = Host.signIn("9123456780", "tara123");
        assertTrue(test instanceof RegistrationTestActivity);
        // The test's URL and the first token are kept for comparison after submitting.
        String url = TakeTestJobsTest.url(test), firstToken = pref("token");
        // Options 121 and 132 are chosen on the two questions; the result checked below is 1.0 out
        // of 2.
        Host.choose(TakeTestJobsTest.question(test), 121);
        TakeTestJobsTest.tap(test, R.id.btnNext);
        Host.choose(TakeTestJobsTest.question(test), 132);
        TakeTestJobsTest.tap(test, R.id.btnSubmit);
        AlertDialog college = ShadowAlertDialog.getLatestAlertDialog(); // a self learner gives the college first
        ((EditText) college.findViewById(R.id.collegeName)).setText("City College");
        ((EditText) college.findViewById(R.id.collegePlace)).setText("Pune");
        // The college details are sent, then a positive answer to the following dialog leads to
        // home.
        college.findViewById(R.id.submitCollegeDetail).performClick();
        Host.settle();
        Activity home = Host.answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(home instanceof HomePageActivity);
        // The token is replaced after the placement test, so home runs with a new one.
        assertNotEquals(firstToken, pref("token"));
        assertEquals("Tara Sen", ((TextView) home.findViewById(R.id.nav_header_user_name)).getText().toString());
        assertTrue(Host.call("GET", url + "/result", pref("token"), null).contains("\"score\":1.0,\"outOf\":2"));
        Host.openFromDrawer(home, "Log out");
        // Signing in again goes straight to home, without the placement test.
        assertTrue(Host.signIn("9123456780", "tara123") instanceof HomePageActivity);
    }
}
