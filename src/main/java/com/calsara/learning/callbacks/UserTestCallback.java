/*
 * Handles responses for user test requests. It broadcasts an unmask action first, then branches on
 * the error flag and the callback's action. Errors for the running-test request are broadcast
 * under that action's own name, while other errors go to the shared server-error broadcast.
 * Successes are mostly forwarded through the default handler with a broadcast name; the exceptions
 * are creation, which navigates to the new test's details, and results, which open a result
 * screen.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.UserTestResultFragment;
import com.calsara.learning.model.UserTestResult;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import org.json.JSONObject;

public class UserTestCallback extends BaseCallback {

    public UserTestCallback(Context ctx, CallbackAction action) {
        super(ctx, action);
    }

    @Override
    public void processResponse(Context ctx, Bundle response) {

        LearningUtil.broadCastUnMaskAction(ctx);

        if (response.getBoolean("hasError")) {
            switch (getAction()) {
                case GET_RUNNING_TEST:
                    // Broadcasting under the action name lets the running-test listener see its
                    // own failure instead of the generic server error.
                    broadCastError(response, CallbackAction.GET_RUNNING_TEST.name());
                    break;
                default:
                    LearningUtil.broadCastServerError(ctx, response);
            }
        } else {
            switch (getAction()) {
                case GET_RUNNING_TEST:
                case GET_UNKNOWN_QUESTIONS:
                case GET_UNKNOWN_QUESTIONS_CONCEPT_IDS:
                case GET_GROUP_TEST_SCORE:
                    // These four actions reuse their enum name as the broadcast name; for example,
                    // GET_RUNNING_TEST is broadcast as "GET_RUNNING_TEST".
                    defaultResponseHandle(ctx, response, getAction().name());
                    break;
                case CREATE_USERTEST:
                    gotoTestDetails(ctx, response);
                    break;
                case GET_USERTEST:
                    defaultResponseHandle(ctx, response, "FETCH_UT");
                    break;
                case GET_USERTEST_FILTER:
                    defaultResponseHandle(ctx, response, "TESTS_LIST");
                    break;
                case USERTEST_RESULT:
                    gotoUserResultScreen(ctx, response);
                    break;
                case CANCEL_USERTEST:
                    defaultResponseHandle(ctx, response, "CANCEL_UT");
                    break;
                case UPDATE_USERTEST_TIMINGLOGS:
                    defaultResponseHandle(ctx, response, null);
                    break;
            }
        }
    }

    private void gotoTestDetails(Context ctx, Bundle response) {

        String data = response.getString("data");

        try {

            JSONObject jsonObj = new JSONObject(data);
            String utUrl = jsonObj.getString("testURL");
            // The callback's context must be a FragmentActivity. Otherwise the cast throws, and
            // the failure is reported as a client error below.
            LearningUtil.navigateToTestDetails((FragmentActivity) getContext(), utUrl);

        } catch (Exception exception) {
            String error = ctx.getResources().getString(R.string.client_err) + " - " + exception.getMessage();
            LearningUtil.sendBroadcastError(ctx, response.getInt("respCode"), error);
        }
    }


    private void gotoUserResultScreen(Context context, Bundle response) {
        String data = response.getString("data");
        UserTestResultFragment userTestResultFragment = new UserTestResultFragment();
        // With empty data the fragment is still shown, only without a result object set.
        if (!LearningUtil.isEmpty(data)) {
            UserTestResult utResult = JsonUtils.fromJson(data, new TypeToken<UserTestResult>() {
            }.getType());
            userTestResultFragment.setUserTestResult(utResult);
        }
        // The callback's extra params must be set before the response arrives, carrying "sa" for
        // whether to show answers and "url" for the test URL.
        userTestResultFragment.setShowAnswers(getExtraParams().getBoolean("sa"));
        userTestResultFragment.setUserTestUrl(getExtraParams().getString("url"));
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, userTestResultFragment, Tag.UserTestResult);

    }
}
