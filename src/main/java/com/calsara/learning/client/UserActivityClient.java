/*
 * Sends user activity records to the activities service as JSON POST bodies. Both public methods
 * pass through one private helper. The helper serializes the model, attaches the stored token as
 * an Authorization header and posts through the activities HTTP client. No response callback is
 * given, so the caller never learns whether the request succeeded.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserActivityModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Arrays;

public class UserActivityClient extends BaseClient {

    public UserActivityClient(Context context) {
        super(context);
    }

    public void logActivity(UserActivityModel activity) {
        log(activity, "/activities");
    }

    /**
     * The query-string token goes in the URL, but the shared helper still adds the Authorization
     * header from the stored token.
     */
    public void logActivityNoAuth(UserActivityModel activity) {
        log(activity, "/activities/noauth?token=YOUR_ACTIVITY_TOKEN");
    }

    private void log(UserActivityModel activity, String url) {
        BasicNameValuePair pair = new BasicNameValuePair("Authorization", LearningUtil.getToken(context));
        String payload = JsonUtils.toJson(activity, UserActivityModel.class);
        LearningHttpClient httpClient = LearningHttpClient.getActivitiesHttpClient();
        // The null is cast to ResponseCallback to pick that post overload over the
        // AbsAsyncHttpResponseHandler one, so any response is dropped. getBytes uses the platform
        // default charset, which is UTF-8 on Android.
        post(httpClient, url, Arrays.asList(new NameValuePair[]{pair}), ContentType.APPLICATION_JSON.getMimeType(),
                (ResponseCallback) null, payload.getBytes());
    }
}
