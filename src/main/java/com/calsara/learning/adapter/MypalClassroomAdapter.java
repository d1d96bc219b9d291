/*
 * Adapts the live-classes list for classroom events: rows lose card padding, and ended classes
 * show an activities label. Joining is blocked more than five minutes before the start; an ended
 * class opens its dashboard read-only, and any other class first asks the server for its status
 * and opens only if it has started. Opening the dashboard marks attendance first, and the context
 * must be an Activity that is also a FragmentActivity.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.enums.EventsStatus;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.ClassRoomDashboardFragment;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MypalClassroomAdapter extends MypalLiveClassesAdapter {

    public MypalClassroomAdapter(List<EventsModel> listItems, Context context) {
        super(listItems,context);
    }

    @Override
    protected void bindUnCommonData(MypalLive holder, EventsModel eventsModel, List<MenuModel> menu) {
        holder.cardViewID.setPadding(0, 0, 0, 0);
        super.bindUnCommonData(holder, eventsModel, menu);
        // Ended classes relabel the join button, since joining them opens the read-only dashboard.
        if(eventsModel.getStatus() == EventsStatus.CLASS_ENDED.getStatus()){
            holder.joinLiveClass.setText(context.getString(R.string.btnActivities));
        }
    }
    @Override
    protected void joinClass(EventsModel event) {
        // Example: start 10:00:00, now 9:54:00 gives 6 minutes and is refused; at 9:54:01 the 5
        // min 59 s gap truncates to 5 and is allowed, as is any start already passed.
        long currentTime = event.getCurrentTime();
        long difference = event.getFromDateInMillis() - currentTime;

        // The class can be joined from five minutes before its start
        if (TimeUnit.MILLISECONDS.toMinutes(difference) > 5) {
            LearningUtil.showMessageDialog(context, context.getString(R.string.live_class_not_start));
        } else {
            if (event.getStatus() == EventsStatus.CLASS_ENDED.getStatus()) {
                navigateToClassRoomDashboardFragment(event);
            } else {
                LiveClient liveClient = new LiveClient(context);
                // The stored status may be stale, so the current status is fetched before
                // entering.
                liveClient.getEventsStatus(event.getId(),getEventsStatusSuccessCallback(event));
            }
        }
    }
    
    private Get.SuccessCallback getEventsStatusSuccessCallback(EventsModel event) {
    	// The body is parsed as a single integer status, and only CLASS_STARTED opens the
    	// dashboard.
    	return (statusCode,headers,response) -> {
	        ((Activity) context).runOnUiThread(() -> {
	            Integer status = JsonUtils.fromJson(new String(response), new TypeToken<Integer>() {
	            }.getType());
	            if (status == EventsStatus.CLASS_STARTED.getStatus()) {
	                navigateToClassRoomDashboardFragment(event);
	            } else {
	                LearningUtil.showMessageDialog(context, context.getString(R.string.live_class_not_start));
	            }
	        });
        };
        	
    }

    private void navigateToClassRoomDashboardFragment(EventsModel events) {
        LiveClient liveClient = new LiveClient(context);
        // No response handler is given, so the attendance result is not checked here.
        liveClient.markAttendance(events.getId(),null);
        ClassRoomDashboardFragment fragment = new ClassRoomDashboardFragment();
        if (events.getStatus() == EventsStatus.CLASS_ENDED.getStatus()) {
            fragment.setReadOnly(true);
        }
        fragment.setEventsModel(events);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, fragment, Tag.MyPALClassroomDashboard);
    }
}
