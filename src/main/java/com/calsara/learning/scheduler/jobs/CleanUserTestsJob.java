/*
 * Periodic system job that deletes the expired tests stored locally for the user named in the
 * job's extras. The lookup and deletion run inside onStartJob itself, and jobFinished is called
 * before onStartJob returns.
 */
package com.calsara.learning.scheduler.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.calsara.learning.db.dao.SQLLiteUserTestDAO;
import com.calsara.learning.db.dao.UserTestDAO;

import java.util.List;

@RequiresApi( api = 21)
public class CleanUserTestsJob extends JobService {

    private UserTestDAO userTestDAO = null;

    @Override
    public boolean onStartJob(JobParameters params) {
        doTaskInBackground(params);
        // Returning true tells the system the job stays active until jobFinished is called.
        return true;
    }


    private void doTaskInBackground(JobParameters params) {
        String usrName = params.getExtras().getString("userName");
        // The DAO is created on the first run and reused for as long as this service instance
        // lives.
        if(userTestDAO == null){
            userTestDAO = new SQLLiteUserTestDAO(getBaseContext());
        }
        List<Integer> ids = userTestDAO.getExpiredIds(usrName);
        Log.d("CleanUserTestsJob","ids======================================>"+ids);
        userTestDAO.deleteIds(ids);

        // Passing false asks for no backoff retry; the periodic schedule still brings the next
        // run.
        jobFinished(params, false);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
