/*
 * Holds one user's attempt at a test group. It holds the group, the aggregate score and maximum,
 * status, question count and timing, numerical-question totals kept separately, the list of
 * per-test UserTestModel attempts, and a nested map of time per question. Every field except
 * timeMillis starts as null. The class adds only accessors on top of AbstractBaseModel.
 */
package com.calsara.learning.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserTestGroupModel extends AbstractBaseModel {

	private Integer userId;
	private TestGroupModel testGroup;
	private Float score;
	private Float outOf;
	private Integer status;
	private Integer totalQCnt;
	private Integer totalTimeTaken;
	private Integer avgTimePerQuestion;
	/**
	 * A two-level map: each outer Integer key holds an inner Integer-to-Integer map, for example 5
	 * -> {12=40, 13=25}. It is stored and returned by reference, so callers can change it in
	 * place.
	 */
	private Map<Integer, Map<Integer, Integer>> timePerQuestion;
	private Date time;
	/**
	 * Set to the current epoch milliseconds when the object is created, not when time is set. The
	 * two fields can therefore differ until setTimeMillis or setTime is called.
	 */
	private long timeMillis = System.currentTimeMillis();
	/**
	 * Each entry is a separate UserTestModel; nothing here adds their scores or counts into score
	 * or totalQCnt.
	 */
	private List<UserTestModel> userTests;
	/**
	 * Kept apart from score, outOf and totalQCnt and set on its own, like numericalOutOf and
	 * numericalQCnt.
	 */
	private Float numericalScore;
	private Float numericalOutOf;
	private Integer numericalQCnt;
	
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public TestGroupModel getTestGroup() {
		return testGroup;
	}

	public void setTestGroup(TestGroupModel testGroup) {
		this.testGroup = testGroup;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public Float getOutOf() {
		return outOf;
	}

	public void setOutOf(Float outOf) {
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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public List<UserTestModel> getUserTests() {
		return userTests;
	}

	public void setUserTests(List<UserTestModel> userTests) {
		this.userTests = userTests;
	}

	public Float getNumericalScore() {
		return numericalScore;
	}

	public void setNumericalScore(Float numericalScore) {
		this.numericalScore = numericalScore;
	}

	public Float getNumericalOutOf() {
		return numericalOutOf;
	}

	public void setNumericalOutOf(Float numericalOutOf) {
		this.numericalOutOf = numericalOutOf;
	}

	public Integer getNumericalQCnt() {
		return numericalQCnt;
	}

	public void setNumericalQCnt(Integer numericalQCnt) {
		this.numericalQCnt = numericalQCnt;
	}

	public Map<Integer, Map<Integer, Integer>> getTimePerQuestion() {
		return timePerQuestion;
	}

	public void setTimePerQuestion(Map<Integer, Map<Integer, Integer>> timePerQuestion) {
		this.timePerQuestion = timePerQuestion;
	}
	
}
