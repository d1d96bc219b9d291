/*
 * Handles the outcome of a login request. The parent's handleAction sees each intent first;
 * otherwise the extras bundle decides the path. An error shows its message and response code on
 * the LoginFragment. A success stores the token and moves on: an offline login with no test URL
 * opens HomePageActivity directly, an online one first waits on several profile and catalogue
 * fetches, and a login with a test URL waits for the user details before opening
 * RegistrationTestActivity. Every wait blocks the thread that runs onReceive until the callbacks
 * count down their shared CountDownLatch.
 */
package com.calsara.learning.recievers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.activities.RegistrationTestActivity;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.client.CounselClient;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.fragments.LoginFragment;
import com.calsara.learning.util.LearningUtil;

import java.util.concurrent.CountDownLatch;

public class LoginBroadCastReceiver extends CommonBaseBroadCastReceiver {

    public LoginBroadCastReceiver(Context context) {
        super(context);
    }

    public LoginBroadCastReceiver(LoginFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        // A true result means the parent already dealt with the intent, so no bundle processing
        // happens.
        if (handleAction(intent)) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The error branch sets the message and code on the fragment first, then calls
            // postLoad.
            if (bundle.getBoolean("hasError")) {
                String errMsg = bundle.getString("errMsg");
                int respCode = bundle.getInt("respCode");
                ((LoginFragment) getFromFragment()).changeLoginError(errMsg, 0, respCode);
                ((LoginFragment) getFromFragment()).postLoad();
            } else {
                String testUrl = bundle.getString("testURL");
                boolean isOfflineActive = bundle.getBoolean("offline");
                // The token is read from the bundle under the same key it is stored under, so an
                // offline login saves off_token and leaves token untouched, and an online login
                // does the reverse.
                String key = isOfflineActive ? "off_token" : "token";
                LearningUtil.storePreference(this.context, "com.learning.calsara.UserPrefrences", key,
                        bundle.getString(key));
                // A null testURL sends the user home; any non-null value sends them to the
                // registration test instead.
                if (testUrl == null) {
                    if (isOfflineActive) {
                        LearningUtil.startActivity((Activity) this.context, HomePageActivity.class);
                    } else {
                        navigateToHome(this.context, intent);
                    }
                } else {
                    // The test screens read the user's details: stored (or failed) before the test opens.
                    CountDownLatch detailsFetched = new CountDownLatch(1);
                    // The latch count of 1 matches the single callback it is given; if that
                    // callback never counts down, await blocks indefinitely.
                    BaseCallback detailsCallback = CallbackFactory.getCallback(this.context, CallbackAction.FETCH_USERDETAILS);
                    detailsCallback.setCountDownLatch(detailsFetched);
                    new AuthClient(this.context).fetchUserDetails(detailsCallback);
                    try {
                        detailsFetched.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent registrationIntent = new Intent(this.context, RegistrationTestActivity.class);
                    // The whole login bundle, including testURL and the stored token, is passed on
                    // to the test activity.
                    registrationIntent.putExtras(bundle);
                    this.context.startActivity(registrationIntent);
                }
            }
        }
    }

    /**
     * Starts the user details, user subjects, all subjects, counsel type and counsel reply count
     * requests, all sharing one latch. It then blocks until await returns or is interrupted, and
     * only after that opens HomePageActivity.
     */
    private void navigateToHome(Context context, Intent intent) {
        CountDownLatch countDownLatch = new CountDownLatch(4);

        BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.FETCH_USERDETAILS);
        callback.setCountDownLatch(countDownLatch);
        AuthClient authClient = new AuthClient(context);
        authClient.fetchUserDetails(callback);

        UserContentClient client2 = new UserContentClient(context);
        BaseCallback callback2 = CallbackFactory.getCallback(context, CallbackAction.GET_USERSUBJECTS);
        callback2.setCountDownLatch(countDownLatch);
        client2.fetUserSubjects(callback2);

        UserContentClient client3 = new UserContentClient(context);
        BaseCallback callback3 = CallbackFactory.getCallback(context, CallbackAction.GET_ALL_SUBJECTS);
        callback3.setCountDownLatch(countDownLatch);
        client3.fetAllSubjects(callback3);

        CounselClient counselClient = new CounselClient(context);
        BaseCallback fetCounselTypeCallback = CallbackFactory.getCallback(context, CallbackAction.GET_COUNSEL_TYPE);
        fetCounselTypeCallback.setCountDownLatch(countDownLatch);
        counselClient.fetCounselType(fetCounselTypeCallback);

        BaseCallback fetCounselReplyCountCallback = CallbackFactory.getCallback(context, CallbackAction.GET_COUNSEL_REPLY_COUNT);
        fetCounselReplyCountCallback.setCountDownLatch(countDownLatch);
        counselClient.fetCounselReplyCount(fetCounselReplyCountCallback);

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The "payload" serializable extra from the original login broadcast is passed through to
        // HomePageActivity.
        LearningUtil.startActivity(context, HomePageActivity.class, intent.getSerializableExtra("payload"), false);
    }

    @Override
    public void handleErrorAction(Intent intent) {
        displayError(context, intent);
    }
}
