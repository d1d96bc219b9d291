/*
 * Registers and verifies the device with the assessment service and links it to the user. The
 * first registerDevice takes the device id from its caller and posts extra info as a JSON map.
 * verifyDevice and the second registerDevice look the id up with LearningUtil.getDeviceUID and
 * send nothing when it returns null.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Map;

public class SetupClient extends BaseClient {

    public SetupClient(Context context) {
        super(context);
    }

    public void registerDevice(String deviceUUID, Map<String, String> additionalInfoMap, ResponseCallback callback) {
        // The map is serialized as a raw Map, deviceUUID goes into the query string without
        // encoding, and null is passed for the headers.
        String json = JsonUtils.toJson(additionalInfoMap, Map.class);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();

        client.post(context,
                "/devices/register?deviceUID=" + deviceUUID + "&tokenId=YOUR_DEVICE_TOKEN",
                null,
                ContentType.APPLICATION_JSON.getMimeType(),
                responseHandler, json.getBytes());
    }

    public void verifyDevice(ResponseCallback callback) {
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        String contType = ContentType.APPLICATION_JSON.getMimeType();
        BasicNameValuePair ctheader = new BasicNameValuePair("Content-Type", contType);

        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();

        String deviceUID = LearningUtil.getDeviceUID(context);
        // When no device id is stored, no request is made and the callback is never invoked.
        if (deviceUID != null) {
            client.post(context,
                    "/devices/verify?deviceId=" + deviceUID + "&token=YOUR_DEVICE_TOKEN",
                    new NameValuePair[]{ctheader}, null,
                    responseHandler, null);
        }
    }

    /**
     * The parameter shadows the inherited context field and is used for both the id lookup and the
     * response handler, which is built with a null callback.
     */
    public void registerDevice(Context context) {
        String deviceUUID = LearningUtil.getDeviceUID(context);
        if (deviceUUID != null) {
            post(LearningHttpClient.getAssessmentHttpClient(),
                    "/devices/" + deviceUUID + "/users",
                    null,
                    null,
                    ContentType.APPLICATION_JSON.getMimeType(),
                    new HttpClientResponseHandler(context, null));
        }
    }
}
