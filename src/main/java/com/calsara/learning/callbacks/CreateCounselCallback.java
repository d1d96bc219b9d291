/*
 * Standalone response callback for counsel creation that matches the create branch of the counsel
 * callback. It unmasks the UI and reports server errors through the shared broadcast. On a 200
 * response it sends a localized success message, and exceptions while building that message become
 * a client error broadcast.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.util.LearningUtil;

public class CreateCounselCallback implements ResponseCallback {

    private FragmentActivity activity;

    public CreateCounselCallback(FragmentActivity activity, Bundle b) {
        this.activity = activity;
    }

    public void processResponse(Context context, Bundle b) {

        LearningUtil.broadCastUnMaskAction(context);

        if (b.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, b);
        } else {

            boolean subsciptionExpired = b.getBoolean("data");
            try {
                final int responseCode = b.getInt("respCode");
                // A non-error response with a code other than 200 produces no message.
                if (responseCode == 200) {
                    String msg = context.getResources().getString(R.string.ib_btnSubmit_success);
                    LearningUtil.sendBroadcastMessage(context, b.getInt("respCode"), msg);
                }
            } catch (Exception e) {
                String message = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
                LearningUtil.sendBroadcastError(context, b.getInt("respCode"), message);
            }
        }
    }
}
