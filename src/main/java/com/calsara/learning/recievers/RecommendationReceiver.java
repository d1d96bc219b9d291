/*
 * Hands each broadcast's "data" extra and action name to the attached fragment's renderUI, so the
 * fragment can tell which request the payload answers.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public class RecommendationReceiver extends BaseBroadCastReceiver {

    public RecommendationReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        renderUI(intent);
    }

    private void renderUI(Intent intent) {
        // getStringExtra returns null when the extra is absent, and that null is passed on.
        String data = intent.getStringExtra("data");
        getFromFragment().renderUI(data, intent.getAction());
    }

}
