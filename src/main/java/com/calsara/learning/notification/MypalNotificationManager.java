/*
 * Singleton that creates three notification channels and posts notifications that reopen
 * MainActivity with a NotificationPayload extra. initialize should run first on API 26+, since
 * each builder names one of these channels. showNotification and showConceptNotification post at
 * once, building the payload and a user-activity record from their arguments. showUserNotification
 * first tries to fetch the model's image with Glide and then calls the private showNotification
 * overload with the bitmap, or with null when there is no image or the load fails. Every path
 * posts under notification id 1, so a new notification replaces the one this class posted before.
 */
package com.calsara.learning.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsara.learning.util.Config;
import com.calsara.learning.activities.MainActivity;
import com.calsara.learning.enums.TargetFragment;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.model.NotificationPayload;
import com.calsara.learning.model.UserActivityModel;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MypalNotificationManager {

    /**
     * Each channel id is also the suffix of its name and description string resources, so renaming
     * one needs matching resources.
     */
    private static final String NEW_TEST_CHANNEL = "NEW_TEST";
    private static final String CONCEPT_REMINDER_CHANNEL = "CONCEPT_REMINDER";
    private static final String USER_NOTIFICATION_CHANNEL = "USER_NOTIFICATION";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one instance.
     */
    private static MypalNotificationManager mypalNotificationManager = new MypalNotificationManager();

    public static MypalNotificationManager getInstance() {
        return mypalNotificationManager;
    }

    public void initialize(Context context) {
        createNotificationChannel(context, NEW_TEST_CHANNEL);
        createNotificationChannel(context, CONCEPT_REMINDER_CHANNEL);
        createNotificationChannel(context, USER_NOTIFICATION_CHANNEL);
    }

    private void createNotificationChannel(Context context, String channelName) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // An existing channel is left as it is, so calling initialize repeatedly creates
            // nothing twice.
            if (notificationManager.getNotificationChannel(channelName) == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                // Builds resource keys such as channel_name_NEW_TEST and
                // channel_description_NEW_TEST for each channel.
                CharSequence name = LearningUtil.getResourceString(context, "channel_name_" + channelName);
                String description = LearningUtil.getResourceString(context, "channel_description_" + channelName);
                NotificationChannel channel = new NotificationChannel(channelName, name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts a plain text notification on the NEW_TEST channel whose tap opens MainActivity with a
     * popup-flagged payload.
     */
    public void showNotification(Context context, String title, String message) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationPayload payload = getDefaultPayload(title, message);
        payload.setTitle(title);
        payload.setMsg(message);
        payload.setShowPopup(true);
        UserActivityModel userActivity = new UserActivityModel();
        userActivity.setAction(Action.NOTIFICATION_VIEW);
        // A subject id of -1 with null chapter ids and extra info marks a view that is not tied to
        // any subject or chapter.
        userActivity.setSubjectId(-1);
        userActivity.setChapterIds(null);
        userActivity.setExtraInfo(null);
        payload.setUserActivityModel(userActivity);
        Intent i = new Intent(context, MainActivity.class);
        i.putExtra("payload", payload);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, so
        // only the newest payload is delivered on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, NEW_TEST_CHANNEL)
                .setSmallIcon(com.calsara.learning.R.drawable.mypal_brand)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Id 1 is shared with the other posting methods, so this replaces whatever notification
        // this class posted last.
        notificationManagerCompat.notify(1, notification);
    }

    /**
     * Expects data to hold "cids", a comma-separated list of integers, and "cnames", which is also
     * inserted into the description string.
     */
    public void showConceptNotification(Context context, Map<String, String> data) {
        String title = context.getResources().getString(com.calsara.learning.R.string.concept_reminder_notification_title);
        String description = context.getResources().getString(com.calsara.learning.R.string.concept_reminder_notification_description,
                data.get("cnames"));
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        Intent i = new Intent(context, MainActivity.class);
        NotificationPayload payload = getDefaultPayload(title, description);
        // Directs MainActivity to the CHAPTER_RC target, and the JSON map set as data below
        // carries the ids and names it needs.
        payload.setTarget(TargetFragment.CHAPTER_RC.name());
        Map<String, String> payloadData = new HashMap<>();
        payloadData.put("cids", data.get("cids"));
        payloadData.put("cnames", data.get("cnames"));
        payload.setData(JsonUtils.toJson(payloadData, Map.class));
        List<Integer> chapterIds = new ArrayList<>();
        // For example, "12,15" becomes [12, 15]; a missing "cids" entry throws
        // NullPointerException, and a non-numeric or space-padded entry throws
        // NumberFormatException before anything is posted.
        for (String cId : data.get("cids").split(",")) {
            chapterIds.add(Integer.parseInt(cId));
        }
        UserActivityModel userActivity = new UserActivityModel();
        userActivity.setAction(Action.CONCEPT_NOTIFICATION_VIEW);
        userActivity.setSubjectId(-1);
        userActivity.setChapterIds(chapterIds);
        userActivity.setExtraInfo(null);
        payload.setUserActivityModel(userActivity);
        i.putExtra("payload", payload);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, CONCEPT_REMINDER_CHANNEL)
                .setSmallIcon(com.calsara.learning.R.drawable.mypal_brand)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(description))
                .setContentText(description)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManagerCompat.notify(1, notification);
    }

    /**
     * Image loading comes first, so with an image path the notification appears only after Glide
     * finishes.
     */
    public void showUserNotification(Context context, NotificationModel model) {
        loadImage(context, model);
    }

    private void loadImage(Context context, NotificationModel model) {
        if (model.getImagePath() != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(Config.getProperty("learning.web.url") + model.getImagePath())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            showNotification(context, model, resource);
                        }

                        // A failed image load posts the notification without the picture.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            showNotification(context, model, null);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            // With no image path, the notification is posted at once in text style.
            showNotification(context, model, null);
        }
    }

    /**
     * Posts nothing when the model has no notification type; otherwise the type's toString becomes
     * the title and the whole model goes into the payload as JSON.
     */
    private void showNotification(Context context, NotificationModel model, Bitmap resource) {
        if (model.getNotificationType() != null) {
            String title = model.getNotificationType().toString();
            String description = model.getDescription();
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            Intent i = new Intent(context, MainActivity.class);
            NotificationPayload payload = getDefaultPayload(title, description);
            payload.setTarget(TargetFragment.USER_NOTIFICATION.name());
            // Copies the model's update-request value into the payload so MainActivity receives it
            // along with the data.
            payload.setNotiActUpdateReq(model.getNotiActUpdateReq());
            payload.setData(JsonUtils.toJson(model, NotificationModel.class));
            UserActivityModel userActivity = new UserActivityModel();
            userActivity.setAction(Action.CONTENT_NOTIFICATION_VIEW);
            payload.setUserActivityModel(userActivity);
            i.putExtra("payload", payload);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification notification = new NotificationCompat.Builder(context, USER_NOTIFICATION_CHANNEL)
                    .setSmallIcon(com.calsara.learning.R.drawable.mypal_brand)
                    .setContentTitle(title)
                    .setStyle(resource != null ?
                            new NotificationCompat.BigPictureStyle().bigPicture(resource).bigLargeIcon(null)
                            : new NotificationCompat.BigTextStyle().bigText(description))
                    .setContentText(description)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLargeIcon(resource)
                    .build();
            notificationManagerCompat.notify(1, notification);
        }
    }

    /**
     * Fills only the title and message; each caller then adds its own target, data and
     * user-activity record.
     */
    private NotificationPayload getDefaultPayload(String title, String message) {
        NotificationPayload payload = new NotificationPayload();
        payload.setTitle(title);
        payload.setMsg(message);
        return payload;
    }

}
