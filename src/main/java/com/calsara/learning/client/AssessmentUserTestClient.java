/*
 * Drives a user's attempt at assessment tests: creating user tests and user test groups, reading
 * them back, saving answers with PUT and submitting with POST. Create and fetch calls delegate to
 * BaseClient helpers. Save and submit methods serialise the model to JSON themselves and send it
 * with Authorization and JSON Content-Type headers. Results arrive asynchronously through the
 * given callback, except that saveOrSubmit with no answers sends nothing and submitTestGroup uses
 * a DefaultCallback tagged for group submission.
 */
package com.calsara.learning.client;

import android.app.Activity;
import android.content.Context;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Arrays;

public class AssessmentUserTestClient extends BaseClient{
    public AssessmentUserTestClient(Context context) {
        super(context);
    }

    public void fetchUserTest(int userTestId, ResponseCallback responseCallback) {
        get(LearningHttpClient.getAssessmentHttpClient(), "/usertests/" + userTestId , responseCallback);
    }

    /**
     * testId travels in the query string with an empty body; because the header list is null,
     * BaseClient's post overload creates one and appends the Authorization header.
     */
    public void createUserTest(int testId, ResponseCallback responseCallback) {
        post(LearningHttpClient.getAssessmentHttpClient(), "/usertests?testId="+testId, null, null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback);
    }

    public void fetchUserTestGroup(int userTestGroupId, ResponseCallback responseCallback) {
        get(LearningHttpClient.getAssessmentHttpClient(), "/usertestgroups/" + userTestGroupId , responseCallback);
    }

    /**
     * The Context must be an Activity, because the failure callback is built from it by cast and a
     * ClassCastException results otherwise; failures go to LearningUtil's shared failure callback,
     * not to the caller.
     */
    public void fetchUserTestGroupId(final int testId, Get.SuccessCallback onSuccessUserTestGroupId) {
        new Get().with(context)
                 .url("/testgroups/" + testId + "/usertestgroup")
                 .withAuthHeader()
                 .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                 .onSuccess(onSuccessUserTestGroupId)
                 .onFailure(LearningUtil.failureCallback((Activity)context))
                 .call();

    }
    /**
     * Same shape as createUserTest: testGroupId as a query parameter, an empty JSON-typed body,
     * and the token added by BaseClient.
     */
    public void createUserTestGroup(int testGroupId, ResponseCallback responseCallback) {
        post(LearningHttpClient.getAssessmentHttpClient(), "/usertestgroups?testGroupId="+testGroupId, null, null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback);
    }

    /**
     * One endpoint path, three outcomes, chosen by action and by the answers list.
     */
    public void saveOrSubmit(int userTestId, UserTestModel userTest, Action action, ResponseCallback responseCallback) {
        String apiPath = "/usertests/" + userTestId;
        String token = LearningUtil.getToken(context);
        String contentType = ContentType.APPLICATION_JSON.getMimeType();
        NameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", contentType);
        LearningHttpClient assessmentHttpClient = LearningHttpClient.getAssessmentHttpClient();

        String jsonReq = JsonUtils.toJson(userTest, UserTestModel.class);
        // SUBMIT always posts the full model, even with no answers, so a test can be submitted
        // blank.
        if(action == Action.SUBMIT){
            HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
            assessmentHttpClient.post(context, apiPath, new NameValuePair[]{header, contentTypeHeader}, contentType, httpClientResponseHandler, jsonReq.getBytes());
        }else if(userTest.getAnswers() == null || userTest.getAnswers().size() == 0){
            LearningUtil.broadCastUnMaskAction(context);
        }else{
            HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
            // With answers present, the model is sent by PUT to the same path that SUBMIT posts
            // to.
            assessmentHttpClient.put(context, apiPath, new NameValuePair[]{header, contentTypeHeader}, contentType, httpClientResponseHandler, jsonReq.getBytes());
        }

    }

    /**
     * Unlike saveOrSubmit, this always sends the PUT, even when the answer list is null or empty.
     */
    public void saveAnswersOfGroupTest(int userTestId, UserTestModel userTest, ResponseCallback responseCallback) {
        String apiPath = "/usertests/" + userTestId;
        String token = LearningUtil.getToken(context);
        String contentType = ContentType.APPLICATION_JSON.getMimeType();
        NameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", contentType);
        LearningHttpClient assessmentHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String jsonReq = JsonUtils.toJson(userTest, UserTestModel.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        assessmentHttpClient.put(context, apiPath, new NameValuePair[]{header, contentTypeHeader}, contentType, httpClientResponseHandler, jsonReq.getBytes());
    }

    /**
     * The outcome is handled by a DefaultCallback tagged ASSESSMENT_SUBMIT_USERTEST_GRP, so
     * callers get no direct callback.
     */
    public void submitTestGroup(int id, UserTestGroupModel userTestGroupModel) {
        _submitTestGroup(id, userTestGroupModel, new DefaultCallback(context, CallbackAction.ASSESSMENT_SUBMIT_USERTEST_GRP));
    }

    /**
     * A group is submitted by a POST of the serialised UserTestGroupModel to that group's path,
     * with Authorization and JSON Content-Type headers.
     */
    public void _submitTestGroup(int id, UserTestGroupModel userTestGroupModel, ResponseCallback responseCallback) {
        String apiPath = "/usertestgroups/" + id;
        String token = LearningUtil.getToken(context);
        String contentType = ContentType.APPLICATION_JSON.getMimeType();
        NameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", contentType);
        LearningHttpClient assessmentHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String jsonReq = JsonUtils.toJson(userTestGroupModel, UserTestGroupModel.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        assessmentHttpClient.post(context, apiPath, new NameValuePair[]{header, contentTypeHeader}, contentType, httpClientResponseHandler, jsonReq.getBytes());
    }

    /**
     * Sends the same request as the SUBMIT branch of saveOrSubmit, but through a BaseClient post
     * overload, with the Authorization and Content-Type headers built here and passed as a list.
     */
    public void _submitTest(int id, UserTestModel userTest, ResponseCallback responseCallback) {
        String apiPath = "/usertests/" + id;
        String token = LearningUtil.getToken(context);
        String contentType = ContentType.APPLICATION_JSON.getMimeType();
        NameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", contentType);
        String jsonReq = JsonUtils.toJson(userTest, UserTestModel.class);
        post(LearningHttpClient.getAssessmentHttpClient(), apiPath, Arrays.asList(new NameValuePair[]{header, contentTypeHeader}), ContentType.APPLICATION_JSON.getMimeType(), responseCallback, jsonReq.getBytes());
    }

}
