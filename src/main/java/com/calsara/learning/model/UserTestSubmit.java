/*
 * Bundles what a user sends when submitting a test: the answer list and a list of Integer question
 * ids marked unknown, both held by reference and null until set.
 */
package com.calsara.learning.model;

import java.util.List;

public class UserTestSubmit {
    private List<UserTestAnswer> qsnAnswers;
    private List<Integer> unknownQuestions;

    public List<UserTestAnswer> getQsnAnswers() {
        return qsnAnswers;
    }

    public void setQsnAnswers(List<UserTestAnswer> qsnAnswers) {
        this.qsnAnswers = qsnAnswers;
    }

    public List<Integer> getUnknownQuestions() {
        return unknownQuestions;
    }

    public void setUnknownQuestions(List<Integer> unknownQuestions) {
        this.unknownQuestions = unknownQuestions;
    }
}
