/*
 * Handles server responses for assessment requests, and the action the callback was built with
 * picks the handler. Every branch first unmasks the screen, then broadcasts either a server error
 * or the returned data. Group test scores are sent as a widget response bundle. Linked tests and
 * the group test itself go through the shared default handling, keyed by the action's name.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;

public class AssessmentCallback extends BaseCallback {

    public AssessmentCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {

        // The action is fixed at construction, so one instance always takes the same branch. The
        // default case repeats the first branch, so any other action still broadcasts under its
        // own name.
        switch (getAction()) {
            case ASSESSMENT_GET_LINKED_TESTS:
            case ASSESSMENT_GET_GROUP_TEST:
                defaultResponseHandle(context, b, getAction().name());
                break;
            case ASSESSMENT_GET_GROUPTEST_SCORES:
                handleGroupTestScores(context, b, CallbackAction.ASSESSMENT_GET_GROUPTEST_SCORES.name());
                break;
            default:
                defaultResponseHandle(context, b,getAction().name());
                break;
        }
    }

    /**
     * Errors here always go to the generic server error broadcast, whatever the fragment flag
     * says. Success is wrapped with status 200 for the assessment scores widget rather than sent
     * as a plain data intent.
     */
    private void handleGroupTestScores(Context context, Bundle b, String action) {
        LearningUtil.broadCastUnMaskAction(context);
        if(b.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, b);
        } else {
            LearningUtil.broadCastResponse(context, LearningUtil.createWidgetResponseBundle(200, b.getString("data"), false, WidgetName.ASSESSMENT_SCORES, WidgetAction.ASSESSMENT_GET_GROUPTEST_SCORES));
        }
    }



}
