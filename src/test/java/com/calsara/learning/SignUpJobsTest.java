/*
 * Drives the sign-up, teacher-code, forgot-password and maintenance screens through the launched
 * app, then checks what each screen shows and what the server holds afterwards. The helpers chain
 * together: type writes into a field and returns the same activity, click presses a view and
 * returns the activity Host.settle() gives back, and shown reads the fragment in the R.id.login
 * container. Each step therefore works on whichever screen is current after the last click. OTPs
 * are read from Host.server.lastOtp, and new accounts are confirmed by signing in over the API and
 * reading userdetails.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.activities.ServiceUnavailableActivity;
import com.calsara.learning.fragments.ForgotPasswordFragment;
import com.calsara.learning.fragments.LoginFragment;
import com.calsara.learning.fragments.OtpFragment;
import com.calsara.learning.fragments.RegisterUserFragment;
import com.calsara.learning.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A6-A8 and A17: sign up with an OTP, with a teacher code, recover a password, and the server down for maintenance. */
public class SignUpJobsTest extends AppTest {

    /**
     * Returns the activity it was given, so a type call can feed straight into click, as enterOtp
     * does.
     */
    private static Activity type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        return a;
    }

    /**
     * Returns the activity reported by Host.settle() rather than a, since a click may move to
     * another activity; callers must replace their reference with the result.
     */
    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        return Host.settle();
    }

    /**
     * Null when the container is empty, and instanceof on null is false, so the checks on shown
     * fail unless the expected step of the flow is actually on screen.
     */
    private static Object shown(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.login);
    }

    /** Fills the sign-up form, picks class 10 and asks for the OTP. */
    private static Activity fillSignUp(Activity a, String mobile, String password, String confirm) {
        type(a, R.id.signup_userName, "Tara Sen");
        type(a, R.id.signup_mobile_no, mobile);
        // a domain of three labels is a valid address too
        type(a, R.id.signup_userEmailId, "tara@school.co.in");
        type(a, R.id.signup_password, password);
        type(a, R.id.signup_confirmNewPassword, confirm);
        // Picks class 10 by looking up a view whose id is the literal 10, so it only works while
        // the class choices use their class number as id; without such a view the call throws
        // NullPointerException.
        a.findViewById(10).performClick();
        // Ends on the OTP request, so the returned screen is the OTP step when the form passes and
        // the form itself when it is refused.
        return click(a, R.id.generateOTP);
    }

    private static Activity enterOtp(Activity a, String otp) {
        // Types the code and submits in one chain, returning the screen the submit leaves showing.
        return click(type(a, R.id.et_otp, otp), R.id.signup_submit);
    }

    private static String signInAndGetDetails(String login, String password) throws Exception {
        // Keeps only the regex's first capture group, the value of "token"; if the reply has no
        // such field, replaceAll finds no match and the whole reply is passed on as the token.
        String token = Host.call("POST", "/learning/api/auth", null, "userName=" + login + "&passWord=" + password)
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        // Returns the raw JSON text, so callers match substrings such as "classId":10.
        return Host.call("GET", "/learning/api/userdetails", token, null);
    }

    @Test
    public void signingUpWithTheTextedOtpMakesAnAccount() throws Exception {
        // Starts from the launched login screen and opens sign-up, where the class list must
        // already offer Class 10 before it can be picked.
        Activity a = click(Host.launch(), R.id.signup);
        assertTrue(Host.texts(a.findViewById(R.id.llRadioGroup)).contains(" Class 10"));

        a = fillSignUp(a, "9123456780", "tara123", "tara123");
        assertTrue(shown(a) instanceof OtpFragment);
        assertTrue(Host.texts(a.getWindow().getDecorView()).contains("OTP sent to 9123456780"));

        // A two-digit code is refused with a toast, not with the server's dialog.
        a = enterOtp(a, "12");
        assertEquals("Enter the correct OTP", ShadowToast.getTextOfLatestToast());
        // Builds a code sure to differ from the texted one: if the server sent "0000" this types
        // "1111", otherwise "0000". A well-formed wrong code gets a dialog and leaves the OTP
        // screen up.
        a = enterOtp(a, Host.server.lastOtp("9123456780").equals("0000") ? "1111" : "0000");
        assertTrue(Host.dialogTexts().contains("The OTP is not correct"));
        assertTrue(shown(a) instanceof OtpFragment);

        // The real code ends on the login fragment, and signing in shows that class 10 was stored
        // with the account.
        a = enterOtp(a, Host.server.lastOtp("9123456780"));
        assertTrue(shown(a) instanceof LoginFragment);
        assertTrue(Host.dialogTexts().contains("Registered. Log in with mobile 9123456780 and password tara123."));
        assertTrue(signInAndGetDetails("9123456780", "tara123").contains("\"classId\":10"));
    }

    @Test
    public void theSignUpFormChecksItsFieldsBeforeSending() {
        // Confirm differs by one character, so the form stops itself: an error on the confirm
        // field, the form still showing, and lastOtp null because no OTP was sent.
        Activity a = fillSignUp(click(Host.launch(), R.id.signup), "9123456780", "tara123", "tara124");

        assertTrue(shown(a) instanceof RegisterUserFragment);
        assertEquals("Passwords do not match", ((EditText) a.findViewById(R.id.signup_confirmNewPassword)).getError().toString());
        assertEquals(null, Host.server.lastOtp("9123456780"));

        // 9000000001 is the mobile of the existing account asha (the reset test reads asha's OTP
        // under it), so this request is refused with a dialog and the form stays.
        a = fillSignUp(a, "9000000001", "tara123", "tara123");
        assertTrue(Host.dialogTexts().contains("This mobile number is already registered"));
        assertTrue(shown(a) instanceof RegisterUserFragment);
    }

    @Test
    public void aTeacherCodeJoinsTheSchool() throws Exception {
        // ShadowDialog.getLatestDialog reads the teacher-code dialog, so it must be the most
        // recent dialog opened at this point.
        Activity a = click(Host.launch(), R.id.haveTeacherCode);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.myPALCodeET)).setText("rps2024");
        codeDialog.findViewById(R.id.myPALChangeBtn).performClick();
        // Settles separately because the button pressed belongs to the dialog, not the activity
        // that click would look in.
        a = Host.settle();

        assertTrue(shown(a) instanceof RegisterUserFragment);
        // The accepted code is echoed in brackets with a space on each side, and the orgId of 1 on
        // the finished account ties the code to that organisation.
        assertEquals(" (rps2024) ", ((TextView) a.findViewById(R.id.teacherCode)).getText().toString());
        a = enterOtp(fillSignUp(a, "9123456780", "tara123", "tara123"), Host.server.lastOtp("9123456780"));
        assertTrue(shown(a) instanceof LoginFragment);
        assertTrue(signInAndGetDetails("9123456780", "tara123").contains("\"orgId\":1"));
    }

    @Test
    public void aWrongOrEmptyTeacherCodeIsRefused() {
        Activity a = click(Host.launch(), R.id.haveTeacherCode);
        // Pressing the button with the code field left empty yields a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.myPALChangeBtn).performClick();
        assertEquals("Enter the organisation code", ShadowToast.getTextOfLatestToast());

        // Opens a fresh dialog so getLatestDialog below returns this one and not the first.
        a = click(a, R.id.haveTeacherCode);
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(R.id.myPALCodeET)).setText("NOSUCH");
        codeDialog.findViewById(R.id.myPALChangeBtn).performClick();
        a = Host.settle();
        assertTrue(Host.dialogTexts().contains("Incorrect code"));
        // A wrong code ends in a dialog with the login screen still showing, not the sign-up form.
        assertTrue(shown(a) instanceof LoginFragment);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedOtp() throws Exception {
        Activity a = click(Host.launch(), R.id.forgot_password);
        // The reset is asked for by user name "asha", yet its OTP is read under mobile 9000000001,
        // so the server sends it to the mobile on that account.
        a = click(type(a, R.id.fp_mobile, "asha"), R.id.fp_sendOtpBtn);
        // The reset fields appear only once an OTP is sent; anUnknownMobileGetsNoOtp checks they
        // stay GONE otherwise.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fp_resetLayout).getVisibility());

        type(a, R.id.fp_newPassword, "asha456");
        // Same trick as at sign-up: whichever of "0000" and "1111" differs from the texted OTP.
        a = click(type(a, R.id.fp_otp, Host.server.lastOtp("9000000001").equals("0000") ? "1111" : "0000"), R.id.fp_resetBtn);
        assertTrue(Host.dialogTexts().contains("The OTP is not correct"));
        // A wrong OTP must leave the OTP field empty for a new attempt.
        assertEquals("", ((EditText) a.findViewById(R.id.fp_otp)).getText().toString());

        a = click(type(a, R.id.fp_otp, Host.server.lastOtp("9000000001")), R.id.fp_resetBtn);
        assertTrue(Host.dialogTexts().contains("Password updated."));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        a = Host.settle();
        assertTrue(shown(a) instanceof LoginFragment);
        // Signing in with the new password and finding the name shows the server stored it.
        assertTrue(signInAndGetDetails("asha", "asha456").contains("\"name\":\"asha\""));
    }

    @Test
    public void anUnknownMobileGetsNoOtp() {
        Activity a = click(Host.launch(), R.id.forgot_password);
        // A well-formed number with no account gets a dialog, stays on this fragment and keeps the
        // reset fields hidden.
        a = click(type(a, R.id.fp_mobile, "9999999999"), R.id.fp_sendOtpBtn);

        assertTrue(shown(a) instanceof ForgotPasswordFragment);
        assertTrue(Host.dialogTexts().contains("No account has this mobile number"));
        assertEquals(View.GONE, a.findViewById(R.id.fp_resetLayout).getVisibility());
    }

    @Test
    public void duringMaintenanceTheServiceUnavailableScreenShows() {
        Activity login = Host.launch();
        // Maintenance is switched on only after launch, so the login screen loads and it is the
        // sign-up click that must lead to the unavailable screen, showing the server's message
        // word for word.
        Host.server.maintenance = "Down for maintenance until 6 pm.";

        Activity a = click(login, R.id.signup);

        assertTrue(a instanceof ServiceUnavailableActivity);
        assertTrue(Host.texts(a.getWindow().getDecorView()).contains("Down for maintenance until 6 pm."));
    }
}
