/*
 * Base for response callbacks that turn a response bundle into app broadcasts. A subclass keeps
 * the action it was created for and usually calls defaultResponseHandle. That method unmasks the
 * UI, then broadcasts either an error or the bundle's data string under an intent action name.
 * Extra parameters set before the response arrives are attached to the intents this class builds.
 * A flag chooses whether errors go to the caller's own intent action or to the shared server error
 * broadcast.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.util.LearningUtil;

import java.util.concurrent.CountDownLatch;

public abstract class BaseCallback implements ResponseCallback {

    private Context context;
    private CallbackAction action;
    /**
     * When true, errors are sent on the same intent action as successes, with hasError set, so one
     * listener on that action sees both outcomes.
     */
    private boolean broadCastErrorToFragment;
    private CountDownLatch countDownLatch;
    private Bundle extraParams;

    public BaseCallback(Context context) {
        this.context = context;
    }

    public BaseCallback(Context context, CallbackAction action) {
        this.context = context;
        this.action = action;
    }

    /**
     * Missing data or extra parameters just leave those extras off the intent rather than putting
     * nulls in.
     */
    protected void broadCast(String data, String action) {
        Intent intent = new Intent();
        if (data != null) {
            intent.putExtra("data", data);
        }
        if (extraParams != null) {
            intent.putExtra("extraParams",getExtraParams());
        }
        intent.setAction(action);
        LearningUtil.sendBroadcast(context, intent);
    }

    /**
     * The error text comes from the bundle's data string and is sent as errMsg. respCode becomes 0
     * when the bundle has none, as Bundle.getInt returns that default.
     */
    void broadCastError(Bundle b, String action) {
        Intent intent = new Intent();
        String data = b.getString("data");
        if (data != null) {
            intent.putExtra("errMsg", data);
        }
        intent.putExtra("respCode",b.getInt("respCode"));
        if (extraParams != null) {
            intent.putExtra("extraParams", getExtraParams());
        }
        intent.putExtra("hasError", true);
        intent.setAction(action);
        LearningUtil.sendBroadcast(context, intent);
    }

    protected void defaultResponseHandle(Context context, Bundle b, String intentAction) {
        // Unmasking happens before the error check, so the UI is released on both success and
        // failure.
        LearningUtil.broadCastUnMaskAction(context);
        if (b.getBoolean("hasError")) {
            if (broadCastErrorToFragment) {
                broadCastError(b, intentAction);
            } else {
                LearningUtil.broadCastServerError(context, b, getExtraParams());
            }
        } else {
            // When isEmpty reports the action name as empty, success sends nothing beyond the
            // unmask broadcast.
            if(!LearningUtil.isEmpty(intentAction))
                broadCast(b.getString("data"), intentAction);
        }
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Returns whatever bundle was last set, possibly null. The same bundle is also handed to the
     * shared server error broadcast.
     */
    public Bundle getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Bundle extraParams) {
        this.extraParams = extraParams;
    }

    public CountDownLatch getCountDownLatch() {
        return countDownLatch;
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    public CallbackAction getAction() {
        return action;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAction(CallbackAction action) {
        this.action = action;
    }

    public boolean isBroadCastErrorToFragment() {
        return broadCastErrorToFragment;
    }

    public void setBroadCastErrorToFragment(boolean broadCastErrorToFragment) {
        this.broadCastErrorToFragment = broadCastErrorToFragment;
    }
}
