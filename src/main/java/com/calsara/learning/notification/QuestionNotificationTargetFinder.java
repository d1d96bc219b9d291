/*
 * Opens a single question by id, returning a QuestionIdFragment set to the "questionId" value from
 * the notification's extra info.
 */
package com.calsara.learning.notification;

import android.content.Context;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.QuestionIdFragment;
import com.calsara.learning.model.NotificationModel;

public class QuestionNotificationTargetFinder implements NotificationTargetFinder {
    @Override
    public BaseFragment getTargetFragment(android.content.Context context, NotificationModel data) {
        String questionId = data.getExtraInfo().get("questionId");
        QuestionIdFragment fragment = new QuestionIdFragment();
        // For example, "42" becomes 42; a missing key passes null and throws
        // NumberFormatException, as does any non-numeric text.
        fragment.setQuestionId(Integer.parseInt(questionId));
        return fragment;
    }
}
