/*
 * Serializable summary of one user's score on a test or section. It holds the ids, test name and
 * subject, the score and its maximum, the question count and timing, grace marks, marks per
 * question, a section label and an optional map of aggregates. The core totals are primitives that
 * default to 0, while the numerical score, maximum and count are boxed so they can be null.
 * UserTestGroupScoreModel extends this class with per-test and per-section lists.
 */
package com.calsara.learning.model;

import java.io.Serializable;
import java.util.Map;

public class UserScoresModel implements Serializable {
	private int userTestId;
	private int testId;
	private String testName;
	private int subjectId;
	/**
	 * score is a float but outOf is an int, so a ratio comes out as a float, for example 7.5f / 10
	 * gives 0.75.
	 */
	private float score;
	private int outOf;
	private int totalQCnt;
	private int totalTimeTaken;
	private int avgTimePerQuestion;
	/**
	 * Integer-to-Integer map, stored and returned by reference; it is null unless set.
	 */
	private Map<Integer, Integer> aggrMap;
	/**
	 * The getter is isGroupTest() and the setter setGroupTest(), so JavaBean tools see a boolean
	 * property named groupTest.
	 */
	private boolean isGroupTest;
	/**
	 * Boxed so it can be null, unlike score. numericalScore is a Float while numericalOutOf and
	 * numericalQCnt are Integers.
	 */
	private Float numericalScore;
	private Integer numericalOutOf;
	private Integer numericalQCnt;
	/**
	 * Primitive, so a test with no grace marks reads as 0.
	 */
	private int graceMarks;
	private int marksPerQuestion;
	private String section;
	

	public int getUserTestId() {
		return userTestId;
	}

	public void setUserTestId(int userTestId) {
		this.userTestId = userTestId;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subId) {
		this.subjectId = subId;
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

	public int getTotalTimeTaken() {
		return totalTimeTaken;
	}

	public void setTotalTimeTaken(int totalTimeTaken) {
		this.totalTimeTaken = totalTimeTaken;
	}

	public int getAvgTimePerQuestion() {
		return avgTimePerQuestion;
	}

	public void setAvgTimePerQuestion(int avgTimePerQuestion) {
		this.avgTimePerQuestion = avgTimePerQuestion;
	}

	public Map<Integer, Integer> getAggrMap() {
		return aggrMap;
	}

	public void setAggrMap(Map<Integer, Integer> aggrMap) {
		this.aggrMap = aggrMap;
	}

	public boolean isGroupTest() {
		return isGroupTest;
	}

	public void setGroupTest(boolean isGroupTest) {
		this.isGroupTest = isGroupTest;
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

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

}
