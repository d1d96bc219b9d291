/*
 * Opens an assignment's detail screen from a notification by fetching its event asynchronously
 * rather than returning a fragment. getTargetFragment reads "eventId" from the notification's
 * extra info, schedules a LiveClient fetch two seconds later and returns null at once. When the
 * fetch succeeds, the callback hops to the UI thread, parses the JSON body into an EventsModel and
 * swaps an AssignmentDetailFragment into the main content container. The context is kept in a
 * field so the later callback can reach it, and it must be a FragmentActivity for the casts to
 * work.
 */
package com.calsara.learning.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.AssignmentDetailFragment;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

public class AssignmentNotificationTargetFinder implements NotificationTargetFinder {

    /**
     * Written by getTargetFragment and read later by the success callback; a second call on the
     * same instance overwrites it for any fetch still pending.
     */
    private Context context;

    @Override
    public BaseFragment getTargetFragment(Context context, NotificationModel data) {
        this.context= context;

        // A missing key yields null here, and that null id is still passed on to the client.
        String eventId = data.getExtraInfo().get("eventId");
        LiveClient client = new LiveClient(context);
        // A Handler built with no argument uses the calling thread's looper, so this method must
        // run on a thread that has one.
        new Handler().postDelayed(() -> {
            Get.SuccessCallback successCallback = getEventSuccessCallback();
            client.getEvent(eventId, successCallback);
        }, 2000);

        // Null tells the caller there is nothing to show now; navigation happens later inside the
        // callback.
        return null;
    }

    private Get.SuccessCallback getEventSuccessCallback() {
        // The cast fails with ClassCastException unless the stored context is an Activity; the
        // work is moved to the UI thread because fragment transactions must run there.
        return (i, headers, bytes) -> ((Activity)context).runOnUiThread(() -> {
            String response = new String(bytes);
            EventsModel eventsModel = JsonUtils.fromJson(response, new TypeToken<EventsModel>() {
            }.getType());
            AssignmentDetailFragment fragment = new AssignmentDetailFragment();
            fragment.setEventsModel(eventsModel);
            // Replaces whatever fragment occupies R.id.main_content and registers the new one
            // under the TestDetails tag.
            LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, fragment, Tag.TestDetails);
        });
    }
}
