package com.calsara.learning.model;

import java.util.List;

/**
 * The answer to one case-study question: the ids of the options chosen.
 */
public class UserCaseStudyResultModel {
    private Integer questionId;

    private List<Integer> options;

    public Integer getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public List<Integer> getOptions() {
        return options;
    }

    public void setOptions(List<Integer> options) {
        this.options = options;
    }
}
