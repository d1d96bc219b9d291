/*
 * Records user activity by filling a UserActivityModel and sending it through a new
 * UserActivityClient. Each model is stamped with app "Learning", the current date and the shared
 * tracking id. The action-based overloads all go through _log, whose auth flag picks the
 * authenticated or the unauthenticated client call. The model overload only adds the stamps to a
 * model the caller built and always uses the authenticated call.
 */
package com.calsara.learning.useractivity;

import android.content.Context;

import com.calsara.learning.client.UserActivityClient;
import com.calsara.learning.model.UserActivityModel;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.TrackingId;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserActivityLogger {

    public static void log(final Context context,final Action action,final Integer subjectId,final List<Integer> chapterIds) {
        // Same as the extraInfo overload with extraInfo null.
        log(context,action,subjectId,chapterIds,null);
    }

    public static void log(final Context context,final Action action,final Integer subjectId,final List<Integer> chapterIds,final Map<String,String> extraInfo) {
        _log(context,action,subjectId,chapterIds,extraInfo,true);
    }

    /**
     * Overwrites app, date and tracking id on the caller's model before sending it.
     */
    public static void log(final Context context,final UserActivityModel userActivityModel) {
        userActivityModel.setApp("Learning");
        userActivityModel.setActivityDate(new Date());
        userActivityModel.setTrackingId(TrackingId.getInstance().getTrackingId());
        UserActivityClient userActivityClient = new UserActivityClient(context);
        userActivityClient.logActivity(userActivityModel);
    }

    /**
     * For calls made without a signed-in user; sends no extra info.
     */
    public static void lognoauth(final Context context,final Action action,final Integer subjectId,final List<Integer> chapterIds) {
        _log(context,action,subjectId,chapterIds,null,false);
    }

    private static void _log(final Context context,final Action action,final Integer subjectId,final List<Integer> chapterIds,final Map<String,String> extraInfo,boolean auth) {
        UserActivityModel userActivityModel = new UserActivityModel();
        userActivityModel.setAction(action);
        userActivityModel.setApp("Learning");
        userActivityModel.setActivityDate(new Date());
        userActivityModel.setSubjectId(subjectId);
        userActivityModel.setChapterIds(chapterIds);
        userActivityModel.setExtraInfo(extraInfo);
        userActivityModel.setTrackingId(TrackingId.getInstance().getTrackingId());
        UserActivityClient userActivityClient = new UserActivityClient(context);
        // auth true goes through logActivity, false through logActivityNoAuth.
        if(auth) {
            userActivityClient.logActivity(userActivityModel);
        } else {
            userActivityClient.logActivityNoAuth(userActivityModel);
        }
    }
}
