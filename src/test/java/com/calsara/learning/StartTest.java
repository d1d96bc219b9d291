/*
 * Checks which screen the app opens on launch, depending on what is stored. With nothing stored,
 * the device registers with the server and the login screen shows. With a stored session, the
 * token is checked with the server. Sessions are planted by signing in over the API and saving its
 * replies under the preference keys the app reads.
 */
package com.calsara.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.host.Host;
import com.calsara.learning.util.LearningUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs A1 and A2: the first start registers the device; a stored session is checked with the server. */
public class StartTest extends AppTest {
    /**
     * Application context shared by the preference calls and the device UID lookup.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aFreshDeviceRegistersAndShowsTheLogin() throws Exception {
        Activity shown = Host.launch();

        String uid = LearningUtil.getDeviceUID(app);
        // 36 characters is the length of a UUID in its usual dashed text form, and the verify call
        // must echo it back.
        assertEquals(36, uid.length());
        assertTrue(Host.call("POST", "/assessment/devices/verify?deviceId=" + uid, null, null).contains(uid));
        assertTrue(shown instanceof LoginActivity);
    }

    @Test
    public void aStoredSessionGoesHomeAndAnInvalidOneToTheLogin() throws Exception {
        String token = Host.call("POST", "/learning/api/auth", null, "userName=asha&passWord=asha123")
                .replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        LearningUtil.storePreference(app, "user_details", Host.call("GET", "/learning/api/userdetails", token, null));
        LearningUtil.storePreference(app, "usr_subs", Host.call("GET", "/learning/api/usercontent/studentsubjects", token, null));
        LearningUtil.storePreference(app, "token", token);
        assertTrue(Host.launch() instanceof HomePageActivity);

        // The prefixed token is unknown to the server, so the same stored details now lead back to
        // login.
        LearningUtil.storePreference(app, "token", "expired-" + token);
        assertTrue(Host.launch() instanceof LoginActivity);
    }
}
