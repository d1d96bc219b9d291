/*
 * Reads and submits ratings through the feedback LearningHttpClient, keyed by module name. Reading
 * is an inherited get on /ratings/{module}. Submitting POSTs the JSON-serialized UserFeedback to
 * /userratings/{module} with the user token as the Authorization header.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.feedback.UserFeedback;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class FeedbackClient extends BaseClient {

    public FeedbackClient(Context context) {
        super(context);
    }

    public void getRatings(String moduleName, ResponseCallback responseCallback) {
        LearningHttpClient feedbackHttpClient = LearningHttpClient.getFeedbackHttpClient();
        String url = "/ratings/" + moduleName;
        super.get(feedbackHttpClient , url , responseCallback);
    }

    public void submitRating(UserFeedback userFeedback, ResponseCallback responseCallback) {
        LearningHttpClient feedbackHttpClient = LearningHttpClient.getFeedbackHttpClient();
        // The path's module comes from the feedback object itself, so getModule must be set, or
        // string concatenation makes the path end in null.
        String moduleName = userFeedback.getModule();
        String url = "/userratings/" + moduleName;
        String token = LearningUtil.getToken(context);
        BasicNameValuePair nameValuePair = new BasicNameValuePair("Authorization", token);
        String pay = JsonUtils.toJson(userFeedback, UserFeedback.class);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        feedbackHttpClient.post(context, url, new NameValuePair[]{nameValuePair}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler , pay.getBytes());
    }
}
