/*
 * Robolectric tests that drive the assignments screen through Host. Each test signs in, opens
 * Assignments from the drawer, writes a PDF with onDevice, submits it through FilePickerActivity,
 * and then checks the dialog text and event 301 as read back by ClassesJobsTest.server. The first
 * test follows a successful upload through the details screen to its deletion. The second shows
 * that an oversized file only produces an error and leaves no userAssignment on the server.
 * onDevice has to run before Submit is tapped so that the file exists when the picker opens.
 */
package com.calsara.learning;

import static com.calsara.learning.ClassesJobsTest.fragment;
import static com.calsara.learning.ClassesJobsTest.pick;
import static com.calsara.learning.ClassesJobsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.calsara.learning.fragments.AssignmentDetailFragment;
import com.calsara.learning.host.Host;
import com.jaiselrahman.filepicker.activity.FilePickerActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Job G6: the assignments list, a PDF answer uploaded through the file picker, its details, deleting it. */
public class AssignmentsJobTest extends AppTest {

    @Test
    public void g6UploadAPdfAnswerSeeTheDetailsThenDeleteIt() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Assignments");
        // withText returns null when a row has no such button, so only the unanswered worksheet
        // starts out offering Submit.
        assertTrue(Host.withText(Host.rowOf("Ray diagrams worksheet"), "Submit") != null);
        assertTrue(Host.withText(Host.rowOf("Real numbers problem set"), "Submit") == null);

        // The file is written before Submit is tapped so that the picker finds it when it opens;
        // 2048 bytes is well under the size limit checked in the second test.
        onDevice(home, "ray-diagrams-answer.pdf", 2048);
        Host.tap(Host.rowOf("Ray diagrams worksheet"), "Submit");
        assertTrue(Host.top() instanceof FilePickerActivity);
        Host.tap("ray-diagrams-answer.pdf");
        Host.returnResult();
        // idleFor moves the main looper's clock on by 500 ms so that delayed tasks posted after
        // the picker result run; settle then finishes any remaining work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
        assertEquals("Assignment uploaded.", Host.dialogMessage());
        // The server's copy of event 301 records the picked file under its original name.
        assertTrue(server("/assessment/events/301").contains("\"orgFileName\":\"ray-diagrams-answer.pdf\""));
        // Once the answer is uploaded, the worksheet row no longer offers Submit.
        assertTrue(Host.withText(Host.rowOf("Ray diagrams worksheet"), "Submit") == null);

        // testPopupId is the row's menu anchor; clicking it opens the pop-up menu that pick then
        // searches.
        Host.rowOf("Ray diagrams worksheet").findViewById(R.id.testPopupId).performClick();
        pick("Class details");
        assertNotNull(fragment(AssignmentDetailFragment.class));
        assertTrue(Host.describe(Host.top()).contains("Draw the image formed by a concave mirror for five object positions."));

        // The list is reopened from the drawer because the details screen replaced it.
        Host.openFromDrawer(Host.top(), "Assignments");
        Host.rowOf("Ray diagrams worksheet").findViewById(R.id.testPopupId).performClick();
        pick("Delete assignment");
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Assignment deleted.", Host.dialogMessage());
        // Deleting removes the uploaded answer from the event, and the next line shows that Submit
        // comes back.
        assertFalse(server("/assessment/events/301").contains("userAssignment"));
        assertTrue(Host.withText(Host.rowOf("Ray diagrams worksheet"), "Submit") != null);
    }

    @Test
    public void aFileOverTheOrganisationsSizeLimitIsNotSent() throws Exception {
        Activity home = Host.signIn("asha", "asha123");
        Host.openFromDrawer(Host.top(), "Assignments");
        // 6 * 1024 * 1024 = 6,291,456 bytes, which is over the 5 MB total named in the expected
        // message.
        onDevice(home, "scanned-answer.pdf", 6 * 1024 * 1024);
        Host.tap(Host.rowOf("Ray diagrams worksheet"), "Submit");
        Host.tap("scanned-answer.pdf");
        Host.returnResult();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.settle();
        assertEquals("Files must be smaller than 5 MB in total.", Host.dialogMessage());
        // Nothing was stored for the event, so the oversized file never reached the server.
        assertFalse(server("/assessment/events/301").contains("userAssignment"));
    }

    /** A PDF of this size among the device's files (the picker lists the app's files folder). */
    private static void onDevice(Activity activity, String name, int size) throws Exception {
        // Only the first 9 bytes are set, to the PDF header; the rest stay zero. A size below 9
        // would make arraycopy throw.
        byte[] pdf = new byte[size];
        System.arraycopy("%PDF-1.4\n".getBytes(), 0, pdf, 0, 9);
        // FileOutputStream replaces any file of the same name, and try-with-resources closes the
        // stream before the picker reads it.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), name))) {
            out.write(pdf);
        }
    }
}
