/*
 * Acts as a routing screen that first reports any exception handed to it in the "_exp" extra, then
 * checks whether the device is registered. An unregistered device gets a Firebase instance token,
 * which registerDevice sends with the device id through SetupClient. The reply is rebroadcast as
 * REGISTER_DEVICE to a SetupBroadcaseReceiver that was registered beforehand and is released in
 * onDestroy. A registered device is routed straight to home or login with any notification
 * payload. The receiver field is the only state shared between onCreate and onDestroy.
 */
package com.calsara.learning.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.client.SetupClient;
import com.calsara.learning.client.SlackWebhookClient;
import com.calsara.learning.model.NotificationPayload;
import com.calsara.learning.model.User;
import com.calsara.learning.model.WebHook;
import com.calsara.learning.recievers.SetupBroadcaseReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only while device setup is pending, so onDestroy unregisters it just in that case and
     * then clears it so the unregistration is not repeated.
     */
    private BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set, so a crash report carried in the "_exp" extra is sent
        // whichever route the activity takes next.
        sendErrorIf();

        setContentView(R.layout.activity_empty);

        String deviceId = LearningUtil.getDeviceUID(this);

        // A missing or wrongly sized id means the device is not set up; the receiver is registered
        // before setupDevice starts so that the REGISTER_DEVICE broadcast sent after registration
        // has a listener.
        if (!verifySetupDone(deviceId)) {
            if (receiver == null) {
                receiver = new SetupBroadcaseReceiver(this);
                LearningUtil.registerReceiver(getApplicationContext(), receiver,
                        new IntentFilter("REGISTER_DEVICE"));
            }
            setupDevice(deviceId);
        } else {
            // Registered devices skip setup; the notification payload is passed on, and the flag
            // tells the router whether this launch carried an exception.
            LearningUtil.routeToHomeOrLogin(this,
                    getIntent().getSerializableExtra("payload"),
                    getIntent().getSerializableExtra("_exp") != null);
        }

        // Runs on both branches whenever the launching notification carries a user activity model.
        NotificationPayload notificationPayload = (NotificationPayload)
                getIntent().getSerializableExtra("payload");
        if (notificationPayload != null
                && notificationPayload.getUserActivityModel() != null) {
            UserActivityLogger.log(getApplicationContext(),
                    notificationPayload.getUserActivityModel());
        }
    }

    /**
     * A non-empty existing id is kept even when its length failed verifySetupDone; only a null or
     * empty id is replaced, for example a null id becomes a fresh random UUID string of 36
     * characters.
     */
    private void setupDevice(String existingDeviceId) {
        final String deviceId = TextUtils.isEmpty(existingDeviceId)
                ? UUID.randomUUID().toString() : existingDeviceId;

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure no registration is attempted and the user is routed on with
                        // no payload and the exception flag false.
                        if (!task.isSuccessful()) {
                            LearningUtil.routeToHomeOrLogin(
                                    MainActivity.this, null, false);
                            Log.w("Constraints",
                                    "getInstanceId failed", task.getException());
                            return;
                        }

                        // The instance token is the only authentication value sent, under the key
                        // firebaseToken.
                        final String token = task.getResult().getToken();
                        Map<String, String> authenticationInfo = new HashMap<>();
                        authenticationInfo.put("firebaseToken", token);
                        registerDevice(deviceId, authenticationInfo);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            LearningUtil.unregisterReceiver(getApplicationContext(), receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Left empty so the Back key does nothing here instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // do not finish this activity
    }

    /**
     * Setup counts as done only when the id exists and has exactly LearningConstants.UUID_LENGTH
     * characters.
     */
    private boolean verifySetupDone(String deviceId) {
        return deviceId != null && deviceId.length() == LearningConstants.UUID_LENGTH;
    }

    /**
     * The Throwable's full stack trace text is sent twice: to CommonsClient.postError and, through
     * slackError, to the first configured webhook.
     */
    private void sendErrorIf() {
        Throwable t = (Throwable) getIntent().getSerializableExtra("_exp");
        if (t != null) {
            StringWriter errorStatus = new StringWriter();
            PrintWriter printWriter = new PrintWriter(errorStatus);
            t.printStackTrace(printWriter);
            new CommonsClient(getApplicationContext()).postError(errorStatus.toString(),
                    null);
            slackError(errorStatus, getApplicationContext());
        }
    }

    /**
     * Fetches the webhooks listed for app "Learning" and type "client-error" with an auth header,
     * then posts the stack trace to the first one; a null or empty list sends nothing.
     */
    private void slackError(final StringWriter sw, final Context context) {
        new Get().url("/learning/api/webhooks")
                .with(context)
                .withAuthHeader()
                .addRequestParams("app", "Learning")
                .addRequestParams("t", "client-error")
                .onSuccess(new Get.SuccessCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseData) {
                        String st = new String(responseData);
                        List<WebHook> webHooks = JsonUtils.fromJson(st,
                                new TypeToken<List<WebHook>>() {
                                }.getType());
                        if (webHooks != null && webHooks.size() > 0) {
                            WebHook webHook = webHooks.get(0);
                            SlackWebhookClient slackWebHook = new SlackWebhookClient(context);
                            User user = LearningUtil.getUser(context);
                            // The summary line holds user name, organisation id, the fixed value
                            // labelled ver, device name and SDK level; with no signed-in user it
                            // is null and only the stack trace text goes out.
                            slackWebHook.sendSimpleText(webHook, user != null ? String.format("app = learning | from = %s | org = %s | " +
                                            "ver = %d | model = %s | android_v = %d ",
                                    user.getName(),
                                    user.getUserDetails().getOrgId(),
                                    47,
                                    LearningUtil.getDeviceName(),
                                    Build.VERSION.SDK_INT) : null, sw.toString());
                        }
                    }
                }).call();
    }

    /**
     * The server's response bundle is rebroadcast with action REGISTER_DEVICE, which is how it
     * reaches the SetupBroadcaseReceiver registered in onCreate.
     */
    private void registerDevice(String deviceId,
                                Map<String, String> authenticationInfo) {
        new SetupClient(this)
                .registerDevice(deviceId,
                        authenticationInfo, new ResponseCallback() {
                            @Override
                            public void processResponse(Context context,
                                                        Bundle bundle) {
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                intent.setAction("REGISTER_DEVICE");
                                LearningUtil.sendBroadcast(context, intent);
                            }
                        });
    }
}
