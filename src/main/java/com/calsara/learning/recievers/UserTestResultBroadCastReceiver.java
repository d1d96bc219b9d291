/*
 * Forwards each broadcast's "data" extra and action name to the UserTestResultFragment passed at
 * construction, through its renderUI.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.fragments.UserTestResultFragment;

public class UserTestResultBroadCastReceiver extends BaseBroadCastReceiver {

    public UserTestResultBroadCastReceiver(UserTestResultFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        renderTestsList(intent);
    }

    private void renderTestsList(Intent intent) {
        // A missing "data" extra arrives at the fragment as null.
        String data = intent.getStringExtra("data");
        getFromFragment().renderUI(data, intent.getAction());
    }

}
