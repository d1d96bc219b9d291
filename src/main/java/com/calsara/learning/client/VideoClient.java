/*
 * Fetches from the videos service by URL through two overloads that differ in callback style. One
 * uses the inherited get with a ResponseCallback. The other builds a Get request with the auth
 * header and a success-only callback.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.Get;

public class VideoClient extends BaseClient {
    public VideoClient(Context context) {
        super(context);
    }

    public void getVideos(String url, ResponseCallback callback) {
        LearningHttpClient httpClient = LearningHttpClient.getVideosHttpClient();
        get(httpClient, url, callback);
    }

    public void getVideos(String url, Get.SuccessCallback callback) {
        new Get().with(context)
                .withAuthHeader()
                .withHttpClient(LearningHttpClient.getVideosHttpClient())
                .url(url)
                .onSuccess(callback)
                .call();
    }
}
