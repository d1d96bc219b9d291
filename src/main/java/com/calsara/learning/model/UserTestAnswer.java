package com.calsara.learning.model;

import java.util.List;

/**
 * The user's answer to one question: the chosen option ids, or a typed answer for a numerical
 * question. id > 0 means the answer is already stored on the server.
 */
public class UserTestAnswer {
    private int id;
    private int questionId;
    private String answer;
    private List<Integer> options;

    public UserTestAnswer() {
    }

    public UserTestAnswer(UserTestResultModel result) {
        this.id = result.getId();
        this.questionId = result.getQuestionId();
        this.answer = result.getAnswer();
        this.options = result.getOptions();
    }

    public int getId() {
        return id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<Integer> getOptions() {
        return options;
    }

    public void setOptions(List<Integer> options) {
        this.options = options;
    }
}
