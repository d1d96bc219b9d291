/*
 * Handles module rating responses through the default handling, broadcast under the action's name.
 * Any other action it is given is ignored without unmasking the UI.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

public class FeedbackCallback extends BaseCallback {

    public FeedbackCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {

        switch (getAction()) {

            case GET_MODULE_RATINGS:
                defaultResponseHandle(context,b,getAction().name());
                break;
        }
    }
}
