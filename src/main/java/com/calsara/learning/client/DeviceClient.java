/*
 * Talks to the assessment service about this device: storing its Firebase push token, starting a
 * sync, reporting sync status and checking registration. The two sync calls identify the device
 * with an X-SYS-ID-TOKEN header holding the device token from LearningUtil.getDeviceToken rather
 * than a user Authorization header. Each request either goes through an HttpClientResponseHandler
 * or uses the inherited get.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.enums.SyncStatus;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.Map;

public class DeviceClient extends BaseClient {

    public DeviceClient(Context context) {
        super(context);
    }

    /**
     * Wraps the token in a one-entry map so the body is a JSON object with a firebaseToken field.
     * The PUT carries no extra headers, only the JSON content type.
     */
    public void saveFirebaseToken(String deviceUID, String firebaseToken, ResponseCallback responseCallback) {
        Map<String, String> firebaseTokenMap = new HashMap<>();
        firebaseTokenMap.put("firebaseToken", firebaseToken);
        String tokenPay = JsonUtils.toJson(firebaseTokenMap, Map.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String url = "/devices/register?deviceUID="+deviceUID+"&tokenId=YOUR_TOKEN_ID";
        learningHttpClient.put(context, url, null, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, tokenPay.getBytes());
    }

    public void syncDevice(String deviceUID, ResponseCallback responseCallback){
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair nameValuePair = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        final HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String url = "/devices/"+deviceUID+"/sync";
        // POSTs with a null body. The device is named both by the UID in the path and by the
        // device token header.
        learningHttpClient.post(context, url, new NameValuePair[]{nameValuePair}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, null);
    }

    public void updateSyncStatus(String deviceUID, SyncStatus syncStatus, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String deviceToken = LearningUtil.getDeviceToken(context);
        BasicNameValuePair regDeviceUIDNVP = new BasicNameValuePair("X-SYS-ID-TOKEN", deviceToken);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String url = "/devices/" + deviceUID + "/sync_status";
        // The body is just the enum constant's name as bytes, not a JSON object, even though the
        // declared content type is JSON.
        learningHttpClient.put(context, url, new NameValuePair[]{regDeviceUIDNVP}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, syncStatus.name().getBytes());
    }

    /**
     * Reads the UID from the Context argument, not the field. When no UID is stored, nothing is
     * sent and the callback is never invoked, so callers must not wait on it in that case.
     */
    public void registrationStatus(Context context,ResponseCallback responseCallback){
        String regDeviceUID = LearningUtil.getDeviceUID(context);
        if(regDeviceUID != null){
            String url = "/devices/"+regDeviceUID+"/registrationStatus";
            super.get(LearningHttpClient.getAssessmentHttpClient(), url, responseCallback);
        }
    }
}
