/*
 * Forwards each broadcast's "data" extra to the attached fragment's renderUI, always with a null
 * action, whatever action the broadcast carried.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public class OverallResultsReceiver extends BaseBroadCastReceiver {

    public OverallResultsReceiver(Context context) {
        super(context);
    }

    public OverallResultsReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        renderOverallResults(intent);
    }

    public void renderOverallResults(Intent intent) {
        String data;
        // Without a "data" extra the fragment still gets a renderUI call with null data, so it is
        // notified even when no results arrive.
        if (intent.hasExtra("data")) {
            data = intent.getStringExtra("data");
            getFromFragment().renderUI(data, null);
        } else {
            getFromFragment().renderUI(null, null);
        }
    }
}
