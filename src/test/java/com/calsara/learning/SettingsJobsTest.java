/*
 * Drives the preferences screen and its sub-screens: the device id and push registration icon,
 * profile editing with a date picker, password changes and their checks, organisation code
 * changes, the profile photo and the help text. Each test clicks views by id, calls Host.settle so
 * the app's queued work completes, and then checks both the screen and the server through
 * Host.call with the saved token. dialogTexts and clickDialog are package-visible and shared with
 * RewardsJobsTest; both work on ShadowDialog's latest dialog, so they read or press whichever
 * dialog opened last.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs I1-I5 and I7: preferences, profile, password, organisation code, profile photo and help. */
public class SettingsJobsTest extends AppTest {
    /**
     * Application context, used for the device id, the saved token, preferences, resources and
     * file paths.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void i1PreferencesShowTheDeviceAndItsPushRegistration() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        Activity shown = Host.openFromDrawer(home, "Preferences");

        String uid = LearningUtil.getDeviceUID(app);
        assertTrue(Host.texts(shown.findViewById(R.id.main_content)).contains(uid));
        // The double tick icon means the server holds a push token for this device.
        assertEquals(R.drawable.double_tick_100, icon(shown, R.id.notification_enabled_icon));
        // This user sees no organisation code section.
        assertFalse(shown.findViewById(R.id.st_myPALCodeLayout).isShown());

        // the server has lost the device's push token: the cross shows
        Host.call("PUT", "/assessment/devices/register?deviceUID=" + uid, null, "{\"firebaseToken\": null}");
        // Leaving for the Dashboard and coming back reloads the preferences, so the icon reflects
        // the server's new state.
        shown = Host.openFromDrawer(Host.openFromDrawer(shown, "Dashboard"), "Preferences");
        assertEquals(R.drawable.cancel_100, icon(shown, R.id.notification_enabled_icon));
    }

    @Test
    public void i2EditMyProfile() throws Exception {
        Activity home = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Preferences");
        home.findViewById(R.id.st_editProfileBtn).performClick();
        Host.settle();
        List<String> texts = Host.texts(home.findViewById(R.id.main_content));
        // The form opens filled with the saved profile.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Asha Rao", "9000000001", "Class 10", "10 A", "Riverside Public School")));

        ((EditText) home.findViewById(R.id.pr_displayName)).setText("Asha R");
        home.findViewById(R.id.pr_genderMale).performClick();
        home.findViewById(R.id.pr_dateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the date saved is 20 May 2010, which the
        // server stores as "05202010".
        picker.updateDate(2010, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        home.findViewById(R.id.pr_updateProfileBtn).performClick();
        Host.settle();

        // The new name also shows in the drawer header.
        assertEquals("Asha R", ((TextView) home.findViewById(R.id.nav_header_user_name)).getText().toString());
        assertTrue(dialogTexts().contains("User Details Updated Successfully"));
        String saved = Host.call("GET", "/learning/api/userdetails", LearningUtil.getToken(app), null);
        assertTrue(saved, saved.contains("\"displayName\":\"Asha R\"") && saved.contains("\"gender\":\"M\"")
                && saved.contains("\"dateOfBirth\":\"05202010"));
        // Dismissing the success dialog returns to the preferences screen, shown by the device id
        // being visible again.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.findViewById(R.id.st_device_id).isShown());
    }

    @Test
    public void i2AProfileWithOnlyTheNameCaseChangedIsNotSent() throws Exception {
        Activity home = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Preferences");
        home.findViewById(R.id.st_editProfileBtn).performClick();
        Host.settle();
        ((EditText) home.findViewById(R.id.pr_displayName)).setText("ASHA");
        home.findViewById(R.id.pr_updateProfileBtn).performClick();
        Host.settle();

        assertTrue(home.findViewById(R.id.st_device_id).isShown());
        assertTrue(Host.call("GET", "/learning/api/userdetails", LearningUtil.getToken(app), null).contains("\"displayName\":\"Asha\""));
    }

    @Test
    public void i3ChangeMyPassword() throws Exception {
        Activity home = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Preferences");
        home.findViewById(R.id.st_changePasswordLayout).performClick();
        Host.settle();
        ((EditText) home.findViewById(R.id.cp_oldPassword)).setText("asha123");
        ((EditText) home.findViewById(R.id.cp_newPassword)).setText("river42");
        home.findViewById(R.id.cp_changePasswordBtn).performClick();
        Host.settle();

        assertTrue(dialogTexts().contains("Password updated."));
        // Afterwards only the new password signs in.
        assertTrue(Host.call("POST", "/learning/api/auth", null, "userName=asha&passWord=river42").contains("token"));
        assertFalse(Host.call("POST", "/learning/api/auth", null, "userName=asha&passWord=asha123").contains("token"));
    }

    @Test
    public void i3PasswordMistakesAreCaught() throws Exception {
        Activity home = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Preferences");
        home.findViewById(R.id.st_changePasswordLayout).performClick();
        Host.settle();
        EditText oldPassword = home.findViewById(R.id.cp_oldPassword), newPassword = home.findViewById(R.id.cp_newPassword);

        // Submitting an empty form marks the old-password field as required before any server
        // call, so no settle is needed.
        home.findViewById(R.id.cp_changePasswordBtn).performClick();
        assertEquals("This field is required", String.valueOf(oldPassword.getError()));
        oldPassword.setText("asha123");
        // "abc" is below the minimum length, and the error text comes from the
        // err_min_password_length resource.
        newPassword.setText("abc");
        home.findViewById(R.id.cp_changePasswordBtn).performClick();
        assertEquals(app.getString(R.string.err_min_password_length), String.valueOf(newPassword.getError()));

        // A well-formed change with the wrong old password reaches the server, is refused there,
        // and the password stays as it was.
        oldPassword.setText("wrong1");
        newPassword.setText("river42");
        home.findViewById(R.id.cp_changePasswordBtn).performClick();
        Host.settle();
        assertTrue(dialogTexts().contains("The old password is not correct"));
        assertTrue(Host.call("POST", "/learning/api/auth", null, "userName=asha&passWord=asha123").contains("token"));
    }

    @Test
    public void i4JoinAnOpenOrganisationWithItsCode() throws Exception {
        Activity home = Host.openFromDrawer(Host.signIn("ravi", "ravi123"), "Preferences");
        // This user's current organisation code.
        assertEquals("SELF2024", ((TextView) home.findViewById(R.id.st_myPALCode)).getText().toString());

        // OPEN2024 takes effect at once; accepting the dialog signs the user out to the login
        // screen.
        submitOrgCode(home, "OPEN2024");
        assertTrue(dialogTexts().contains("Organisation code changed."));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Host.settle() instanceof LoginActivity);

        home = Host.openFromDrawer(Host.signIn("ravi", "ravi123"), "Preferences");
        // After signing in again, the stored user details carry the new organisation id 3 and the
        // code section is hidden.
        assertTrue(LearningUtil.getPreference(app, "com.learning.calsara.UserPrefrences", "user_details").contains("\"orgId\":3"));
        assertFalse(home.findViewById(R.id.st_myPALCodeLayout).isShown());
    }

    @Test
    public void i4OtherCodesWaitForApprovalOrAreRefused() throws Exception {
        Activity home = Host.openFromDrawer(Host.signIn("ravi", "ravi123"), "Preferences");

        // An empty code and the current code are refused on the device with a toast; unknown and
        // approval-needing codes get a dialog from the server.
        submitOrgCode(home, "");
        assertEquals("Enter the organisation code", ShadowToast.getTextOfLatestToast());
        submitOrgCode(home, "SELF2024");
        assertEquals("This is already your organisation code", ShadowToast.getTextOfLatestToast());
        submitOrgCode(home, "NOPE99");
        assertTrue(dialogTexts().contains("No organisation has this code"));
        submitOrgCode(home, "RPS2024");
        assertTrue(dialogTexts().contains("Your request to join has been sent for approval."));

        // The pending request leaves the organisation id at 2.
        assertTrue(Host.call("GET", "/learning/api/userdetails", LearningUtil.getToken(app), null).contains("\"orgId\":2"));
    }

    @Test
    public void i5SetAndRemoveMyProfilePhoto() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        File photo = image("me.png");

        home.findViewById(R.id.profilePicId).performClick();
        // With no photo set, the choice dialog offers no remove option.
        assertFalse(dialogTexts().contains("Remove photo"));
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryId).performClick();
        // Host.pick hands the file back as the gallery's result.
        Host.pick(home, photo);

        // A rounded bitmap drawable means the picked photo is now shown, and the server reply is
        // checked as the stored picture.
        assertTrue(((ImageView) home.findViewById(R.id.profilePicId)).getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(Host.call("GET", "/learning/api/usercontent/profilePic", LearningUtil.getToken(app), null).startsWith("\uFFFDPNG"));

        home.findViewById(R.id.profilePicId).performClick();
        assertTrue(dialogTexts().contains("Remove photo"));
        ShadowDialog.getLatestDialog().findViewById(R.id.removeMediaId).performClick();
        Host.settle();
        // Removing the photo brings back the default avatar and the server's copy becomes empty.
        assertEquals(R.drawable.n_avatar, icon(home, R.id.profilePicId));
        assertEquals("", Host.call("GET", "/learning/api/usercontent/profilePic", LearningUtil.getToken(app), null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host's default graphics decode any bytes as a picture
    public void i5AFileThatIsNoPictureIsRefused() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        // A text file placed where pictures are picked from.
        File notes = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());

        home.findViewById(R.id.profilePicId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryId).performClick();
        Host.pick(home, notes);

        // The file is refused with a message, the photo stays unset and the server stores nothing.
        assertTrue(dialogTexts().contains("Please pick a JPEG or PNG picture"));
        assertFalse(((ImageView) home.findViewById(R.id.profilePicId)).getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("", Host.call("GET", "/learning/api/usercontent/profilePic", LearningUtil.getToken(app), null));
    }

    @Test
    public void i7GetHelp() {
        Activity shown = Host.openFromDrawer(Host.signIn("asha", "asha123"), "Help");

        // The help screen shows the whole help_text string resource.
        assertTrue(Host.texts(shown.findViewById(R.id.main_content)).contains(app.getString(R.string.help_text)));
    }

    /**
     * Opens the change-organisation dialog, types the code, submits it and settles; it relies on
     * the latest dialog being the one just opened by the click.
     */
    private static void submitOrgCode(Activity home, String code) {
        home.findViewById(R.id.st_changeOrg).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.myPALCodeET)).setText(code);
        dialog.findViewById(R.id.myPALChangeBtn).performClick();
        Host.settle();
    }

    /**
     * Writes a 64 by 64 RGB PNG with a filled oval into the app's external pictures folder, giving
     * Host.pick a real picture file.
     */
    private File image(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().fillOval(8, 8, 48, 48);
        ImageIO.write(picture, "png", file);
        return file;
    }

    /**
     * Returns the resource id the view's drawable was made from, through its Robolectric shadow,
     * for comparing with R.drawable ids.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * All texts in the latest dialog's window, whatever kind of dialog it is.
     */
    static List<String> dialogTexts() {
        return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Casts the latest dialog to AlertDialog, so it fails if some other kind opened last; it
     * settles after the click so the button's effects are in place.
     */
    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.settle();
    }
}
