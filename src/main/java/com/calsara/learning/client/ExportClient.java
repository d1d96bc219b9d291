/*
 * Uploads offline test answers and reports export progress to the assessment service. Every
 * request carries the device token in an X-SYS-ID-TOKEN header and routes its response through an
 * HttpClientResponseHandler to the caller's callback. Answers go up as a JSON array, status
 * changes go out as a one-field JSON object, and the in-progress list is fetched with a GET.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportClient extends BaseClient {


    public ExportClient(Context context) {
        super(context);
    }

    /**
     * Serializes the whole answer list as one JSON array and POSTs it to the test's offline path;
     * for example, testId 42 posts to /tests/42/offline.
     */
    public void saveAnswers(int testId, List<UserTestModel> userTestModels, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair regDeviceUIDNVP = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        String answerPay = JsonUtils.toJson(userTestModels, List.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String url = "/tests/" + testId + "/offline";
        learningHttpClient.post(context, url, new NameValuePair[]{regDeviceUIDNVP}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, answerPay.getBytes());
    }

    public void updateExportStatus(int exportId, ImportExportStatus importExportStatus, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair regDeviceUIDNVP = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        // Capacity 1 because the map only holds the status key. The body becomes a JSON object
        // whose single status field holds getImportExportStatus().
        Map<String, Object> statusMap = new HashMap<>(1);
        statusMap.put("status", importExportStatus.getImportExportStatus());
        String statusPay = JsonUtils.toJson(statusMap, Map.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String url = "/exports/" + exportId;
        learningHttpClient.put(context, url, new NameValuePair[]{regDeviceUIDNVP}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, statusPay.getBytes());
    }
    /**
     * GETs /exports/inprogress with no query params. Parsing the returned list is left to the
     * callback, which reads the data string of the response Bundle.
     */
    public void getInProgressExports(ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair exportsInProgNVP = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        learningHttpClient.get(context, "/exports/inprogress", null, new NameValuePair[]{exportsInProgNVP}, httpClientResponseHandler);
    }
}
