/*
 * Requests learning analytics from the learning HTTP client: one call is built by hand with its
 * own header and query parameter, the other goes through the inherited get.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RecommendationsClient extends BaseClient {
    public RecommendationsClient(Context context) {
        super(context);
    }

    /**
     * chapterId goes in as a query parameter pair rather than into the path, so 7 is sent as
     * chapterId=7, and the token is the only header.
     */
    public void getRecommendationConcept(int chapterId, ResponseCallback callback) {
        String path = "/learning/api/recommendation/concepts";
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair queryParams = new BasicNameValuePair("chapterId", String.valueOf(chapterId));
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        LearningHttpClient client = LearningHttpClient.getLearningHttpClient();
        client.get(context, path, new NameValuePair[] { queryParams }, new NameValuePair[] { header }, responseHandler);
    }

    public void getChapterSubjectTestAnalysis(int chapterId, AbsAsyncHttpResponseHandler responseHandler) {
        // Same path as TestClient.fetchChapterTestAnalysis, but here the id is concatenated into
        // the query string and the response goes to an AbsAsyncHttpResponseHandler.
        String path = "/learning/api/chaAnalysis?chapterId=" + chapterId;
        get(LearningHttpClient.getLearningHttpClient(), path, responseHandler);
    }
}
