/*
 * Stores the counsel reply count returned by the server in the user preferences, or broadcasts a
 * server error when the response is flagged as failed.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.util.LearningUtil;

import java.util.concurrent.CountDownLatch;

public class GetCounselReplyCountCallback implements ResponseCallback {
    private CountDownLatch countDownLatch;
    public GetCounselReplyCountCallback(CountDownLatch countDownLatch){
        this.countDownLatch = countDownLatch;
    }
    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        if (responseBundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, responseBundle);
        } else {
            LearningUtil.storePreference(context,"com.learning.calsara.UserPrefrences", "counsel_reply_count",
                    responseBundle.getString("data"));
        }
        // The latch is counted down after both success and error, so a thread waiting on it is
        // released either way; a null latch means no caller is waiting.
        if (countDownLatch != null){
            countDownLatch.countDown();
        }
    }

}
