/*
 * Reconciles individual tests still marked in progress on the device with the assessment server,
 * then prunes old answers. Each such test gets an authenticated status request. A status of
 * ASSESSMENT_EVALUATED, EVALUATED or -1 deletes the local test. Any other status resubmits the
 * local test, and the model in the server's reply is written back through updateStatus. The loop,
 * both callbacks and the final cleanup share one DAO instance, and doWork reports success
 * regardless of what the requests return.
 */
package com.calsara.learning.worker;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.client.AssessmentUserTestClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.db.dao.SQLUserTestModelDAO;
import com.calsara.learning.db.dao.UserTestModelDAO;
import com.calsara.learning.enums.Status;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.Menus;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

public class CleanUserTestModelAnswersWorker extends Worker {

    /**
     * Age limit handed to deleteOldUserAnswers; with 7 the log prints "deleting answers older than
     * 7".
     */
    private static final int NO_DAYS = 7;

    public CleanUserTestModelAnswersWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {

        Context applicationContext = getApplicationContext();
        // Android may start the process for this work alone, with no screen that loaded the menus Status uses.
        Menus.loadMenus(applicationContext);

        UserTestModelDAO userTestModelDAO = new SQLUserTestModelDAO(applicationContext);
        Log.d("InProgress", "in progress tests");
        // A null list skips the server sync, but the old-answer cleanup still runs afterwards.
        List<UserTestModel> inProgressTestGroupModelList = userTestModelDAO.getInProgressTests();
        if(inProgressTestGroupModelList != null){
            for(final UserTestModel userTestModel : inProgressTestGroupModelList){
                // One GET per test on the assessment HTTP client, with only a success callback
                // attached.
                new Get()
                    .with(applicationContext)
                    .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                    .withAuthHeader()
                    .url("/usertests/" + userTestModel.getId() + "/status")
                    .onSuccess(new Get.SuccessCallback(){
                        @Override
                        public void onSuccess(int statusCode,
                            Header[] headers,
                            byte[] bytes) {
                            // Parsed as string-to-integer pairs, so {"status": 3} gives a status
                            // of 3.
                            Map<String,Integer> testResponse = JsonUtils.fromJson(new String(bytes), new TypeToken<Map<String,Integer>>(){}.getType());
                            // Without a status key, nothing is done for this test.
                            if(testResponse.containsKey("status")){
                                Integer status = testResponse.get("status");
                                // Any of these three values removes the local test instead of
                                // submitting it again.
                                if(Status.ASSESSMENT_EVALUATED.getStatus() == status.intValue()
                                        || -1 == status.intValue()
                                        || Status.EVALUATED.getStatus() == status.intValue()){
                                    userTestModelDAO.deleteUserTest(userTestModel.getId());
                                }else{
                                    //submit test to API
                                    new AssessmentUserTestClient(applicationContext)._submitTest(userTestModel.getId(), userTestModel, new ResponseCallback() {
                                        @Override
                                        public void processResponse(Context context, Bundle response) {
                                            // The reply's data entry is parsed as a full test
                                            // model, and updateStatus stores it locally.
                                            UserTestModel userTestModelResp = JsonUtils.fromJson(response.getString("data"), new TypeToken<UserTestModel>() {}.getType());
                                            userTestModelDAO.updateStatus(userTestModelResp);
                                        }
                                    });
                                }
                            }
                        }
                    })
                    .call();
            }
        }

        Log.d("Cleaner", "deleting answers older than " + NO_DAYS);
        // Issued after the loop has sent every status request, independent of their outcomes.
        userTestModelDAO.deleteOldUserAnswers(NO_DAYS);

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }
}
