package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.activities.RegistrationTestActivity;
import com.calsara.learning.fragments.UserTestFragment;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs A3-A5: sign in, the user's data stored for the other screens, and the placement test a new user takes. */
public class LoginJobsTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String pref(String key) {
        return LearningUtil.getPreference(app, "com.learning.calsara.UserPrefrences", key);
    }

    @Test
    public void signingInOpensHomeWithTheUsersDataStored() throws Exception {
        Activity home = Host.signIn("asha", "asha123");

        assertTrue(home instanceof HomePageActivity);
        assertTrue(Host.call("GET", "/learning/api/userdetails", pref("token"), null).contains("\"name\":\"asha\""));
        assertEquals(3, LearningUtil.getUser(app).getUserDetails().getDivisionId());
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
        assertEquals("Invalid user name or password", ((TextView) login.findViewById(R.id.loginErrId)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.renewAccount).getVisibility());
        assertNull(pref("token"));

        ((EditText) login.findViewById(R.id.password)).setText("");
        login.findViewById(R.id.email_sign_in_button).performClick();
        assertTrue(Host.settle() instanceof LoginActivity);
        assertEquals("This field is required", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.loginErrId)).getText().toString());
    }

    @Test
    public void anExpiredAccountIsShownHowToRenew() {
        Activity login = Host.signIn("meera", "meera123");

        assertEquals("Your account has expired. Please renew it to continue.",
                ((TextView) login.findViewById(R.id.loginErrId)).getText().toString());
        login.findViewById(R.id.renewAccount).performClick();
        Host.settle();
        assertTrue(Host.dialogTexts().contains(
                "To renew your account, ask your teacher or write to support@learning.example with your registered mobile number."));
    }

    @Test
    public void aNewUserIsAskedToTakeThePlacementTestAfterSigningIn() throws Exception {
        String reg = "{\"name\":\"Tara Sen\",\"mobileNo\":\"9123456780\",\"email\":\"tara@example.com\",\"classId\":9,"
                + "\"password\":\"tara123\",\"cPassword\":\"tara123\"}";
        Host.callJson("POST", "/learning/api/signup", reg);
        Host.callJson("POST", "/learning/api/verify_otp",
                "{\"mobileNo\":\"9123456780\",\"otp\":\"" + Host.server.lastOtp("9123456780") + "\"}");

        Activity shown = Host.signIn("9123456780", "tara123");

        assertTrue(shown instanceof RegistrationTestActivity);
        UserTestFragment test = (UserTestFragment) ((RegistrationTestActivity) shown).getSupportFragmentManager()
                .findFragmentById(R.id.reg_test_container_id);
        assertTrue(test.isRegistrationTest());
        assertTrue(test.getArguments().getString("testURL").startsWith("/learning/api/usertests/"));
        assertTrue(pref("token") != null);
    }
}
