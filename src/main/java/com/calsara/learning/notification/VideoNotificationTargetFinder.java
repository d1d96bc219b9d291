/*
 * Starts video playback through LearningUtil.getVideoNLoadActivity and returns null, so there is
 * no fragment to show.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.util.LearningUtil;

public class VideoNotificationTargetFinder implements NotificationTargetFinder {
    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        String videoId = data.getExtraInfo().get("videoId");
        // Videos are addressed by path, so id 9 gives /videos/9; a missing "videoId" is
        // concatenated as /videos/null.
        LearningUtil.getVideoNLoadActivity(context, "/videos/"+videoId);
        return null;
    }
}
