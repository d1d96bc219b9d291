/*
 * Mirrors the export client for imports on the assessment service: it fetches a test by id,
 * reports import status and lists imports in progress. Each request is identified by the device
 * token in an X-SYS-ID-TOKEN header, and its result reaches the caller through an
 * HttpClientResponseHandler.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.Map;

public class ImportClient extends BaseClient {


    public ImportClient(Context context) {
        super(context);
    }

    /**
     * GETs the test by id with no query params; for example, testId 7 requests /tests/7. The
     * caller reads the test from the data string in the response Bundle.
     */
    public void getTest(int testId, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair regDeviceUIDNVP = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String url = "/tests/" + testId;
        learningHttpClient.get(context, url, null, new NameValuePair[]{regDeviceUIDNVP}, httpClientResponseHandler);
    }

    public void updateImportStatus(int importId, ImportExportStatus importExportStatus, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair regDeviceUIDNVP = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        Map<String, Object> statusMap = new HashMap<>(1);
        // The body is a JSON object with a single status field holding getImportExportStatus(),
        // sent by PUT to /imports/{importId}.
        statusMap.put("status", importExportStatus.getImportExportStatus());
        String statusPay = JsonUtils.toJson(statusMap, Map.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String url = "/imports/" + importId;
        learningHttpClient.put(context, url, new NameValuePair[]{regDeviceUIDNVP}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, statusPay.getBytes());
    }
    /**
     * Takes no id; the request is identified only by the device token header.
     */
    public void getInProgressImports(ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair nameValuePair = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        learningHttpClient.get(context, "/imports/inprogress", null, new NameValuePair[]{nameValuePair}, httpClientResponseHandler);
    }
}
