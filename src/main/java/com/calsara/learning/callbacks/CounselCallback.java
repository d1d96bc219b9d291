/*
 * Processes counsel responses. The UI is unmasked first, any server error goes to the shared error
 * broadcast, and otherwise the action picks a handler. Creating a counsel broadcasts a localized
 * success message. The type and reply count lookups store the returned string in the user
 * preferences file instead of broadcasting it. Failures inside a handler are reported as client
 * errors that join a resource string with the exception message.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;

public class CounselCallback extends BaseCallback {

    public CounselCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {

        LearningUtil.broadCastUnMaskAction(context);

        // Errors are checked before the switch, so the per-action handlers only see bundles
        // without hasError.
        if (b.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, b);
        } else {

            switch (getAction()) {
                case CREATE_COUNSEL:
                    createdCounsel(context, b);
                    break;
                case GET_COUNSEL_TYPE:
                    getCounselType(context, b);
                    break;
                case GET_COUNSEL_REPLY_COUNT:
                    getCounselCount(context, b);
                    break;
            }
        }
    }

    /**
     * A success message is sent only when the response code is exactly 200. A non-error bundle
     * with any other code sends nothing.
     */
    private void createdCounsel(final Context context, Bundle b) {
        boolean subsciptionExpired = b.getBoolean("data");
        try {
            final int responseCode = b.getInt("respCode");
            if (responseCode == 200) {
                String msg = context.getResources().getString(R.string.ib_btnSubmit_success);
                LearningUtil.sendBroadcastMessage(context, b.getInt("respCode"), msg);
            }
        } catch (Exception e) {
            String message = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
            LearningUtil.sendBroadcastError(context, b.getInt("respCode"), message);
        }
    }

    /**
     * The value is stored under the counsel_type key in the user preferences file, and any storage
     * exception becomes a client error broadcast.
     */
    private void getCounselType(final Context context, Bundle b) {
        String counsel_type = b.getString("data");
        try {
            LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences", "counsel_type", counsel_type);
        } catch (Exception e) {
            String message = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
            LearningUtil.sendBroadcastError(context, b.getInt("respCode"), message);
        }
    }

    /**
     * Works like the type lookup but uses the counsel_reply_count key. The count is kept as the
     * raw data string and is not parsed.
     */
    private void getCounselCount(final Context context, Bundle b) {
        String counsel_count = b.getString("data");
        try {
            LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences", "counsel_reply_count", counsel_count);
        } catch (Exception e) {
            String message = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
            LearningUtil.sendBroadcastError(context, b.getInt("respCode"), message);
        }
    }


}
