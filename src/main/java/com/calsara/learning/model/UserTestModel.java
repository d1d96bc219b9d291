/*
 * Holds one user's attempt at a test as plain state: the user id, the TestModel taken, answer and
 * metric lists, counts, scores, timing and a status, on top of what AbstractBaseModel supplies.
 * Each accessor reads or writes a single field with no checks or conversion, so callers fill the
 * object field by field in any order.
 */
package com.calsara.learning.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserTestModel extends AbstractBaseModel {
    /**
     * Primitive, so it reads 0 until set; the boxed fields below read null instead, which lets a
     * caller tell an unset count or score from a real zero.
     */
    private int userId;
    private TestModel test;
    private Integer avgTimePerQuestion;
    /**
     * Stored and returned as the same list reference, so items a caller adds after setAnswers are
     * visible through getAnswers.
     */
    private List<UserTestResultModel> answers;
    private Date time;
    private List<UserTestMetrics> metrics;
    private Integer totalQCnt;
    private Integer totalTimeTaken;
    private Integer numericalOutOf;
    private Float numericalScore;
    private Integer numericalQCnt;
    /**
     * score and outOf are independent fields; nothing here derives one from the other or from
     * answers, so a caller that changes answers must set them again itself.
     */
    private Float score;
    private Integer outOf;
    private Integer status;
    //map to find time taken per questionId
    private Map<Integer, Integer> timePerQuestion;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public TestModel getTest() {
        return test;
    }

    public void setTest(TestModel test) {
        this.test = test;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Integer getOutOf() {
        return outOf;
    }

    public void setOutOf(Integer outOf) {
        this.outOf = outOf;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTotalQCnt() {
        return totalQCnt;
    }

    public void setTotalQCnt(Integer totalQCnt) {
        this.totalQCnt = totalQCnt;
    }

    public Integer getTotalTimeTaken() {
        return totalTimeTaken;
    }

    public void setTotalTimeTaken(Integer totalTimeTaken) {
        this.totalTimeTaken = totalTimeTaken;
    }

    public Integer getAvgTimePerQuestion() {
        return avgTimePerQuestion;
    }

    public void setAvgTimePerQuestion(Integer avgTimePerQuestion) {
        this.avgTimePerQuestion = avgTimePerQuestion;
    }

    public List<UserTestResultModel> getAnswers() {
        return answers;
    }

    public void setAnswers(List<UserTestResultModel> answers) {
        this.answers = answers;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public List<UserTestMetrics> getMetrics() {
        return metrics;
    }

    public void setMetrics(List<UserTestMetrics> metrics) {
        this.metrics = metrics;
    }

    public Float getNumericalScore() {
        return numericalScore;
    }

    public void setNumericalScore(Float numericalScore) {
        this.numericalScore = numericalScore;
    }

    public Integer getNumericalOutOf() {
        return numericalOutOf;
    }

    public void setNumericalOutOf(Integer numericalOutOf) {
        this.numericalOutOf = numericalOutOf;
    }

    public Integer getNumericalQCnt() {
        return numericalQCnt;
    }

    public void setNumericalQCnt(Integer numericalQCnt) {
        this.numericalQCnt = numericalQCnt;
    }

    public Map<Integer, Integer> getTimePerQuestion() {
        return timePerQuestion;
    }

    /**
     * The map is kept by reference, not copied; later edits by the caller change what
     * getTimePerQuestion returns.
     */
    public void setTimePerQuestion(Map<Integer, Integer> timePerQuestion) {
        this.timePerQuestion = timePerQuestion;
    }
}
