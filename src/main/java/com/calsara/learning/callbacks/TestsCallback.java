/*
 * Routes test-related responses by the action given at construction. Listing, group, related and
 * overall-result actions go to the base default handling under a fixed or action-derived key.
 * Three analysis actions check hasError themselves. Test analysis and chapter-subject analysis
 * rebroadcast the JSON under their own action strings. Subject insight saves the JSON in
 * preferences and then sends a CHAPTER_INSIGHT_ACTION intent with no data.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;

public class TestsCallback extends BaseCallback{

    public TestsCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        switch (getAction()){

            case GET_TESTLIST:
                // GET_TESTLIST is keyed as TESTS_LIST rather than its enum name, so receivers must
                // match that string.
                defaultResponseHandle(context,responseBundle,"TESTS_LIST");
                break;

            case GET_GROUP_TESTS:
                defaultResponseHandle(context,responseBundle,CallbackAction.GET_GROUP_TESTS.name());
                break;

            case GET_MY_GROUP_TESTS:
                defaultResponseHandle(context,responseBundle,CallbackAction.GET_MY_GROUP_TESTS.name());
                break;

            case RELATED_TESTS:
                defaultResponseHandle(context,responseBundle,"RELATED_TESTS");
                break;

            case OVERALL_RESULTS:
                defaultResponseHandle(context,responseBundle,"OVERALL_RESULTS");
                break;

            case TEST_ANALYSIS:
                getTestAnalysis(context,responseBundle);
                break;

            case CHAPTER_SUB_ANALYSIS:
                getChapterSubAnalysis(context,responseBundle);
                break;

            case SUBJECT_INSIGHT:
                getSubjectInsight(context,responseBundle);
                break;
            default:
                break;
        }
    }

    private void getTestAnalysis(Context context,Bundle bundle){
        String jsonData = bundle.getString("data");

        if (bundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, bundle);
        } else {
            // TEST_ANALYSIS results go out under SUBJECT_ANALYSIS_ACTION, a name that differs from
            // the action itself.
            broadCast(jsonData,"SUBJECT_ANALYSIS_ACTION");
        }
    }

    private void getSubjectInsight(Context context,Bundle bundle){
        String jsonData = bundle.getString("data");
        if (bundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, bundle);
        } else {
            try {
                LearningUtil.storePreference(context,"com.learning.calsara.UserPrefrences", "SUBJECT_INSIGHT", jsonData);

                // The intent carries no extras, so the insight is available only through the
                // SUBJECT_INSIGHT preference stored just before it.
                Intent intent = new Intent();
                intent.setAction("CHAPTER_INSIGHT_ACTION");
                LearningUtil.sendBroadcast(context, intent);
            } catch (Exception e) {
                // An exception while storing or broadcasting is turned into a client error message
                // that carries the exception text and the original response code.
                String errMsg = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
                LearningUtil.sendBroadcastError(context, bundle.getInt("respCode"), errMsg);
            }
        }
    }

    private void getChapterSubAnalysis(Context context,Bundle bundle){
        String jsonData = bundle.getString("data");
        if (bundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, bundle);
        } else {
            broadCast(jsonData,"CHAPTER_SUB_TEST_ANALYSIS_ACTION");
        }
    }
}
