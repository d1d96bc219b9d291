/*
 * Picks feedback text after an answer from resource strings. The key combines a streak level,
 * which correct answers raise and wrong ones lower, with a random variant.
 */
package com.calsara.learning.util;

import android.content.Context;

import java.util.Random;

public class AnswerTextGetter {
    private static final String RIGHT_ANSWER_RESOURCE_PREFIX = "correct.answer.text";
    private static final String WRONG_ANSWER_RESOURCE_PREFIX = "wrong.answer.text";

    /**
     * Streak level, kept within 0..MAX_COUNT. It is raised before a correct lookup, so the first
     * correct answer uses level 1. After three correct and one wrong it is 2, so the key is
     * wrong.answer.text.2.r.
     */
    private int count = 0;
    private int MAX_COUNT = 5;

    private int MAX_COUNT_IN_TEXT_GROUP = 3;

    private Random random = new Random();

    public String getCorrectAnswerText(Context context) {
        if(count < MAX_COUNT)
            count++;

        // r is 0, 1 or 2, so correct.answer.text.1.0 through correct.answer.text.5.2 must exist as
        // resources.
        int r = random.nextInt(MAX_COUNT_IN_TEXT_GROUP);
        return LearningUtil.getResourceString(context,RIGHT_ANSWER_RESOURCE_PREFIX+"."+count+"."+r);
    }

    public String getWrongAnswerText(Context context) {
        if(count > 0)
            count--;

        int r = random.nextInt(MAX_COUNT_IN_TEXT_GROUP);
        return LearningUtil.getResourceString(context,WRONG_ANSWER_RESOURCE_PREFIX+"."+count+"."+r);
    }

}
