/*
 * Fetches tests, results and analyses, using the learning client for analytics and reports and the
 * assessment client for test records. Most /learning/api paths go through the inherited get
 * overload that takes no client argument. Hand-built calls add the token as an Authorization
 * header and wrap the callback in an HttpClientResponseHandler. The Get builder serves the
 * user-test and concept lookups.
 */
package com.calsara.learning.client;

import android.app.Activity;
import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Filtering;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class TestClient extends BaseClient {

    public TestClient(Context context) {
        super(context);
    }

    /**
     * POSTs the serialized Filtering as a JSON body to the caller's path on the learning client,
     * with the token header.
     */
    public void fetchTestReport(String path, Filtering filtering, ResponseCallback callback) {
        String json = JsonUtils.toJson(filtering, Filtering.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        LearningHttpClient client = LearningHttpClient.getLearningHttpClient();
        client.post(context, path, new NameValuePair[] {header}, ContentType.APPLICATION_JSON.getMimeType(), responseHandler, json.getBytes());
    }

    /**
     * The caller supplies the full path; this read names the assessment client and passes the
     * token header explicitly, with null parameters.
     */
    public void getGroupTests(String path, ResponseCallback callback) {
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair authHeader = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        client.get(context, path, null, new NameValuePair[] { authHeader }, responseHandler);
    }

    public void fetchOverallResults(int tesId, final ResponseCallback callback) {
        String path = "/learning/api/tests/" + tesId + "/overallresults";
        get(path, callback);
    }

    public void fetchGroupTestOverallResults(int tesId, final ResponseCallback callback) {
        // Same path as fetchOverallResults with isGroupTest=true appended, so tesId 12 gives
        // "/learning/api/tests/12/overallresults?isGroupTest=true".
        String path = "/learning/api/tests/" + tesId + "/overallresults?isGroupTest=true";
        get(path, callback);
    }

    public void fetchRelatedTests(int testId, final ResponseCallback callback) {
        String path = "/learning/api/tests/" + testId + "/related";
        get(path, callback);
    }

    public void fetchTestAnalysis(int subId, final ResponseCallback callback) {
        String path = "/learning/api/subAnalysis?subjectId=" + subId;
        get(path, callback);
    }

    public void fetchChapterTestAnalysis(int chapterId, final ResponseCallback callback) {
        String path = "/learning/api/chaAnalysis?chapterId=" + chapterId;
        get(path, callback);
    }

    public void fetchSubjectInsight(int subId, final ResponseCallback callback) {
        String path = "/learning/api/subInsight?subjectId=" + subId;
        get(path, callback);
    }

    public void getTest(int tesId, ResponseCallback callback) {
        String path = "/tests/" + tesId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    public void getUserTestId(int tesId, Get.SuccessCallback okCallback, boolean actReq) {
        // actReq is written into the query as text, so true gives
        // "/tests/12/usertest?actreq=true"; the failure callback takes an Activity, so context
        // must be one or the cast throws ClassCastException.
        String path = "/tests/" + tesId + "/usertest?actreq=" + actReq;
        new Get()
            .with(context)
            .url(path)
            .withAuthHeader()
            .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
            .onSuccess(okCallback)
            .onFailure(LearningUtil.failureCallback((Activity)context))
            .call();
    }

    public void getTestConcepts(int testId, Get.SuccessCallback callback) {
        String path = "/learning/api/tests/" + testId + "/concepts";
        // Unlike getUserTestId, this chain sets neither an HTTP client nor a failure callback, so
        // only a success reaches the callback.
        Get get = new Get();
        get.with(context)
            .withAuthHeader()
            .url(path)
            .onSuccess(callback)
            .call();
    }
}
