/*
 * Generic callback that hands every response to the shared default handling. It broadcasts success
 * data or errors under the name of its action, so the action must be set.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

public class DefaultCallback extends BaseCallback {

    public DefaultCallback(Context context, CallbackAction action) {
        super(context,action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {
        defaultResponseHandle(context,b,getAction().name());
    }
}
