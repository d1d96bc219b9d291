/*
 * Saves the counsel type payload from the server under counsel_type in the user preferences, or
 * broadcasts a server error when the response carries hasError.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.util.LearningUtil;

import java.util.concurrent.CountDownLatch;

public class GetCounselTypeCallback implements ResponseCallback {

    private CountDownLatch countDownLatch;

    public GetCounselTypeCallback(CountDownLatch countDownLatch){
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        if (responseBundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, responseBundle);
        } else {
            LearningUtil.storePreference(context,"com.learning.calsara.UserPrefrences", "counsel_type", responseBundle.getString("data"));
        }
        // Counting down after either branch lets a caller awaiting this latch proceed even when
        // the request failed; null is accepted for callers that do not wait.
        if (countDownLatch != null){
            countDownLatch.countDown();
        }
    }

}
