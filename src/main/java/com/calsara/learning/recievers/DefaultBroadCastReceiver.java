/*
 * Forwards each broadcast's "data" string and action to the fragment's renderUI, ignoring
 * broadcasts when the receiver was built with the context-only constructor and so holds no
 * fragment.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public class DefaultBroadCastReceiver extends BaseBroadCastReceiver {

    public DefaultBroadCastReceiver(Context context) {
        super(context);
    }

    public DefaultBroadCastReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        if (getFromFragment() != null) {
            sendDataToFragment(intent);
        }
    }
}
