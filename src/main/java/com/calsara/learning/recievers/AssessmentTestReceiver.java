/*
 * Routes assessment broadcasts to the owning fragment by action. Submit results go to the
 * fragment's error handler when the intent carries a "hasError" extra and to renderUI otherwise,
 * while cancel and all other actions pass their "data" string straight to renderUI. Nothing is
 * delivered when the receiver was built without a fragment.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.fragments.BaseFragment;

public class AssessmentTestReceiver extends BaseBroadCastReceiver {

    public AssessmentTestReceiver(Context context) {
        super(context);
    }

    public AssessmentTestReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        // Enum.valueOf throws IllegalArgumentException for an action that names no CallbackAction
        // constant, and NullPointerException for a null action.
        CallbackAction callbackAction = CallbackAction.valueOf(intent.getAction());

        switch (callbackAction) {
            case ASSESSMENT_SUBMIT_USERTEST:
            case ASSESSMENT_SUBMIT_USERTEST_GRP:
                if (intent.hasExtra("hasError")) {
                    if (getFromFragment() != null) {
                        sendErrorToFragment(intent);
                    }
                } else {
                    if (getFromFragment() != null) {
                        sendDataToFragment(intent);
                    }
                }
                break;
            case ASSESSMENT_CANCEL_USERTEST:
                if (getFromFragment() != null) {
                    getFromFragment().renderUI(intent.getStringExtra("data"), intent.getAction());
                }
                break;
            default:
                if (getFromFragment() != null) {
                    getFromFragment().renderUI(intent.getStringExtra("data"), intent.getAction());
                }
        }
    }
}
