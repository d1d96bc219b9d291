/*
 * Passes each broadcast's "data" extra to the SPRFragment given at construction, calling renderUI
 * with a null action so the fragment cannot tell broadcasts apart.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.SPRFragment;

public class SPRReceiver extends BaseBroadCastReceiver {

    public SPRReceiver(SPRFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        renderUI(intent);
    }

    private void renderUI(Intent intent) {
        String data = intent.getStringExtra("data");
        getFromFragment().renderUI(data, null);
    }

}
