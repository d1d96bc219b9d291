/*
 * Accepts only GET_MODULE_RATINGS, passing its "data" string and action to the fragment's
 * renderUI; other CallbackAction values are ignored, while an action naming no constant makes
 * valueOf throw.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.fragments.BaseFragment;

public class FeedbackReceiver extends BaseBroadCastReceiver {

    public FeedbackReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        CallbackAction callbackAction = CallbackAction.valueOf(intent.getAction());

        switch (callbackAction) {
            case GET_MODULE_RATINGS:
                getFromFragment().renderUI(intent.getStringExtra("data"), intent.getAction());
                break;
            default:
                break;

        }
    }
}
