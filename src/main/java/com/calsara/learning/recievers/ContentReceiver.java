/*
 * Passes every broadcast's "data" string and action straight to the fragment's renderUI; the
 * fragment is used without a null check, so one must be given.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public class ContentReceiver extends BaseBroadCastReceiver {

    public ContentReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        callRenderUI(intent);
    }

    private void callRenderUI(Intent intent) {
        String result = intent.getStringExtra("data");
        getFromFragment().renderUI(result, intent.getAction());
    }
}
