/*
 * Base for the app's receivers, holding the context given at construction and an optional fragment
 * to which subclasses forward results, either as the "data" string plus action to renderUI or as
 * the whole intent to handleError.
 */
package com.calsara.learning.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public abstract class BaseBroadCastReceiver extends BroadcastReceiver {

    private BaseFragment fromFragment;
    protected Context context;

    public BaseBroadCastReceiver(Context context) {
        this.context = context;
    }

    public BaseBroadCastReceiver(BaseFragment fromFragment, Context context) {
        this.fromFragment = fromFragment;
        this.context = context;
    }

    protected BaseFragment getFromFragment() {
        return this.fromFragment;
    }

    /**
     * Needs a fragment; callers check getFromFragment() for null before calling.
     */
    protected void sendDataToFragment(Intent intent) {
        String result = intent.getStringExtra("data");
        getFromFragment().renderUI(result, intent.getAction());
    }

    protected void sendErrorToFragment(Intent intent) {
        getFromFragment().handleError(intent);
    }
}
