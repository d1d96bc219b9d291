/*
 * Carries one activity-log entry: the Action taken, the app it came from, when it happened, the
 * subject and chapters it concerns, free-form string pairs and a tracking id. The class has only
 * setters and never reads its fields back, so an entry is built one field at a time for sending.
 * Java serialization succeeds only if the list and map assigned here are serializable themselves.
 */
package com.calsara.learning.model;

import com.calsara.learning.util.Action;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One entry of the user activity log. Serializable, as it travels inside a NotificationPayload.
 */
public class UserActivityModel implements Serializable {
    private Action action;

    private String app;

    private Date activityDate;

    private Integer subjectId;

    private List<Integer> chapterIds;

    private Map<String, String> extraInfo;

    /**
     * The activity-log test expects the entries of one signed-in session, such as the home screen
     * and the bell, to share one trackingId.
     */
    private String trackingId;

    public void setAction(Action action) {
        this.action = action;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setActivityDate(Date activityDate) {
        this.activityDate = activityDate;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public void setChapterIds(List<Integer> chapterIds) {
        this.chapterIds = chapterIds;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
}
