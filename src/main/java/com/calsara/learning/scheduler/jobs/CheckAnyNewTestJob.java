/*
 * Runs as a periodic system job that asks the server whether a new test has been created.
 * onStartJob only starts the asynchronous request and returns true, so the job stays active until
 * the callback calls jobFinished. When the reply carries test data, the callback parses it into a
 * map. It then posts a notification if the home screen is not active, or otherwise broadcasts a
 * SHOW_TOAST intent describing the test.
 */
package com.calsara.learning.scheduler.jobs;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.Map;

@RequiresApi(api=21)
public class CheckAnyNewTestJob extends JobService {
    private static final String TAG = "CheckAnyNewTestJob";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG,"Job started");
        doJobInBackground(getApplicationContext(), params);
        Log.d(TAG,"Job finished");
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG,"Job stopped");
        // Returning false means a job stopped by the system is not retried; the next periodic run
        // checks again.
        return false;
    }


    private void doJobInBackground(Context ctx, JobParameters params){
        VerifyAnyNewTestCallback callback = new VerifyAnyNewTestCallback(ctx, params);
        UserTestClient utClient = new UserTestClient(ctx);
        utClient.verifyNewTestCreated(callback);
    }

    class VerifyAnyNewTestCallback implements ResponseCallback{

        private Context context;
        private JobParameters jobParameters;

        public VerifyAnyNewTestCallback(Context ctx, JobParameters jobParameters){
            this.context = ctx;
            this.jobParameters = jobParameters;
        }

        @Override
        public void processResponse(Context ctx, Bundle bundle) {
            // jobFinished sits in finally so the job is released even if parsing or notifying
            // throws. Passing false means the run is not rescheduled with backoff.
            try {
                // An error reply or empty data skips all work, but the finally block still ends
                // the job.
                if (!bundle.getBoolean("hasError")) {
                    String data = bundle.getString("data");
                    if (!LearningUtil.isEmpty(data)){
                        // Gson needs a TypeToken to keep the generic Map type; with Object values
                        // it decodes JSON numbers as Double.
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String,Object> map = JsonUtils.fromJson(data,type);
                        Log.d(TAG, "isActive ?" + HomePageActivity.isActive);
                        // HomePageActivity.isActive is a static flag read here to choose between a
                        // system notification and an in-app message.
                        if(!HomePageActivity.isActive) {

                            createNotification(map);

                        }
                        else{
                            // A field absent from the map is concatenated as the text null.
                            String testString = "Test Name:"+ map.get("name")+" Subject Name: "+map.get("sub_name");
                            Intent i = new Intent();
                            i.setAction("SHOW_TOAST");
                            i.putExtra("toast","New Test has been created"+"\n"+testString+"\n");
                            LearningUtil.sendBroadcast(ctx, i);
                        }
                    }
                }
            }
            finally {
                jobFinished(jobParameters, false);
            }

        }

        /**
         * Builds a notification with two entry points that both reopen HomePageActivity in a fresh
         * task carrying the test id. One is tapping the body; the other is the take-test button,
         * whose intent also carries extra A set to 30.
         */
        private void createNotification(Map<String, Object> map){
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(CheckAnyNewTestJob.this);
            Intent i = new Intent(CheckAnyNewTestJob.this, HomePageActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Because of Gson's Double decoding the id arrives as, for example, 42.0, and the cast
            // and intValue turn it into 42.
            int userTestId = ((Double) map.get("usrTestId")).intValue();
            // This bundle is used three times: for the body intent, copied into the action's
            // bundle, and set as the notification's own extras.
            Bundle b = new Bundle();
            b.putInt("usrTestId", userTestId);
            b.putBoolean("s_notification",true);
            i.putExtras(b);

            Intent takeTestIntent = new Intent(CheckAnyNewTestJob.this, HomePageActivity.class);
            takeTestIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle b1 = new Bundle();
            b1.putAll(b);
            b1.putInt("A", 30);
            takeTestIntent.putExtras(b1);
            // distinct request codes keep the two pending intents from replacing each other's extras
            PendingIntent pendingIntent = PendingIntent.getActivity(CheckAnyNewTestJob.this,0,i,PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent testPendingIntent = PendingIntent.getActivity(CheckAnyNewTestJob.this,1,takeTestIntent,PendingIntent.FLAG_UPDATE_CURRENT);

            Notification n = new NotificationCompat.Builder(CheckAnyNewTestJob.this, "MyPal_Channel")
                    .setSmallIcon(R.drawable.ic_view_details_48)
                    .setContentTitle(getString(R.string.notification_new_test_title))
                    .setContentText(getString(R.string.notification_new_test_text,map.get("name"),map.get("sub_name")))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_new_test_bigtext,map.get("name"),map.get("sub_name"))))
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setExtras(b)
                    .addAction(0,getString(R.string.menu_test_take),testPendingIntent)
                    .build();

            // Using the test id as the notification id means a repeat for the same test replaces
            // its earlier notification, while different tests appear side by side.
            notificationManager.notify(userTestId, n);
        }
    }
}
