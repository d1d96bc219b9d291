/*
 * Binds a broadcast receiver to a fragment and a context, but onReceive has an empty body, so each
 * delivered broadcast is dropped.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.BaseFragment;

public class QuestionReceiver extends BaseBroadCastReceiver {

    public QuestionReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
