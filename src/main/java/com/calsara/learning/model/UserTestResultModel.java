package com.calsara.learning.model;

import java.util.List;

/**
 * A stored answer of a user test (server JSON and the SQLite Answers columns); the same fields as
 * UserTestAnswer.
 */
public class UserTestResultModel {
    private int id;
    private int questionId;
    private String answer;
    private List<Integer> options;

    public UserTestResultModel() {
    }

    public UserTestResultModel(UserTestAnswer answer) {
        this.id = answer.getId();
        this.questionId = answer.getQuestionId();
        this.answer = answer.getAnswer();
        this.options = answer.getOptions();
    }

    public int getId() {
        return id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public List<Integer> getOptions() {
        return options;
    }
}
