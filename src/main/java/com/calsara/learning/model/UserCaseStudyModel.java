/*
 * Carries one user's attempt at a case study. It holds the case study itself; the score, maximum,
 * question count and timing; a separate score, maximum and count for numerical questions; the
 * per-question answers; and a map of time per question. Every field is boxed or a reference, so an
 * unset total reads as null rather than 0 and callers can tell it from a real zero. It adds only
 * accessors on top of AbstractBaseModel.
 */
package com.calsara.learning.model;

import java.util.List;
import java.util.Map;

public class UserCaseStudyModel extends AbstractBaseModel {

	private String eventId;
	private Integer typeId;
	private CaseStudyModel caseStudy;
	private Float score;
	private Float outOf;
	private Integer status;
	private Integer totalQCnt;
	private Integer totalTimeTaken;
	/**
	 * Stored on its own rather than worked out from totalTimeTaken and totalQCnt. A caller that
	 * changes either total has to set this too, for example 300 over 10 questions gives 30.
	 */
	private Integer avgTimePerQuestion;
	private String deviceUID;
	/**
	 * Stored and returned by reference, so a change made through getAnswers() shows up in this
	 * object.
	 */
	private List<UserCaseStudyResultModel> answers;
	/**
	 * Maps Integer keys to Integer values, stored and returned by reference like the answers list.
	 */
	private Map<Integer, Integer> timePerQuestion;
	/**
	 * These three numerical fields are set separately from score, outOf and totalQCnt; no accessor
	 * here links them.
	 */
	private Integer numericalQCnt;
	private Float numericalScore;
	private Float numericalOutOf;
	private Integer userId;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public CaseStudyModel getCaseStudy() {
		return caseStudy;
	}

	public void setCaseStudy(CaseStudyModel caseStudy) {
		this.caseStudy = caseStudy;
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

	public Integer getNumericalQCnt() {
		return numericalQCnt;
	}

	public void setNumericalQCnt(Integer numericalQCnt) {
		this.numericalQCnt = numericalQCnt;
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

	public List<UserCaseStudyResultModel> getAnswers() {
		return answers;
	}

	public void setAnswers(List<UserCaseStudyResultModel> answers) {
		this.answers = answers;
	}

	public String getDeviceUID() {
		return deviceUID;
	}

	public void setDeviceUID(String deviceUID) {
		this.deviceUID = deviceUID;
	}

	public Map<Integer, Integer> getTimePerQuestion() {
		return timePerQuestion;
	}

	public void setTimePerQuestion(Map<Integer, Integer> timePerQuestion) {
		this.timePerQuestion = timePerQuestion;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

}
