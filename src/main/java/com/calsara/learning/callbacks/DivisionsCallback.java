/*
 * Saves the organisation divisions from a successful response into user preferences under
 * org_divisions. Server errors go to the shared error broadcast.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.util.LearningUtil;

public class DivisionsCallback extends BaseCallback {

    public DivisionsCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {
        // Unlike the default handling, no unmask broadcast is sent here on either path.
        if(b.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, b);
        } else {
            LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences", "org_divisions", b.getString("data"));
        }
    }
}
