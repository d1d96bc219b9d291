/*
 * Groups learning-server calls shared across screens: saving a single answer, reporting client
 * errors, fetching the organisation banner from the assessment server and reading the server
 * clock. Each method builds its own headers with the stored token, except getServerTime, which
 * goes through BaseClient.get and also adds a JSON Content-Type. Results come back asynchronously
 * through the given callback.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class CommonsClient extends BaseClient {
    public CommonsClient(Context context) {
        super(context);
    }

    /**
     * apiPath comes from the caller, so the same method serves any answer endpoint on the learning
     * server; the answer is posted as JSON with Authorization and Content-Type headers.
     */
    public void saveUserAnswer(String apiPath, UserTestAnswer userTestAnswer, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        String contentType = ContentType.APPLICATION_JSON.getMimeType();
        NameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", contentType);
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        String jsonReq = JsonUtils.toJson(userTestAnswer, UserTestAnswer.class);
        learningHttpClient.post(context, apiPath, new NameValuePair[]{header, contentTypeHeader}, contentType, httpClientResponseHandler, jsonReq.getBytes());
    }

    /**
     * The error text is sent raw as a text/plain body, encoded by getBytes() with the platform
     * default charset.
     */
    public void postError(String error, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        learningHttpClient.post(context, "/learning/api/client_errors", new NameValuePair[]{tokenHeader}, ContentType.TEXT_PLAIN.getMimeType(), httpClientResponseHandler, error.getBytes());
    }

    public void getBanner(ResponseCallback responseCallback) {
        LearningHttpClient assessmentHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        // orgId is read from the stored user's details at call time, so a user with details must
        // be saved before this is called.
        int orgId = LearningUtil.getUser(context).getUserDetails().getOrgId();
        assessmentHttpClient.get(context, "/organizations/"+orgId+"/banner", null, new NameValuePair[]{tokenHeader}, httpClientResponseHandler);

    }

    public void getServerTime(ResponseCallback responseCallback) {
        get("/learning/api/current_time", responseCallback);
    }
}
