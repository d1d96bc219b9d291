/*
 * Handles the save user answer response without a success broadcast. Passing a null action name
 * limits success to unmasking the UI, while errors still go through the default error path.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

public class CommonsCallback extends BaseCallback {

    public CommonsCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {

        // Any other action falls through the switch, so no unmask or error broadcast is sent for
        // it.
        switch (getAction()) {
            case SAVE_USERANSWER:
                defaultResponseHandle(context, b, null);
                break;

        }
    }
}
