/*
 * Reconciles locally stored test groups that are still in progress with the assessment server,
 * then prunes old answers. For each in-progress group it fetches the group's server status. A
 * status of ASSESSMENT_EVALUATED, EVALUATED or -1 deletes the local group. Any other status
 * resubmits the local group and writes the model the server returns back through updateStatus. One
 * DAO instance serves the loop, both callbacks and the final cleanup, and doWork reports success
 * no matter what the requests return.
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
import com.calsara.learning.db.dao.SQLLiteUserTestGroupDAO;
import com.calsara.learning.db.dao.UserTestGroupDAO;
import com.calsara.learning.enums.Status;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.Menus;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

public class CleanUserTestGroupAnswersWorker extends Worker {

    /**
     * Age limit handed to deleteOldUserAnswers; with 7 the log prints "deleting answers older than
     * 7".
     */
    private static final int NO_DAYS = 7;

    public CleanUserTestGroupAnswersWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        Context applicationContext = getApplicationContext();
        // Android may start the process for this work alone, with no screen that loaded the menus Status uses.
        Menus.loadMenus(applicationContext);

        UserTestGroupDAO userTestGroupDAO = new SQLLiteUserTestGroupDAO(applicationContext);
        Log.d("InProgress", "in progress test groups");
        // A null list skips the server sync entirely, but the old-answer cleanup below still runs.
        List<UserTestGroupModel> inProgressTestGroupModelList = userTestGroupDAO.getInProgressTestGroupModel();
        if(inProgressTestGroupModelList != null){
            for(final UserTestGroupModel userTestGroupModel : inProgressTestGroupModelList){
                // Builds one authenticated GET per group on the assessment HTTP client; only a
                // success callback is attached here.
                new Get()
                        .with(applicationContext)
                        .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                        .withAuthHeader()
                        .url("/usertestgroups/" + userTestGroupModel.getId() + "/status")
                        .onSuccess(new Get.SuccessCallback(){
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                // The body is parsed as a map of string keys to integers; for
                                // example {"status": 3} yields a status of 3.
                                Map<String,Integer> testGroupResponse = JsonUtils.fromJson(new String(bytes), new TypeToken<Map<String,Integer>>(){}.getType());
                                // A response without a status key leaves the local group as it is.
                                if(testGroupResponse.containsKey("status")){
                                    Integer status = testGroupResponse.get("status");
                                    // These three values count as finished, so the local copy is
                                    // removed rather than submitted again.
                                    if(Status.ASSESSMENT_EVALUATED.getStatus() == status.intValue()
                                            || -1 == status.intValue()
                                            || Status.EVALUATED.getStatus() == status.intValue()){
                                        userTestGroupDAO.deleteUserTestGroup(userTestGroupModel.getId());
                                    }else{
                                        //submit testGroup to API
                                        new AssessmentUserTestClient(applicationContext)._submitTestGroup(userTestGroupModel.getId(), userTestGroupModel, new ResponseCallback() {
                                            @Override
                                            public void processResponse(Context context, Bundle response) {
                                                // The reply's data entry is parsed as a full group
                                                // model, and updateStatus stores it locally.
                                                UserTestGroupModel userTestGroupModelResp = JsonUtils.fromJson(response.getString("data"), new TypeToken<UserTestGroupModel>(){}.getType());
                                                userTestGroupDAO.updateStatus(userTestGroupModelResp);
                                            }
                                        });
                                    }
                                }
                            }
                        })
                        .call();
            }
        }

        // Runs once requests for every listed group have been issued, whatever their results.
        Log.d("Cleaner", "deleting answers older than " + NO_DAYS);
        userTestGroupDAO.deleteOldUserAnswers(NO_DAYS);

        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }


}
