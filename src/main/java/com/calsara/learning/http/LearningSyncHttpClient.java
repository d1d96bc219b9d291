/*
 * Blocking variant of the main-server client: all request logic is inherited, and only the library
 * client differs.
 */
package com.calsara.learning.http;

import com.calsara.learning.util.Config;
import com.loopj.android.http.SyncHttpClient;

public class LearningSyncHttpClient extends LearningHttpClient {

    private static LearningSyncHttpClient learningSyncHttpClient = new LearningSyncHttpClient(Config.getProperty("learning.server.url"));

    private LearningSyncHttpClient(String baseUrl) {
        super(baseUrl);
    }

    public static LearningSyncHttpClient getLearningSyncHttpClient(){
        return learningSyncHttpClient;
    }

    /**
     * SyncHttpClient runs each request on the calling thread, so the handler finishes before the
     * request method returns.
     */
    @Override
    protected void initHttpClient() {
        httpClient = new SyncHttpClient();
    }
}
