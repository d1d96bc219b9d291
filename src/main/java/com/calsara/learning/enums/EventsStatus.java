/*
 * Pairs each event status with an int code, a display string resource and a packed color from
 * LearningColor, and maps codes back to constants. Codes are 51 to 56, then 61.
 */
package com.calsara.learning.enums;

import android.util.SparseArray;

import com.calsara.learning.R;

public enum EventsStatus {

    SCHEDULED(51, R.string.live_class_status_scheduled, LearningColor.NEW_BLUE_1.getColor()),
    CLASS_STARTED(52, R.string.live_class_status_class_started, LearningColor.GREEN.getColor()),
    FAILED(53, R.string.live_class_status_failed, LearningColor.NEW_PEACH.getColor()),
    CLASS_ENDED(54, R.string.live_class_status_class_ended, LearningColor.NEW_BLUE.getColor()),
    CLASS_CANCELLED(55, R.string.live_class_status_class_cancelled, LearningColor.NEW_PEACH.getColor()),
    CLASS_MISSED(56, R.string.live_class_status_class_missed, LearningColor.NEW_PEACH.getColor()),
    CREATED(61, R.string.event_status_created, LearningColor.GREEN.getColor());


    private int status;
    private int statusStrId;
    private int color;
    /**
     * Filled by the static block, which runs after all constants are built.
     */
    private static SparseArray<EventsStatus> statusMap = new SparseArray<>();


    static {
        // Constants are registered by hand, so a new one must be added here too or lookup will
        // miss it.
        statusMap.put(SCHEDULED.getStatus(), SCHEDULED);
        statusMap.put(CLASS_STARTED.getStatus(), CLASS_STARTED);
        statusMap.put(FAILED.getStatus(), FAILED);
        statusMap.put(CLASS_ENDED.getStatus(), CLASS_ENDED);
        statusMap.put(CLASS_CANCELLED.getStatus(), CLASS_CANCELLED);
        statusMap.put(CLASS_MISSED.getStatus(), CLASS_MISSED);
        statusMap.put(CREATED.getStatus(), CREATED);
    }

    EventsStatus(int status, int statusStrId, int color) {
        this.status = status;
        this.statusStrId = statusStrId;
        this.color = color;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusStrId() {
        return statusStrId;
    }

    public int getColor() {
        return color;
    }

    /**
     * Yields null for unregistered codes such as 57, since SparseArray.get returns null on a
     * missing key.
     */
    public static EventsStatus getStatusEnum(int status) {
        return statusMap.get(status);
    }

}
