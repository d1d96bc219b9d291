/*
 * Contract mapping a notification to the fragment that should be shown, where null means the
 * implementation navigates on its own or has nothing to show.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;

public interface NotificationTargetFinder {
    public BaseFragment getTargetFragment(Context context, NotificationModel data);
}
