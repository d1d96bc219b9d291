/*
 * Callback receiving a submitted question together with its answers as an integer-to-integer map.
 */
package com.calsara.learning.listeners;

import com.calsara.learning.model.UserEventQuestionModel;

import java.util.Map;

public interface SubmitQuestionListener {

    void onSubmitQuestion(UserEventQuestionModel question, Map<Integer, Integer> answers);
}
