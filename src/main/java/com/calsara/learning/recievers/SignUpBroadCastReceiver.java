/*
 * Routes sign-up broadcasts by CallbackAction to the fragment the receiver was built with. The
 * class list and sign-up responses are treated as coming from the registration form, and OTP
 * verification as coming from the OTP screen. The cast chosen for each action must match the
 * fragment actually attached.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.OtpFragment;
import com.calsara.learning.fragments.RegisterUserFragment;

public class SignUpBroadCastReceiver extends BaseBroadCastReceiver {

    public static final String TAG = "SignUpBroadCastReceiver";

    public SignUpBroadCastReceiver(Context context) {
        super(context);
    }

    public SignUpBroadCastReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CallbackAction action = CallbackAction.valueOf(intent.getAction());
        // GET_CLASSES and GET_SIGN_UP share one branch and need a RegisterUserFragment; VERIFY_OTP
        // needs an OtpFragment, otherwise the cast throws ClassCastException. Other actions are
        // ignored.
        switch (action) {
            case GET_CLASSES:
            case GET_SIGN_UP:
                ((RegisterUserFragment) getFromFragment()).renderUI(intent.getStringExtra("data"), intent.getAction());
                break;
            case VERIFY_OTP:
                ((OtpFragment) getFromFragment()).renderUI(intent.getStringExtra("data"), intent.getAction());
                break;
        }
    }

}
