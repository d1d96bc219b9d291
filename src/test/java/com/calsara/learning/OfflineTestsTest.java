/*
 * Robolectric tests of offline tests moved by push messages and by the background worker. push
 * builds a data message from key and value pairs, hands it to a newly created messaging service,
 * then settles queued work. The tests then inspect the local SQLite DAOs, files under the app's
 * files directory, posted notifications and the status the server recorded for this device. Export
 * tests first make the device a linked school device and store answers taken offline.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.db.dao.SQLLiteTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.host.Host;
import com.calsara.learning.model.DeviceSetupModel;
import com.calsara.learning.model.OptionModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.service.MyPalFirebaseMessagingService;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;
import com.calsara.learning.model.UserTestResultModel;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job J5 (offline tests imported and exported on push) and J3's import/export worker. */
public class OfflineTestsTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate key then value, so push("act", "imptest") gives {act=imptest}; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private static void push(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        // A new service instance for each message, built through Robolectric so its create step
        // runs first.
        Robolectric.buildService(MyPalFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The work the message starts runs as queued work, so it must settle before anything is
        // asserted.
        Host.settleWork();
    }

    private String deviceStatus(String path) throws Exception {
        String rec = Host.call("GET", path, null, null);
        // A regex keeps the number stored under this device's UID, so a reply containing
        // ,"<uid>":202, gives "202"; without the UID the whole reply comes back and the equality
        // check fails.
        return rec.replaceAll(".*\"" + LearningUtil.getDeviceUID(app) + "\":(\\d+).*", "$1");
    }

    @Before
    public void runWork() throws Exception {
        // Runs before every test so that work queued by a push or a sign-in can be settled.
        Host.withWork();
    }

    @Test
    public void anImportPushStoresTheTestAndItsImagesAndTellsTheStudent() throws Exception {
        Host.signIn("asha", "asha123");
        // Lets the sign-in's queued work finish before the server data is changed.
        Host.settleWork();

        // the server has lost the picture of the second option: the test keeps its address
        Host.storedRow("questions", 80011).getAsJsonArray("options").get(1).getAsJsonObject()
                .addProperty("imgUrl", "/static/images/questions/lost.png");
        push("act", "imptest", "importId", "61", "testId", "7001");

        TestModel test = new SQLLiteTestDAO(app).getTest(7001);
        assertEquals("Electricity: unit test", test.getName());
        String image = test.getDetails().get(0).getQuestion().getImageUrl();
        assertEquals("file://" + new File(app.getFilesDir(), "mypal/Question_Images/80011/q_image.jpg"), image);
        assertTrue(new File(image.substring(7)).isFile());
        // Option images are saved under options/, named by option id.
        assertTrue(new File(app.getFilesDir(), "mypal/Question_Images/80011/options/800111.jpg").isFile());
        assertEquals("/static/images/questions/lost.png", test.getDetails().get(0).getQuestion().getOptions().stream()
                .filter(option -> option.getId() == 800112).findFirst().get().getImgUrl());
        // Every option of the second question is stored with isCorrect 0.
        for (OptionModel option : test.getDetails().get(1).getQuestion().getOptions()) {
            assertEquals(0, (int) option.getIsCorrect());
        }
        assertEquals("202", deviceStatus("/assessment/imports/61"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the import notice.
        Notification notice = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Electricity: unit test", notice.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Dear Student,Next test is on "));
        // the student taps the notice: the app opens and logs the view (J7)
        notice.contentIntent.send();
        assertTrue(Host.settle() instanceof HomePageActivity);
        assertTrue(Host.call("GET", "/activity/activities", LearningUtil.getToken(app), null).contains("\"action\":\"NOTIFICATION_VIEW\""));
    }

    /** The test as imported, and answers D11 kept for it on this device. */
    private SQLLiteUserTestOfflineDAO answersTakenOffline(int userId) {
        new SQLLiteTestDAO(app).insertTest(JsonUtils.fromJson("{\"id\":7002,\"orgId\":1,\"name\":\"Light: unit test\",\"subjectId\":112,"
                + "\"startTime\":\"01012030 10:00:00+0000\",\"endTime\":\"01012030 11:00:00+0000\"}", TestModel.class));
        Menus.loadMenus(app); // as the test screen that kept them had
        SQLLiteUserTestOfflineDAO answers = new SQLLiteUserTestOfflineDAO(app);
        // The answers are set on the model returned by createUserTest and then submitted, which
        // leaves them in the offline answer store.
        UserTestModel taken = answers.createUserTest(userId, 7002);
        taken.setAnswers(JsonUtils.fromJson("[{\"questionId\":80021,\"options\":[800211]}]",
                new TypeToken<List<UserTestResultModel>>() { }.getType()));
        answers.submitUserTest(taken);
        return answers;
    }

    /** A school tablet: linked to asha's school in an earlier session, so its registration gave it the org. */
    private void linkedSchoolDevice() throws Exception {
        // Signs in through the API without the app, links this device's UID to the account, then
        // saves the device setup returned by verify.
        Host.launch();
        String uid = LearningUtil.getDeviceUID(app);
        // The regex keeps only the token value from the auth reply.
        String token = Host.call("POST", "/learning/api/auth", null, "userName=asha&passWord=asha123")
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        Host.call("POST", "/assessment/devices/" + uid + "/users", token, null);
        LearningUtil.saveDevice(app, JsonUtils.fromJson(
                Host.call("POST", "/assessment/devices/verify?deviceId=" + uid, null, null), DeviceSetupModel.class));
    }

    @Test
    public void anExportPushUploadsTheAnswersTakenOfflineAndClearsThem() throws Exception {
        linkedSchoolDevice();
        SQLLiteUserTestOfflineDAO answers = answersTakenOffline(1);

        push("act", "exptest", "exportId", "71", "testId", "7002");

        // After the push, the server holds the answers with userId 1 and option 800211, and the
        // local answers and the test are removed.
        assertEquals("202", deviceStatus("/assessment/exports/71"));
        String received = Host.call("GET", "/assessment/tests/7002/offline", null, null);
        assertTrue(received, received.contains("\"userId\":1") && received.contains("800211"));
        assertEquals(0, answers.getOfflineAnswers(7002).size());
        assertNull(new SQLLiteTestDAO(app).getTest(7002));
    }

    @Test
    public void answersTheServerRefusesStayOnTheDevice() throws Exception {
        linkedSchoolDevice();
        // ravi is of another school: the server takes no answers of his for this test
        SQLLiteUserTestOfflineDAO answers = answersTakenOffline(2);

        push("act", "exptest", "exportId", "71", "testId", "7002");

        // Here a different status is recorded and nothing is received, while both the answer and
        // the test stay on the device.
        assertEquals("205", deviceStatus("/assessment/exports/71"));
        assertEquals("[]", Host.call("GET", "/assessment/tests/7002/offline", null, null));
        assertEquals(1, answers.getOfflineAnswers(7002).size());
        assertEquals("Light: unit test", new SQLLiteTestDAO(app).getTest(7002).getName());
    }

    @Test
    public void theWorkerOfALinkedSchoolDeviceImportsNewTestsAndExportsEndedOnes() throws Exception {
        // With no push at all, the work queued at sign-in both imports test 7001 and records this
        // device on export 71.
        linkedSchoolDevice();

        Activity home = Host.signIn("asha", "asha123");
        Host.settleWork();

        assertTrue(home instanceof HomePageActivity);
        assertEquals("Electricity: unit test", new SQLLiteTestDAO(app).getTest(7001).getName());
        assertEquals("202", deviceStatus("/assessment/imports/61"));
        assertEquals("202", deviceStatus("/assessment/exports/71"));
    }
}
