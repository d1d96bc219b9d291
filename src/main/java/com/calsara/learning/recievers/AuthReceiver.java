/*
 * Handles authentication broadcasts. An intent with an "errMsg" extra shows that message in an
 * error dialog, and otherwise its "data" string and action go to the fragment's renderUI. A
 * ForgotPasswordFragment first receives the "extraParams" bundle through postLoad.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.ForgotPasswordFragment;
import com.calsara.learning.util.LearningUtil;

public class AuthReceiver extends BaseBroadCastReceiver {

    public AuthReceiver(Context context) {
        super(context);
    }

    public AuthReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        if (intent.hasExtra("errMsg")) {

            // instanceof is false for a null fragment, so the error path also works without one;
            // the dialog uses the stored context, not the onReceive argument.
            if (getFromFragment() instanceof ForgotPasswordFragment) {
                Bundle bundle = intent.getBundleExtra("extraParams");
                ForgotPasswordFragment forgotPasswordFragment = (ForgotPasswordFragment) getFromFragment();
                forgotPasswordFragment.postLoad(bundle);
            }
            displayError(this.context, intent);
        } else {
            String result = intent.getStringExtra("data");
            if (getFromFragment() != null) {
                getFromFragment().renderUI(result, intent.getAction());
            }
        }
    }

    private void displayError(Context con, Intent intent) {
        String status = intent.getStringExtra("errMsg");
        LearningUtil.showErrorDialog(con, status);
    }
}
