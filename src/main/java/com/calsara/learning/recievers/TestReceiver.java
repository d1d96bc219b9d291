/*
 * Renders test lists: only TESTS_LIST, GET_GROUP_TESTS and GET_MY_GROUP_TESTS broadcasts reach the
 * fragment's renderUI with their data and action, and all others are ignored.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.fragments.BaseFragment;

public class TestReceiver extends BaseBroadCastReceiver {

    public TestReceiver(Context context) {
        super(context);
    }

    public TestReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Plain string equals comparisons mean an unknown or null action simply fails the check
        // rather than throwing as CallbackAction.valueOf would; TESTS_LIST is matched as a
        // literal.
        if ("TESTS_LIST".equals(action) || CallbackAction.GET_GROUP_TESTS.name().equals(action)
                || CallbackAction.GET_MY_GROUP_TESTS.name().equals(action)) {
            renderTestsList(intent, action);
        }
    }

    private void renderTestsList(Intent intent, String action) {
        String data = intent.getStringExtra("data");
        getFromFragment().renderUI(data, action);
    }

}
