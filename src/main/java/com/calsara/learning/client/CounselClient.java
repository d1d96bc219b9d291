/*
 * Sends counselling requests. Creation POSTs a JSON-serialized Counsel with the user token in an
 * Authorization header, while the type and reply-count lookups use the inherited get on constant
 * URLs.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Counsel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class CounselClient extends BaseClient {


    public CounselClient(Context context) {
        super(context);
    }

    /**
     * The JSON body goes to the fixed CREATE_COUNSEL_URL path on the learning client, and the
     * result reaches the callback through an HttpClientResponseHandler.
     */
    public void createCounsel(Counsel counsel, ResponseCallback responseCallback) {
        String counselPay = JsonUtils.toJson(counsel, Counsel.class);
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        learningHttpClient.post(context, LearningConstants.CREATE_COUNSEL_URL, new NameValuePair[]{basicNameValuePair}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, counselPay.getBytes());
    }

    public void fetCounselType(ResponseCallback responseCallback) {
        // groupId is fixed at 2 in the query string, so every call asks for the same group of
        // counsel types.
        String url = LearningConstants.GET_COUNSEL_TYPE_URL + "?groupId=2";
        super.get(url, responseCallback);
    }
    public void fetCounselReplyCount(ResponseCallback responseCallback) {
        super.get(LearningConstants.GET_COUNSEL_REPLY_COUNT_URL, responseCallback);
    }
}
