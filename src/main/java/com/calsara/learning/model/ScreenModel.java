package com.calsara.learning.model;

import java.util.Date;

/**
 * The screen a user is held on until endTime. preference is a TargetFragment name.
 */
public class ScreenModel {
    private String preference;

    private Date endTime;

    public String getPreference() {
        return preference;
    }

    public Date getEndTime() {
        return endTime;
    }
}
