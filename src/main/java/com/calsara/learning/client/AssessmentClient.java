/*
 * Issues read-only GET requests to the assessment server for tests, test groups, group scores and
 * test categories. Each method takes a ResponseCallback, wraps it in an HttpClientResponseHandler
 * and returns at once, so results arrive only through that callback. Most calls go through
 * BaseClient.get, which sends the stored token as Authorization plus a JSON Content-Type header.
 * The two test-group calls build the request themselves and send only the Authorization header.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class AssessmentClient extends BaseClient{
    public AssessmentClient(Context context) {
        super(context);
    }
    public void getTest(int testId, ResponseCallback responseCallback) {
        get(LearningHttpClient.getAssessmentHttpClient(), "/tests/" + testId , responseCallback);
    }

    /**
     * Reads the token on each call, so a token saved after this client was built is still used.
     */
    public void getLinkedTests(Integer testGroupId, ResponseCallback responseCallback) {
        LearningHttpClient assessmentHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        assessmentHttpClient.get(context, "/testgroups/" + testGroupId + "/tests", null, new NameValuePair[]{tokenHeader}, httpClientResponseHandler);

    }

    public void fetchGroupTest(Integer testGroupId, ResponseCallback responseCallback) {
        LearningHttpClient assessmentHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        assessmentHttpClient.get(context, "/testgroups/" + testGroupId , null, new NameValuePair[]{tokenHeader}, httpClientResponseHandler);
    }

    /**
     * The path carries no id, so the only caller-specific part of this request is the
     * Authorization header.
     */
    public void fetchGroupTestScores(ResponseCallback responseCallback){
        get(LearningHttpClient.getAssessmentHttpClient(),  "/usergroupscores", responseCallback);
    }

    public void fetchTestCategory(Integer testId, ResponseCallback responseCallback) {
        get(LearningHttpClient.getAssessmentHttpClient(), "/testcategories/" + testId , responseCallback);
    }
}
