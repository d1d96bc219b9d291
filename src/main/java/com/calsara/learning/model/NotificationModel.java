package com.calsara.learning.model;

import com.calsara.learning.enums.NotificationType;

import java.util.Map;

/**
 * A notification sent by the server, in a push message or in the notification list.
 * notificationType is read and written by constant name.
 */
public class NotificationModel {
    private String notifier;

    private NotificationType notificationType;

    private String description;

    private String imagePath;

    private String actionLink;

    private Map<String, String> extraInfo;

    private boolean showNotification;

    private boolean notiActUpdateReq;

    public String getNotifier() {
        return notifier;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getActionLink() {
        return actionLink;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean getNotiActUpdateReq() {
        return notiActUpdateReq;
    }
}
