/*
 * Handles the user-test lifecycle on the learning and assessment services: creating, fetching and
 * filtering tests, saving or submitting answers, reading results, cancelling, logging timings, and
 * reading concept ids and unknown questions. Most methods take a test path from the caller and
 * append a suffix such as /result, /cancel or /timings. Requests that need a JSON body or custom
 * headers build the Authorization header from the stored token and call LearningHttpClient
 * directly. The rest use the inherited get and put helpers. Every result arrives through the given
 * ResponseCallback.
 */
package com.calsara.learning.client;

import android.content.Context;
import android.util.SparseIntArray;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Filtering;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.UserTestSubmit;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class UserTestClient extends BaseClient {

    public UserTestClient(Context context){
        super(context);
    }

    /**
     * Serializes the request to JSON and POSTs it to /learning/api/usertests with the token
     * header.
     */
    public void createUserTest(TestRequest testRequest,ResponseCallback responseCallback){
        String payload = JsonUtils.toJson(testRequest, TestRequest.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient httpClient = LearningHttpClient.getLearningHttpClient();
        httpClient.post(context, "/learning/api/usertests", new NameValuePair[]{header},
                ContentType.APPLICATION_JSON.getMimeType(), responseHandler, payload.getBytes());

    }

    public void fetchUserTest(String path, ResponseCallback responseCallback) {
        get(path, responseCallback);
    }

    /**
     * Although this reads tests, the filter is sent as a JSON body in a POST to the caller-given
     * path.
     */
    public void getUserTestOnFilter(ResponseCallback responseCallback, String path, Filtering filter) {
        String payload = JsonUtils.toJson(filter, Filtering.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient httpClient = LearningHttpClient.getLearningHttpClient();
        httpClient.post(context, path, new NameValuePair[]{header},
                ContentType.APPLICATION_JSON.getMimeType(), responseHandler, payload.getBytes());
    }

    /**
     * Content-Type is sent both as an explicit header and as the entity type of the request.
     */
    public void saveOrSubmit(String path, UserTestSubmit testSubmit, ResponseCallback responseCallback,
                             Action action) {
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        String contentType = ContentType.APPLICATION_JSON.getMimeType();
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentHeader = new BasicNameValuePair("Content-Type", contentType);
        LearningHttpClient httpClient =  LearningHttpClient.getLearningHttpClient();
        String payload = JsonUtils.toJson(testSubmit, UserTestSubmit.class);
        // SUBMIT posts the answers; every other action is treated as a save and PUTs to the same
        // path.
        if (action == Action.SUBMIT)  {
            httpClient.post(context, path, new NameValuePair[]{header, contentHeader}, contentType,
                    responseHandler, payload.getBytes());
        } else {
            // A save whose getQsnAnswers is null sends no request at all, so the callback is never
            // invoked.
            if (testSubmit.getQsnAnswers() != null) {
                httpClient.put(context, path, new NameValuePair[]{header, contentHeader},
                        contentType, responseHandler, payload.getBytes());
            }
        }
    }

    public void fetchUserTestResult(String path, ResponseCallback responseCallback) {
        // e.g. path /learning/api/usertests/42 becomes /learning/api/usertests/42/result.
        final String url = path + "/result";
        get(url, responseCallback);
    }

    public void verifyNewTestCreated(ResponseCallback responseCallback) {
        final String url = "/learning/api/usertests" + "/newtests";
        get(url, responseCallback);
    }

    public void cancelTest(String path, ResponseCallback responseCallback) {
        // The two nulls are the extra headers and the body, so this is an empty PUT to
        // path/cancel.
        put(path + "/cancel", null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, null);
    }

    public void cancelTests(String testIds, ResponseCallback responseCallback) {
        // testIds is placed in the query verbatim, with no encoding, so the caller must pass it
        // already formatted.
        final String url = "/learning/api/usertests" + "/cancel?userTestIds=" + testIds;
        put(url, null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, null);
    }

    public void updateTimingLogs(String path, ResponseCallback responseCallback, SparseIntArray timings) {
        String url = path + "/timings";
        // LearningUtil converts the timings array to JSON, and it is PUT to path/timings.
        String payload = LearningUtil.convertSparseIntArrayToJson(timings);
        put(url, null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, payload.getBytes());
    }

    public void fetchUQConceptIds(String path, String type, ResponseCallback callback) {
        // type is appended without encoding. Both Authorization and a JSON Content-Type header are
        // sent, even though this GET has no body.
        final String url = path + "/conceptIds?type=" + type;
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair header2 = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        LearningHttpClient httpClient = LearningHttpClient.getLearningHttpClient();
        httpClient.get(context, url, null, new NameValuePair[]{header, header2}, responseHandler);
    }

    public void fetchUnknownQuestions(String path, ResponseCallback responseCallback) {
        final String url = path + "/ukquestions";
        get(url, responseCallback);
    }

    public void fetchGroupTestScores(int groupId, ResponseCallback responseCallback) {
        // Uses the assessment client, e.g. groupId 5 gives /usergroupscores/5.
        final String path = "/usergroupscores/" + groupId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseCallback);
    }

    public void getRunningTest(ResponseCallback responseCallback) {
        final String path = "/usertests/runningTest";
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseCallback);
    }
}
