/*
 * Adds shared UI actions to the base receiver. handleAction matches the intent's action against a
 * fixed set of names (error, message, confirm, mask, unmask, toast), runs the matching step and
 * returns true, or returns false so the subclass can handle the action itself. Errors go to the
 * abstract handleErrorAction, letting each subclass choose, for example, between a dialog and a
 * logout.
 */
package com.calsara.learning.recievers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.util.LearningUtil;

public abstract class CommonBaseBroadCastReceiver extends BaseBroadCastReceiver {

    public CommonBaseBroadCastReceiver(Context context) {
        super(context);
    }

    public CommonBaseBroadCastReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    protected boolean handleAction(Intent intent) {
        // The cast runs before any action is matched, so the stored context must be an Activity
        // even for actions that never use it.
        Activity activity = (Activity) context;
        String action = intent.getAction();
        if ("SHOW_ERROR".equals(action)) {
            handleErrorAction(intent);
            return true;
        } else if ("SHOW_MESSAGE".equals(action)) {
            displayMessage(context, intent);
            return true;
        } else if ("CONFIRM_MESSAGE".equals(action)) {
            displayConfirm(context, intent);
            return true;
        } else if ("MASK".equals(action)) {
            LearningUtil.maskScreen(activity);
            return true;
        } else if ("UNMASK".equals(action)) {
            LearningUtil.unMaskScreen(activity);
            return true;
        } else if ("SHOW_TOAST".equals(action)) {
            String msg = intent.getStringExtra("toast");
            LearningUtil.showToast(context, msg);
            return true;
        }

        return false;
    }

    public abstract void handleErrorAction(Intent intent);

    /**
     * Default error display, reading the message from the "errMsg" extra; subclasses can call it
     * from handleErrorAction.
     */
    protected void displayError(Context con, Intent intent) {
        String status = intent.getStringExtra("errMsg");
        LearningUtil.showErrorDialog(con, status);
    }

    protected void displayMessage(Context con, Intent intent) {
        String status = intent.getStringExtra("msgString");
        LearningUtil.showMessageDialog(con, status);
    }

    protected void displayConfirm(Context con, Intent intent) {
        String status = intent.getStringExtra("conString");
    }
}
