/*
 * Keeps a process-wide list of periodic job descriptions and hands them to the Android
 * JobScheduler once per process. Callers register models first and then call scheduleJobs. Models
 * whose id is already pending are left untouched, so repeated launches do not reschedule existing
 * jobs. cancelJobs removes all of this app's system jobs, unless scheduling already ran in this
 * process, and then drops the registered list.
 */
package com.calsara.learning.scheduler;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.calsara.learning.model.LearningJobModel;

import java.util.ArrayList;
import java.util.List;

public class LearningJobScheduler {
    private static final String TAG = "LearningJobScheduler";

    /**
     * Created lazily by registerJob; duplicates are kept, and the order of registration is the
     * scheduling order.
     */
    private static List<LearningJobModel> jobModels;
    /**
     * Set after the first scheduleJobs call, even on API levels below 21 where nothing is
     * scheduled, so later calls return at once.
     */
    private static boolean scheduled;

    public static void registerJob(LearningJobModel m){
        if(jobModels == null){
            jobModels = new ArrayList<LearningJobModel>();
        }
        jobModels.add(m);
    }

    public static void scheduleJobs(Activity activity){
        if(scheduled){
            return;
        }
        if(Build.VERSION.SDK_INT >= 21) {
            JobScheduler s = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            List<JobInfo> infoList = s.getAllPendingJobs();

            List<Integer> ids = new ArrayList<Integer>(infoList.size());
            for(JobInfo jobInfo : infoList){
                ids.add(jobInfo.getId());
            }

            for (LearningJobModel model : jobModels) {
                if (!ids.contains(model.getJobId())) {
                    ComponentName componentName = new ComponentName(activity, model.getJobClass());
                    JobInfo.Builder builder = new JobInfo.Builder(model.getJobId(), componentName);

                    // Persisted jobs survive a device reboot; the model supplies both the extras
                    // passed to the job service and the repeat interval.
                    int result = s.schedule(builder.
                            setPersisted(true).
                            setExtras(model.getExtras()).
                            setPeriodic(model.getIntervalInMillis())
                            .build());
                    if (result == JobScheduler.RESULT_SUCCESS) {
                        Log.d(TAG, "Job with id " + model.getJobId() + " scheduled");
                    } else {
                        Log.d(TAG, "Failed to schedule job : " + model.getJobId());
                    }
                } else {
                    Log.d(TAG, "Job with id " + model.getJobId() + " is already scheduled");
                }

            }
        }
        scheduled = true;
    }

    public static void cancelJobs(Activity activity){
        if(!scheduled && Build.VERSION.SDK_INT >= 21) {
            JobScheduler s = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (s != null) s.cancelAll();
        }
        jobModels.clear();
        jobModels = null;
    }
}
