/*
 * Handles responses for joining a live session or a master class, chosen by the action given at
 * construction. Both actions go through one handler that first clears the UI mask. That handler
 * maps response code 400 to a missed-class message and 404 to a not-started message. Any other
 * code forwards the data as a widget response bundle addressed to the matching widget.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;

public class LiveEventsCallback extends BaseCallback {

    public LiveEventsCallback(Context context) {
        super(context);
    }

    public LiveEventsCallback(Context context,CallbackAction action) {
        super(context,action);
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        // Any other action matches no case, so the response is left unhandled.
        switch (getAction()){
            case JOIN_MASTER_CLASS:
                handleJoinMeeting(context,responseBundle,CallbackAction.JOIN_MASTER_CLASS.name());
                break;

            case JOIN_LIVE:
                handleJoinMeeting(context,responseBundle,CallbackAction.JOIN_LIVE.name());
                break;
        }
    }

    private void handleJoinMeeting(Context context,Bundle bundle, String callback) {
        LearningUtil.broadCastUnMaskAction(context);
        // Only the response code is examined here, not hasError, so every code other than 400 and
        // 404 takes the success path.
        if (bundle.getInt("respCode") == 400 ) {
            LearningUtil.sendBroadcastMessage(context, bundle.getInt("respCode"), context.getString(R.string.live_class_missed));
        } else if (bundle.getInt("respCode") == 404 ) {
            LearningUtil.sendBroadcastMessage(context, bundle.getInt("respCode"), context.getString(R.string.live_class_not_start));
        } else {
            String jsonData = bundle.getString("data");
            Bundle responseBundle = null;

            // The action name passed in picks the target: JOIN_LIVE goes to the MYPAL_LIVE widget
            // and JOIN_MASTER_CLASS to the MASTERCLASSES widget.
            if (callback.equals(CallbackAction.JOIN_LIVE.name())){
                responseBundle = LearningUtil.createWidgetResponseBundle(200, jsonData, false, WidgetName.MYPAL_LIVE, WidgetAction.JOIN_LIVE);
            }else if (callback.equals(CallbackAction.JOIN_MASTER_CLASS.name())){
                responseBundle = LearningUtil.createWidgetResponseBundle(200, jsonData, false, WidgetName.MASTERCLASSES, WidgetAction.JOIN_MASTER_CLASS);
            }
            LearningUtil.broadCastResponse(context,responseBundle);
        }
    }
}
