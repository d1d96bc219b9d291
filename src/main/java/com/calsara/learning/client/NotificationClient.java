/*
 * Talks to the notification HTTP client. It reads a caller-pathed list through the inherited get,
 * sends a PUT to "/notifications" with null data arguments, and reads a count through the Get
 * builder with the auth header.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.Get;

import cz.msebera.android.httpclient.entity.ContentType;

public class NotificationClient extends BaseClient {
    public NotificationClient(Context context) {
        super(context);
    }

    public void getNotifications(String path, ResponseCallback callback) {
        get(LearningHttpClient.getNotificationHttpClient(), path, callback);
    }

    public void updateNotificationActivity(ResponseCallback callback) {
        put(
            LearningHttpClient.getNotificationHttpClient(),
            "/notifications",
            null,
            null,
            ContentType.APPLICATION_JSON.getMimeType(),
            callback);
    }

    /**
     * Registers only a success callback, and the caller supplies the complete path.
     */
    public void getPendingNotificationsCount(String path, Get.SuccessCallback callback) {
        new Get()
            .with(context)
            .withAuthHeader()
            .withHttpClient(LearningHttpClient.getNotificationHttpClient())
            .url(path)
            .onSuccess(callback)
            .call();
    }
}
