/*
 * Receives broadcasts whose action string names a CallbackAction and hands the "data" extra, with
 * that action name, to the attached fragment's renderUI.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.fragments.BaseFragment;

public class LiveEventReceiver extends BaseBroadCastReceiver {

    public LiveEventReceiver(Context context) {
        super(context);
    }

    public LiveEventReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Enum.valueOf throws IllegalArgumentException for an action that is not a CallbackAction
        // constant, and NullPointerException when the intent has no action.
        CallbackAction action = CallbackAction.valueOf(intent.getAction());
        switch (action) {
            case ASSIGNMENT_LIST:
                getFromFragment().renderUI(intent.getStringExtra("data"), intent.getAction());
                break;
            // Any other action is forwarded only while getFromFragment returns a fragment.
            default:
                if (getFromFragment() != null) {
                    getFromFragment().renderUI(intent.getStringExtra("data"), intent.getAction());
                }
        }
    }
}
