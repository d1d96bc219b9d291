/*
 * Returns null for any context and data, so callers receive no fragment to show.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;

public class ConceptsNotificationTargetFinder implements NotificationTargetFinder {
    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        return null;
    }
}
