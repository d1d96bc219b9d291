/*
 * Builds its result only from the notification data, through LearningUtil.getChapterFragment, and
 * returns that fragment unchanged without using the context.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.util.LearningUtil;

public class PrevQsnNotificationTargetFinder implements NotificationTargetFinder {
    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        BaseFragment fragment = LearningUtil.getChapterFragment(data);
        return fragment;
    }
}
