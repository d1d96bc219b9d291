/*
 * Describes a job by an id, the class that runs it and a repeat interval in milliseconds, all
 * fixed at construction. It also holds optional PersistableBundle extras that can be attached
 * afterwards.
 */
package com.calsara.learning.model;

import android.os.PersistableBundle;

public class LearningJobModel {
    private int jobId;
    private Class jobClass;
    private long intervalInMillis;
    /**
     * Stays null until setExtras is called, because the constructor never sets it.
     */
    private PersistableBundle extras;

    public LearningJobModel(int jobId, Class jobClass, long intervalInMillis) {
        this.jobId = jobId;
        this.jobClass = jobClass;
        this.intervalInMillis = intervalInMillis;
    }

    public int getJobId() {
        return jobId;
    }

    public Class getJobClass() {
        return jobClass;
    }

    public long getIntervalInMillis() {
        return intervalInMillis;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    public void setExtras(PersistableBundle extras) {
        this.extras = extras;
    }
}
