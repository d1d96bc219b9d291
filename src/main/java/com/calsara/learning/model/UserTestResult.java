/*
 * Carries the outcome of scoring one submitted test: ids for the test, the attempt, chapter and
 * type, totals of time, questions and marks, a map from Integer keys to Integer lists, aggregate
 * stats and the questions left unknown. It has no logic; each accessor passes one field straight
 * through, and unlike UserTestModel most numbers are primitives that default to 0.
 */
package com.calsara.learning.model;

import java.util.List;
import java.util.Map;

public class UserTestResult {
    private int testId;
    private int userTestId;
    private int totalTime;
    private float score;
    private int outOf;
    private int totalQCnt;
    private int chapterId;
    private int typeId;
    private int warmupsReq;
    /**
     * Only these three numbers are boxed, so they stay null when never set while every other
     * number reads 0; code reading them must handle null before unboxing or a NullPointerException
     * follows.
     */
    private Float numericalScore;
    private Integer numericalOutOf;
    private Integer numericalQCnt;
    /**
     * graceMarks and marksPerQuestion are only stored; no score here is computed from them, so
     * changing either does not update score or outOf.
     */
    private int graceMarks;
    private int marksPerQuestion;

    /**
     * The map and lists are held by reference with no copy, so a caller mutating them after a set
     * call changes this object's state too.
     */
    private Map<Integer, List<Integer>> rightAnsMap;
    private List<AggrStat> aggrStats;

    private List<Integer> unknownQuestions;

    public List<Integer> getUnknownQuestions() {
        return unknownQuestions;
    }

    public void setUnknownQuestions(List<Integer> unknownQuestions) {
        this.unknownQuestions = unknownQuestions;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getOutOf() {
        return outOf;
    }

    public void setOutOf(int outOf) {
        this.outOf = outOf;
    }

    public int getTotalQCnt() {
        return totalQCnt;
    }

    public void setTotalQCnt(int totalQCnt) {
        this.totalQCnt = totalQCnt;
    }

    public Map<Integer, List<Integer>> getRightAnsMap() {
        return rightAnsMap;
    }

    public void setRightAnsMap(Map<Integer, List<Integer>> rightAnsMap) {
        this.rightAnsMap = rightAnsMap;
    }

    public List<AggrStat> getAggrStats() {
        return aggrStats;
    }

    public void setAggrStats(List<AggrStat> aggrStats) {
        this.aggrStats = aggrStats;
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public int getUserTestId() {
        return userTestId;
    }

    public void setUserTestId(int userTestId) {
        this.userTestId = userTestId;
    }

    /**
     * Declared between the accessors but still an ordinary instance field defaulting to 0; it is
     * not derived from totalTime and totalQCnt, so with 300 and 10 it holds 30 only if a caller
     * stores that.
     */
    private int avgTimePerQ;

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getAvgTimePerQ() {
        return avgTimePerQ;
    }

    public void setAvgTimePerQ(int avgTimePerQ) {
        this.avgTimePerQ = avgTimePerQ;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getWarmupsReq() {
        return warmupsReq;
    }

    public void setWarmupsReq(int warmupsReq) {
        this.warmupsReq = warmupsReq;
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

    public int getGraceMarks() {
        return graceMarks;
    }

    public void setGraceMarks(int graceMarks) {
        this.graceMarks = graceMarks;
    }

    public int getMarksPerQuestion() {
        return marksPerQuestion;
    }

    public void setMarksPerQuestion(int marksPerQuestion) {
        this.marksPerQuestion = marksPerQuestion;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
