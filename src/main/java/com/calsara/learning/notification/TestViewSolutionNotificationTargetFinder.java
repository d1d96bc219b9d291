/*
 * Leads a tapped notification to the user's attempt at a test or test group, using a server lookup
 * in place of a returned fragment. getTargetFragment checks "testId" first and falls back to
 * "testGroupId", then schedules the matching client call two seconds later. It always returns
 * null. Each success callback runs on the UI thread and parses the response body as an integer
 * user-test id, where -1 means the user has no attempt. In that case a message dialog is shown;
 * otherwise the user is sent to the details screen. The context is kept in a field so those later
 * callbacks can reach it.
 */
package com.calsara.learning.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.client.AssessmentUserTestClient;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.LearningUtil;

public class TestViewSolutionNotificationTargetFinder implements NotificationTargetFinder {

    /**
     * Set on every getTargetFragment call and read by both callbacks, so it must be an Activity,
     * and a FragmentActivity for the test path.
     */
    Context context;

    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        this.context = context;

        String testId = data.getExtraInfo().get("testId");
        TestClient testClient = new TestClient(context);

        // A non-empty testId takes precedence, and the group id is read only when the test id is
        // empty.
        if(!LearningUtil.isEmpty(testId)) {
            // The Handler uses the calling thread's looper; a non-numeric testId throws
            // NumberFormatException when the delayed task runs, not now.
            new Handler().postDelayed(() -> {
                Get.SuccessCallback resp = getUserTestSuccessCallback();
                testClient.getUserTestId(Integer.parseInt(testId), resp, false);
            }, 2000);
        }else {
            String testGroupId = data.getExtraInfo().get("testGroupId");
            // When neither id is present, no request is scheduled and the notification leads
            // nowhere.
            if (!LearningUtil.isEmpty(testGroupId)) {
                AssessmentUserTestClient testClient1 = new AssessmentUserTestClient(context);
                new Handler().postDelayed(() -> {
                    Get.SuccessCallback resp = getUserTestGroupSuccessCallback();
                    testClient1.fetchUserTestGroupId(Integer.parseInt(testGroupId), resp);
                }, 2000);
            }
        }

        // Null in every branch, since navigation happens later in the callbacks.
        return null;
    }

    private Get.SuccessCallback getUserTestSuccessCallback() {
        return (i, headers, bytes) -> ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resp = new String(bytes);
                // The body must be a bare integer such as "57"; anything else throws
                // NumberFormatException on the UI thread.
                int userTestId = Integer.parseInt(resp);
                if(userTestId != -1){
                    // For example, a user test id of 57 navigates to /learning/api/usertests/57.
                    LearningUtil.navigateToTestDetails((FragmentActivity) context, "/learning/api/usertests/"+userTestId);
                }else{
                    LearningUtil.showMessageDialog(context, context.getString(R.string.not_taken_test_msg_for_solution));
                }
            }
        });
    }

    /**
     * Works like the single-test callback, but a valid id leads to the user-test-group screen and
     * -1 shows the group-specific message.
     */
    private Get.SuccessCallback getUserTestGroupSuccessCallback() {
        return (i, headers, bytes) -> ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String resp = new String(bytes);
                int userTestId = Integer.parseInt(resp);
                if(userTestId != -1){
                    LearningUtil.navigateToUserTestGroup(context, userTestId);
                }else{
                    LearningUtil.showMessageDialog(context, context.getString(R.string.not_taken_group_test_msg_for_solution));
                }
            }
        });
    }
}
