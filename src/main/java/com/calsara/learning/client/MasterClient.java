/*
 * Sends master-class and micro-learning requests to the assessment client through BaseClient's
 * inherited get, post and delete helpers. Most methods take an AbsAsyncHttpResponseHandler or a
 * loopj handler rather than a ResponseCallback, which picks the matching inherited overload.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;

public class MasterClient extends BaseClient {
    public MasterClient(Context context) {
        super(context);
    }

    public void subscribeMasterClass(String masterClassId, AbsAsyncHttpResponseHandler responseHandler) {
        String path = "/masterclasses/" + masterClassId + "/subscribers";
        post(LearningHttpClient.getAssessmentHttpClient(), path, null, null, null, responseHandler);
    }

    public void unsubscribeMasterClass(String masterClassId, String subscriberId, AbsAsyncHttpResponseHandler responseHandler) {
        // The subscriber id is appended after the trailing slash, so "m1" and "s9" give
        // "/masterclasses/m1/subscribers/s9".
        String path = "/masterclasses/" + masterClassId + "/subscribers/";
        delete(LearningHttpClient.getAssessmentHttpClient(), path + subscriberId, responseHandler);
    }

    public void getMasterClassSpeaker(String speakerId, AbsAsyncHttpResponseHandler responseHandler) {
        String path = "/speakers/" + speakerId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseHandler);
    }

    /**
     * Hands a BaseCallback to the inherited get, unlike LiveClient.joinLiveClass, which builds its
     * own headers.
     */
    public void joinMasterClass(String masterClassId, BaseCallback callback) {
        String path = "/masterclasses/" + masterClassId + "/joinURL";
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    public void getRecommendedMicroLearningProgramms(String path, ResponseCallback callback) {
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    public void getMasterClasses(AsyncHttpResponseHandler responseHandler) {
        // The query is fixed to page 1, 40 items, et=MASTERCLASS and iact=true;
        // getMicroLearningPrograms differs only in et=MICROLEARNING, so neither method can request
        // later pages.
        String path = "/masterclasses?pageNo=1&pageSize=40&et=MASTERCLASS&iact=true";
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseHandler);
    }

    public void getMicroLearningPrograms(AsyncHttpResponseHandler responseHandler) {
        String path = "/masterclasses?pageNo=1&pageSize=40&et=MICROLEARNING&iact=true";
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseHandler);
    }
}
