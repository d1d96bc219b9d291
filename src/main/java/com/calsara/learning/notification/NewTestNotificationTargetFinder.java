/*
 * Returns a new AssessmentDashboardFragment on every call, ignoring the context and notification
 * data; the factory sends both NEW_TEST and NEW_GROUP_TEST notifications here.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.AssessmentDashboardFragment;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;

public class NewTestNotificationTargetFinder implements NotificationTargetFinder {
    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        AssessmentDashboardFragment fragment = new AssessmentDashboardFragment();
        return fragment;
    }
}
